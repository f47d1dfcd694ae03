// Stand-in for Firebase Realtime Database's DatabaseError: a read was cancelled (no database URL, or the read failed).
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
