/*
 * Contract for writing data to a stream, returning success as a boolean.
 */
package app.bitmap;

import java.io.OutputStream;

public interface Encoder {
    String getId();

    boolean encode(Object data, OutputStream outputStream);
}
