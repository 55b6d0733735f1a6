// Stand-in for the Firebase Realtime Database's ValueEventListener: gets the value read at a
// reference, or the error.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
