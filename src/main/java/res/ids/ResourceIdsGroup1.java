/*
 * Holds three int constants assigned in a static initializer, so they are not compile-time
 * constants.
 */
package res.ids;

public final class ResourceIdsGroup1 {
  static  {
   idOne = 2131492994;
   idTwo = 2131492995;
   idThree = 2131492996;
 }
  public static final int idOne;
  public static final int idTwo;
  public static final int idThree;
}
