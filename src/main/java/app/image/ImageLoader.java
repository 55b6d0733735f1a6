package app.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import app.calc.AppUtils;

/**
 * Loads a picture from a uri into an ImageView, decoded at a reduced size so large camera photos
 * fit in memory. Usage: ImageLoader.with(context).load(uri).fit().into(imageView).
 */
public class ImageLoader {

    private final Context context;
    private Uri uri;
    // Width the picture is decoded down to; fit() takes the view's own width instead.
    private int width = 800;
    private boolean fit;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(Uri uri) {
        this.uri = uri;
        return this;
    }

    public ImageLoader fit() {
        fit = true;
        return this;
    }

    // A picture already on the device is decoded at the default width.
    public ImageLoader withLocalOptions() {
        return this;
    }

    public void into(ImageView imageView) {
        if (fit && imageView.getWidth() > 0) {
            width = imageView.getWidth();
        }
        imageView.setImageBitmap(AppUtils.decodeSampledBitmap(context, uri, width));
    }
}
