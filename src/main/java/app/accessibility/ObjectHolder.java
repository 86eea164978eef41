package app.accessibility;

/**
 * Holder for a single object.
 */
public class ObjectHolder {

    /**
     * Set once in the constructor, may be null, and is never replaced.
     */
    private final Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
