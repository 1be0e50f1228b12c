/*================================================
 * 
 * Shogi (Bonanza Java)
 * 
 *================================================
 */
public class shogi {
  /**
   * The entry point does no work; nothing starts from here.
   */
  public static void main(String[] args) {
  }
  shogi() {
  }
}
