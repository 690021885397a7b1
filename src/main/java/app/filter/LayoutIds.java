package app.filter;

/**
 * Holds a single resource id.
 */
public final class LayoutIds {
    /**
     * One raw resource id, kept as a single-element array.
     */
    public static final int[] ids = {
            2130903784,
    };
}
