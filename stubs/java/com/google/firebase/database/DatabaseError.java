// Stand-in for the Firebase Realtime Database's DatabaseError: a read of the tree failed.
package com.google.firebase.database;

public class DatabaseError {
}
