package app.collections;

/**
 * A base class for sequence.
 */
public abstract class BaseSequence extends Sequence {


}
