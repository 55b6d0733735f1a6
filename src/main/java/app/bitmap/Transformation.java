/*
 * Contract for changing a resource for a target output size, with an id string.
 */
package app.bitmap;

import resource.Resource;

public interface Transformation {
    String getId();

    Resource transform(Resource resource, int outWidth, int outHeight);
}
