package app.collections;

/**
 * Access a sequence as a function of an int index.
 */
public interface IndexedSequence extends Traversable {

    /**
     * @param index the position to look up
     * @return the traversable at the index
     */
    Traversable sequenceAt(int index);
}
