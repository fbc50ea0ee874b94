/*
 * STAND-IN: not the browser's Java plug-in (netscape.javascript / LiveConnect),
 * which no package registry serves. The exception JSObject throws.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public JSException() {
    super();
  }

  public JSException(String message) {
    super(message);
  }
}
