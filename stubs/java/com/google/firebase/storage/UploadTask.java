// Stand-in for Firebase Storage's UploadTask: the upload is finished when the task is handed back,
// so a progress listener gets the whole file at once and nothing ever pauses.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private final TaskSnapshot snapshot;

    UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
        this.snapshot = snapshot;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        if (snapshot != null) {
            listener.onProgress(snapshot);
        }
        return this;
    }

    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        return this;
    }

    public static class TaskSnapshot {

        private final long totalByteCount;

        TaskSnapshot(long totalByteCount) {
            this.totalByteCount = totalByteCount;
        }

        /** The bytes transferred so far. */
        public long getBytesTransferred() {
            return totalByteCount;
        }

        /** The size of the whole file. */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
