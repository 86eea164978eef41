package app.collections;

import java.util.Iterator;

/**
 * A collection of elements that can be traversed with an {@link Iterator}.
 */
public interface Traversable {

    /**
     * Returns a raw Iterator, so callers must cast each element themselves.
     */
    Iterator iterator();
}
