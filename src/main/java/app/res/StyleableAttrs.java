/*
 * Four int arrays holding one to three ids each, ascending within each array; unlike int
 * constants, callers read these shared arrays at run time.
 */
package app.res;

/** Attribute id sets of styleable declarations. */
public final class StyleableAttrs {

    public final static int[] attrsA = new int[] {
        2130969407
    };

    public final static int[] attrsB = new int[] {
        2130968631,
        2130969452,
        2130969456
    };

    public final static int[] attrsC = new int[] {
        2130969409,
        2130969576,
        2130969583
    };

    public final static int[] attrsD = new int[] {
        2130969453,
        2130969459
    };
}
