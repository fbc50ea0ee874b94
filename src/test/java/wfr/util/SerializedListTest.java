/*
 * Tests SerializedList, which keeps one file per element in a folder. Inserts and removes by index
 * must keep the order, and a second instance over the same folder must read that order back. clear
 * must empty the folder, and add must return false for an element that cannot be serialized.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SerializedListTest {

  /**
   * A serializable element whose only state is its GUID; it does not override equals.
   */
  static class Item implements GUIDInterface, Serializable {
    private static final long serialVersionUID = 1L;
    final String guid;
    Item(String guid) { this.guid = guid; }
    public String getGUID() { return guid; }
  }

  private static List<String> guids(SerializedList<Item> list) {
    List<String> out = new ArrayList<String>();
    for (int i = 0; i < list.size(); i++)
      out.add(list.get(i).getGUID());
    return out;
  }

  @Test
  public void keepsOneFilePerElementOnDisk() throws Exception {
    File dir = Files.createTempDirectory("serlist").toFile();
    SerializedList<Item> list = new SerializedList<Item>(dir);
    for (int i = 0; i < 12; i++)
      list.add(new Item("g" + i));
    // After g0..g11, inserting x at index 3 gives g0 g1 g2 x g3…; removing index 0 leaves x at
    // index 2, which is the list expected builds.
    list.add(3, new Item("x"));
    list.remove(0);
    List<String> expected = new ArrayList<String>();
    for (int i = 1; i < 12; i++)
      expected.add("g" + i);
    expected.add(2, "x");
    assertEquals(expected, guids(list));

    // what is on disk is the list: a new instance over the same folder reads it back
    SerializedList<Item> again = new SerializedList<Item>(dir);
    assertEquals(expected, guids(again));
    // Fresh Item objects are found although Item keeps Object's equals, so indexOf and contains
    // match by something other than object identity.
    assertEquals(2, again.indexOf(new Item("x")));
    assertTrue(again.contains(new Item("g11")));
    assertFalse(again.contains(new Item("g0")));

    again.clear();
    assertTrue(again.isEmpty());
    // clear removes the element files too, which leaves the folder empty so it can be deleted.
    assertEquals(0, dir.list().length);
    dir.delete();
  }

  /** An element that cannot be written is reported as not added. */
  @Test
  public void addOfAnElementThatCannotBeWrittenReturnsFalse() throws Exception {
    File dir = Files.createTempDirectory("serlist").toFile();
    SerializedList<GUIDInterface> list = new SerializedList<GUIDInterface>(dir);
    assertTrue(list.add(new Item("g0")));
    // The lambda is a GUIDInterface but not Serializable, so writing it fails and add reports
    // false.
    assertFalse(list.add(() -> "unwritable"));
  }
}
