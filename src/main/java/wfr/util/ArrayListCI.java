/*
 * Keeps ArrayList storage but makes lookup and removal by value treat Strings that differ only in
 * letter case as equal; other element types still compare with equals.
 */
package wfr.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Lista em que a busca por textos ignora maiúsculas/minúsculas
 * (contains, indexOf, lastIndexOf e remove(Object)).
 */
public class ArrayListCI<E> extends ArrayList<E> {
  private static final long serialVersionUID = 1L;

  public ArrayListCI() {
    super();
  }

  public ArrayListCI(Collection<? extends E> c) {
    super(c);
  }

  /**
   * Null matches only null, and case is ignored only when both sides are Strings, so a String
   * never matches a StringBuilder holding the same text.
   */
  private static boolean same(Object a, Object b) {
    if (a == null) {
      return b == null;
    }
    if (a instanceof String && b instanceof String) {
      return ((String) a).equalsIgnoreCase((String) b);
    }
    return a.equals(b);
  }

  @Override
  public int indexOf(Object o) {
    for (int i = 0; i < size(); i++) {
      if (same(o, get(i))) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int lastIndexOf(Object o) {
    for (int i = size() - 1; i >= 0; i--) {
      if (same(o, get(i))) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public boolean contains(Object o) {
    // contains and remove(Object) both go through the overridden indexOf, so they ignore case as
    // well.
    return indexOf(o) >= 0;
  }

  @Override
  public boolean remove(Object o) {
    int i = indexOf(o);
    if (i < 0) {
      return false;
    }
    remove(i);
    return true;
  }
}
