package app.resource;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

/**
 * A {@link Transformation} that returns the given {@link Resource}
 * unmodified.
 */
public final class UnitTransformation implements Transformation {
    /**
     * The private constructor keeps this the only instance.
     */
    private static final Transformation instance = new UnitTransformation();

    private UnitTransformation() {
    }

    /**
     * Return a singleton transformation that returns the provided
     * {@link Resource} unmodified.
     */
    public static UnitTransformation getInstance() {
        return (UnitTransformation) instance;
    }

    /**
     * Writes nothing, so this transformation adds nothing to the digest.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    /**
     * Returns the same resource object and ignores the requested size.
     */
    @Override
    public Resource transform(Context context, Resource resource,
                              int outWidth, int outHeight) {
        return resource;
    }
}
