package mo.in.an.model;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * A picture of an income ("in") or expense ("out") row waiting to be uploaded by the sync.
 * Status: 0 waiting, 1 done, 2 failed.
 */
public class ImageTask {

    private String imageName;

    private String id;

    private String direction;

    private int status = 0;

    public ImageTask(String imageName, String id, String direction) {
        this.imageName = imageName;
        this.id = id;
        this.direction = direction;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * The picture's file in the app's pictures folder, or null when the file is gone.
     */
    public Uri getImageUri(Context context) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageName);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
