package app.resource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

/**
 * A simple wrapper class that wraps an arbitrary object to implement the {@link
 * Resource} interface.
 *
 * @param <T> The type of data returned by {@link #get()}.
 */
public abstract class WrappedResource<T> implements Resource<T> {
    protected final T data;

    public WrappedResource(T data) {
        this.data = Preconditions.checkNotNull(data);
    }

    /**
     * Always 1 whatever data holds, and final, so subclasses cannot change it.
     */
    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

    /**
     * Returns the runtime class of data, which may be a subclass of T; the cast is unchecked.
     */
    @Override
    public Class<T> getResourceClass() {
        return (Class<T>) data.getClass();
    }

    @Override
    public final T get() {
        return data;
    }
}
