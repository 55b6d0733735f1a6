// Stand-in for Firebase Storage's StorageReference: a file path in the storage folder that
// FirebaseStorage keeps. Uploads and look-ups are done before the call returns.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /** Stores a copy of the local file (a file: URI) here. */
    public UploadTask putFile(Uri uri) {
        try {
            File source = new File(uri.getPath());
            file.getParentFile().mkdirs();
            Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(new UploadTask.TaskSnapshot(source.length()), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    /** The URI of the stored file; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return new Task<>(null, new FileNotFoundException("Object does not exist: " + file));
        }
        return new Task<>(Uri.fromFile(file), null);
    }
}
