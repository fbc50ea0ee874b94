package unnamed;

/** Hidden strings: hands back what it is given. */
public class a {
  public static String a(String s) {
    return s;
  }
}
