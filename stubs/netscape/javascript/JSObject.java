/*
 * STAND-IN: not the browser's Java plug-in (netscape.javascript / LiveConnect),
 * which no package registry serves. Only the members that HTMLDigitalCaptureApplet
 * and HTMLLocalReportApplet call: JSObject.getWindow(Applet) and eval(String).
 * Outside a browser there is no page window, so getWindow throws JSException,
 * as the plug-in does when an applet has no page; both applets catch it.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

  protected JSObject() {
  }

  /** Runs a piece of JavaScript in the page's window and returns its result. */
  public abstract Object eval(String script) throws JSException;

  /** The window of the page that holds the applet. */
  public static JSObject getWindow(Applet applet) throws JSException {
    if (applet == null) {
      throw new JSException("no applet given");
    }
    throw new JSException("no browser window: the applet "
        + applet.getClass().getName() + " runs outside a browser's Java plug-in");
  }
}
