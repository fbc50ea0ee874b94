/*
 * Tests Resources.getInstance on a session with no resources yet. Once French is registered in the
 * language table, the resources take that language. They are stored under the session attribute
 * "locale" and also set as the current thread's resources.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class ResourcesTest {

  @Test
  public void firstResourcesOfASessionTakeTheRequestedLanguage() {
    Resources.getLanguages().put(Locale.FRANCE.toString(), new Language(Locale.FRANCE, "Français"));
    Map<String, Object> session = new HashMap<String, Object>();
    Resources r = Resources.getInstance(WFRConfigTest.request(null, session, () -> { }), Locale.FRANCE.toString());
    assertEquals("fr", r.getLocale().getLanguage());
    assertSame(r, session.get("locale"));
    assertSame(r, Resources.getThreadResources());
    // Clears the thread's resources so they do not leak into later tests on the same thread.
    Resources.setThreadResources(null);
  }
}
