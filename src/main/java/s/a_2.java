/*
 * Holds one public static array of thirteen int constants, nothing else.
 */
package s;

public abstract class a_2 {
    public static final int[] a = {16843071, 16843072, 2130968730, 2130968731, 2130968732, 2130968734, 2130968735,
            2130968736, 2130968896, 2130968897, 2130968899, 2130968900, 2130968902};
}
