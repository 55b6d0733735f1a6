/*
 * Contract for turning data into a resource at a requested output size.
 */
package app.bitmap;

import java.io.IOException;

import resource.Resource;

public interface Decoder {
    String getId();
    Resource decode(Object data, int outWidth, int outHeight) throws IOException;
}
