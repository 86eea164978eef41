package pullable;

/**
 * A content view that ProductElasticLayout can pull: it tells whether it shows its top (pull down
 * may start) or its bottom (pull up may start).
 */
public interface Pullable {
    boolean isReadyForPullDown();

    boolean isReadyForPullUp();
}
