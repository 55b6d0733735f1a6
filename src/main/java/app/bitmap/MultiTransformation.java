/*
 * Chains several transformations so they act as one. transform feeds the input resource through
 * each member in order, passing each result on to the next. It recycles intermediate results that
 * are no longer needed and returns the last one. getId joins the member ids in the same order, so
 * a chain has one id. The constructor throws unless at least one member is given.
 */
package app.bitmap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import resource.Resource;

public class MultiTransformation implements Transformation {
    private String cachedId;
    private final Collection transformations;

    public MultiTransformation(Transformation... transformations) {
        if (transformations.length < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformations);
    }

    @Override
    public String getId() {
        // The joined id is built on the first call and reused afterwards, which is only valid
        // because the member list is fixed at construction.
        if (this.cachedId == null) {
            StringBuilder sb = new StringBuilder();
            Iterator it = this.transformations.iterator();
            while (it.hasNext()) {
                sb.append(((Transformation) it.next()).getId());
            }
            this.cachedId = sb.toString();
        }
        return this.cachedId;
    }

    @Override
    public Resource transform(Resource resource, int outWidth, int outHeight) {
        // oldResource always holds the latest result, starting with the caller's input, which is
        // never recycled here.
        Resource oldResource = resource;
        Iterator it = this.transformations.iterator();
        while (it.hasNext()) {
            Resource currentResource = ((Transformation) it.next()).transform(oldResource, outWidth, outHeight);
            // Release intermediate results that are neither the input nor the new result
            if (oldResource != null && !oldResource.equals(resource) && !oldResource.equals(currentResource)) {
                oldResource.recycle();
            }
            oldResource = currentResource;
        }
        // The final member's result is returned and left unrecycled for the caller.
        return oldResource;
    }
}
