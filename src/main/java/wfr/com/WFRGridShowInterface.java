/*
 * Contract for items shown as grid columns: visibility, width, description, grid field name and
 * cloning.
 */
package wfr.com;

public interface WFRGridShowInterface {

  public void setGridShow(boolean show);

  public boolean getGridShow();

  public void setGridWidth(int width);

  public String getDescription();

  public String getGridField();

  public Object clone() throws CloneNotSupportedException;

  public int getGridWidth();
}
