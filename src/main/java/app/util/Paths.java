/*
 * One static helper appends to a caller's builder, which keeps the appended text after the call
 * returns.
 */
package app.util;

public abstract class Paths {
    /**
     * Appends both parts to the builder and returns the whole text, so a builder holding "a/" with
     * "b" and "/" gives "a/b/".
     */
    public static String build(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
