package wfr.sys;

import java.sql.ResultSet;

import wfr.util.Logger;

/**
 * Informa as possibilidades de navegação sobre os dados de uma consulta,
 * validando se há mais registros.
 * 
 * @see wfr.sys.WFRData
 */

public class WFRNavigation {

  /*
   * Se pode ir ao último registro
   */
  private boolean last;

  /*
   * Se pode ir ao próximo registro
   */
  private boolean next;

  /*
   * Se pode ir ao primeiro registro
   */
  private boolean first;

  private static Logger logger = Logger.getLogger(WFRNavigation.class);

  public void setLast(boolean last) {
    this.last = last;
  }

  public boolean hasLast() {
    return last;
  }

  public boolean hasFirst() {
    return first;
  }

  public boolean hasNext() {
    return next;
  }

  public WFRNavigation() {
  }

  public void setNext(boolean next) {
    this.next = next;
  }

  /*
   * Se pode ir ao registro anterior
   */
  private boolean prev;

  public boolean hasPrev() {
    return prev;
  }

  public void setFirst(boolean first) {
    this.first = first;
  }

  public void setPrev(boolean prev) {
    this.prev = prev;
  }

  public WFRNavigation(ResultSet rs, WFRData data) throws Exception {
    /* Só navega se: foi executada uma consulta e não estiver em modo Insert */
    boolean ok = data.hasData(rs) && !data.isInInsert(rs) ? true : false;

    if (ok) {
      /*
       * Se não estiver antes do primeiro registro e não estiver no primeiro registro
       */
      setFirst(!rs.isBeforeFirst() && !rs.isFirst() ? true : false);
      setNext(!rs.isLast() && !rs.isAfterLast() ? true : false);

      /*
       * Confirma se existe próximo registro movendo o cursor e voltando em seguida
       */
      if (hasNext()) {
        try {
          boolean hasNext = rs.next();
          if (hasNext) {
            rs.previous();
          }

          if (hasNext() && !hasNext) {
            rs.previous();
            setNext(false);
          }
        } catch (Exception e) {
          setNext(false);
          logger.error("SYSTEM", data.getSystem().getCode(), e);
        }
      }

      setPrev(hasFirst());
      setLast(hasNext());

    }

  }

}
