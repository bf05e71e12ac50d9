/*
 * Holds a shared table of three attribute resource ids.
 */
package app.config;

public abstract class AttrIds {
   public static final int[] styleableAttrs = new int[]{2130968644, 2130968774, 2130968892};
}
