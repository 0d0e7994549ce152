/*
 * Eight constant int arrays, attrIdsA through attrIdsH, each listing id values in ascending order,
 * so a value's position in an array is its index. Some values appear in more than one array, such
 * as 2130903092 in both attrIdsB and attrIdsE.
 */
package app.styleable;

public abstract class StyleableIds {
    /**
     * The array references are final but their elements stay writable, so a change to one element
     * is seen by every reader of that array.
     */
    public static final int[] attrIdsA = {2130903098, 2130903099, 2130903101, 2130903102};
    public static final int[] attrIdsB = {2130903092, 2130903093, 2130903103, 2130903239, 2130903258, 2130903259, 2130903286, 2130903294, 2130903412, 2130903438, 2130903448, 2130903461, 2130903581};
    public static final int[] attrIdsC = {2130903097};
    public static final int[] attrIdsD = {16843017, 16843264, 2130903278};
    public static final int[] attrIdsE = {16843191, 16843192, 16843193, 16843194, 2130903092, 2130903093, 2130903209, 2130903295, 2130903297, 2130903298, 2130903299, 2130903301, 2130903302, 2130903448, 2130903483, 2130903484};
    public static final int[] attrIdsF = {2130903100};
    public static final int[] attrIdsG = {16843039, 2130903239, 2130903410};
    public static final int[] attrIdsH = {16842804, 2130903241, 2130903242};
}
