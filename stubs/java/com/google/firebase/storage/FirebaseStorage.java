// Stand-in for Firebase Storage (Google's servers are missing on these machines): uploaded files are
// kept in the folder "storage" of the folder the system property "firebase.stub.dir" names (default:
// firebase-stub under java.io.tmpdir), shared by every install pointed at it, so one install's
// upload is the other's download.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** The reference to the root of the storage. */
    public StorageReference getReference() {
        File folder = new File(System.getProperty("firebase.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-stub").getPath()));
        return new StorageReference(new File(folder, "storage"));
    }
}
