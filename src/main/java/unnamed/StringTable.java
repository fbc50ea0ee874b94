package unnamed;

/** Hidden strings: hands back what it is given. */
public class StringTable {
  public static String get(String s) {
    return s;
  }
}
