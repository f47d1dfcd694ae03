// Stand-in for Firebase Realtime Database's FirebaseDatabase: the database at the URL set by the system property firebase.database.url (or getInstance(url)); no default address.
package com.google.firebase.database;

public class FirebaseDatabase {
    /** The system property that holds the database URL. */
    public static final String URL_PROPERTY = "firebase.database.url";
    private final String databaseUrl;

    private FirebaseDatabase(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    /** The database at the URL in the system property firebase.database.url, read at each call (null: reads are cancelled). */
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(System.getProperty(URL_PROPERTY));
    }

    public static FirebaseDatabase getInstance(String url) {
        return new FirebaseDatabase(url);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(databaseUrl, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
