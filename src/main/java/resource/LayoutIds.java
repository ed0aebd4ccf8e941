/*
 * Holds two int constants that are assigned once in a static initializer.
 */
package resource;

public final class LayoutIds {
    public static final int boardLayoutId;
    public static final int gameLayoutId;

    static {
        boardLayoutId = 2130968626;
        gameLayoutId = 2130968996;
    }
}
