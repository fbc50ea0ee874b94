package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wfr.util.Resources;

/**
 * Aba de um formulario e os componentes que ela contem.
 * A ordem vem do numero no inicio do nome da aba (ex.: "2 - Outros");
 * a aba de pesquisa fica sempre por ultimo.
 */
public class WFRTab implements Serializable, Comparable<WFRTab> {

  private static final long serialVersionUID = 1L;
  private final String name;
  private final boolean searchTab;
  private final int order;
  private final List<WFRComponent> components = new ArrayList<WFRComponent>();
  protected transient Resources resources;

  public WFRTab(String name, Resources resources) {
    this(name, resources, false);
  }

  public WFRTab(String name, Resources resources, boolean searchTab) {
    this.name = name == null ? "" : name;
    this.resources = resources;
    this.searchTab = searchTab;
    this.order = searchTab ? Integer.MAX_VALUE : leadingNumber(this.name);
  }

  private static int leadingNumber(String s) {
    String t = s.trim();
    int i = 0;
    while (i < t.length() && Character.isDigit(t.charAt(i)) && i < 9) i++;
    return i == 0 ? 0 : Integer.parseInt(t.substring(0, i));
  }

  public void addComponent(WFRComponent component) {
    components.add(component);
  }

  public List<WFRComponent> getComponents() {
    return components;
  }

  public String getName() {
    return name;
  }

  public int getOrder() {
    return order;
  }

  public boolean isSearchTab() {
    return searchTab;
  }

  public int compareTo(WFRTab other) {
    if (order != other.order) return order < other.order ? -1 : 1;
    return name.compareToIgnoreCase(other.name);
  }
}
