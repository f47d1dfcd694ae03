// Stand-in for Firebase Realtime Database's FirebaseDatabase: the database at the URL set by the system property firebase.database.url; no default address.
package com.google.firebase.database;

public class FirebaseDatabase {
    /** The system property that holds the database URL. */
    private static final String URL_PROPERTY = "firebase.database.url";
    private final String databaseUrl;

    private FirebaseDatabase(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    /** The database at the URL in the system property firebase.database.url, read at each call (null: reads are cancelled). */
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(System.getProperty(URL_PROPERTY));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(databaseUrl, "");
    }
}
