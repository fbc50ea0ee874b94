package unnamed;

/** Hidden strings: hands back what it is given. */
public class Decoder {
  public static String decode(String s) {
    return s;
  }
}
