/*
 * Checks that WFRShortcut equality and hash code depend on the id, so two objects with one id act
 * as one key in hash collections.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class WFRShortcutTest {

  private static WFRShortcut shortcut(String id) {
    WFRShortcut s = new WFRShortcut();
    s.setId(id);
    return s;
  }

  @Test
  public void shortcutsWithTheSameIdAreOneKey() {
    Set<WFRShortcut> set = new HashSet<WFRShortcut>();
    set.add(shortcut("7"));
    set.add(shortcut("7"));
    set.add(shortcut("8"));
    // The two distinct objects with id 7 collapse into one entry, which leaves 7 and 8.
    assertEquals(2, set.size());
    Map<WFRShortcut, String> map = new HashMap<WFRShortcut, String>();
    map.put(shortcut("7"), "desk");
    // A new object with the same id finds the stored value, which needs equals and hashCode to
    // agree.
    assertEquals("desk", map.get(shortcut("7")));
  }
}
