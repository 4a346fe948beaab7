/*
 * Holds four int constants assigned once in a static initializer, so callers read them at run time
 * rather than inlining them.
 */
package res.ids;

public final class ResourceIdsGroup2 {
  static  {
   idOne = 2131755243;
   idTwo = 2131755250;
   idThree = 2131755253;
   idFour = 2131755295;
 }
  public static final int idOne;
  public static final int idTwo;
  public static final int idThree;
  public static final int idFour;
}
