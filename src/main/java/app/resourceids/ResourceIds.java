/*
 * Holds three int constants that are assigned once in a static initializer rather than at
 * declaration.
 */
package app.resourceids;

/**
 * Android resource id constants.
 */
public final class ResourceIds {

    public static final int resIdFirst;
    public static final int resIdSecond;
    public static final int resIdThird;

    static {
        resIdFirst = 0x7F0A0003;
        resIdSecond = 0x7F0A001F;
        resIdThird = 0x7F0A002B;
    }
}
