/*
 * Holds three integer constants that a static initializer assigns once and exposes publicly.
 */
package app.res;

public abstract class ResourceIds {
    public static final int resourceIdFirst;
    public static final int resourceIdSecond;
    public static final int resourceIdThird;

    static {
        resourceIdFirst = 2131558405;
        resourceIdSecond = 2131558694;
        resourceIdThird = 2131558706;
    }
}
