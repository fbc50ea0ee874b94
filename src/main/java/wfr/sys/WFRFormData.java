package wfr.sys;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.database.WFRResultSet;
import wfr.rules.Variant;
import wfr.sys.HTMLInterface.HTMLElement;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;

/**
 * Campos de um formulario em uma operacao (inclusao, alteracao, exclusao ou
 * execucao de regra): nome do campo, valor, componente de origem e se o campo
 * entra no comando SQL. Tambem e o conjunto de campos visto pelas regras.
 */
public class WFRFormData {

  /**
   * Um campo do formulario.
   */
  public static class FormFieldItem {
    /** Nome do campo. */
    public String field;
    /** Valor do campo. */
    public Object value;
    /** Componente que mostra o campo (null para campos de chave). */
    public WFRComponent component;
    /** O campo entra na lista de campos do INSERT/UPDATE. */
    public boolean changed;
    /** O valor e gerado pelo banco (autoincremento). */
    public boolean autoinc;
    /** Campo de chave da clausula WHERE (incluido sem componente). */
    boolean key;
    /** Valor alterado (por regra ou procedure) depois de incluido. */
    boolean modified;

    FormFieldItem(String field, Object value, WFRComponent component, boolean changed, boolean key) {
      this.field = field;
      this.value = value;
      this.component = component;
      this.changed = changed;
      this.key = key;
      this.autoinc = value instanceof Criteria.AutoincValue;
    }

    public String toString() {
      return field + "=" + value;
    }
  }

  private final List<FormFieldItem> items = new ArrayList<FormFieldItem>();
  private WFRResultSet rs;
  private HttpServletRequest request;
  private WFRForm form;
  private WFRData data;
  private PrintWriter out;
  private boolean developmentMode = false;
  private boolean cached = false;
  private String sql = "";

  /**
   * Conjunto vazio, sem formulario (regras de sistema, jobs).
   */
  public WFRFormData() {
  }

  public WFRFormData(WFRResultSet rs, HttpServletRequest request, WFRForm form, WFRData data, PrintWriter out) {
    this.rs = rs;
    this.request = request;
    this.form = form;
    this.data = data;
    this.out = out;
  }

  private FormFieldItem find(String field) {
    if (field == null)
      return null;
    for (FormFieldItem item : items) {
      if (item.field.equalsIgnoreCase(field))
        return item;
    }
    return null;
  }

  public boolean contains(String field) {
    return find(field) != null;
  }

  /**
   * Inclui um campo. O campo entra no comando SQL se for do componente e o
   * componente puder altera-lo, ou se includeNonModifiable for verdadeiro.
   * Sem componente, o campo e um valor de chave da clausula WHERE.
   */
  public void add(String field, Object value, WFRComponent component, boolean includeNonModifiable) {
    boolean changed = component != null && (includeNonModifiable || component.canChange(field));
    put(field, value, component, changed, component == null);
  }

  public void add(String field, Object value, WFRComponent component) {
    add(field, value, component, false);
  }

  private void put(String field, Object value, WFRComponent component, boolean changed, boolean key) {
    FormFieldItem item = find(field);
    if (key) {
      // a chave da clausula WHERE fica separada do campo de mesmo nome
      item = null;
      for (FormFieldItem it : items) {
        if (it.key && it.field.equalsIgnoreCase(field))
          item = it;
      }
    }
    if (item == null) {
      items.add(new FormFieldItem(field, value, component, changed, key));
    } else {
      item.value = value;
      item.autoinc = value instanceof Criteria.AutoincValue;
      if (component != null)
        item.component = component;
      item.changed |= changed;
    }
  }

  /**
   * Troca o valor de um campo ja incluido; markChanged faz o campo entrar no
   * comando SQL.
   */
  public void changeValue(String field, Object value, boolean markChanged) {
    FormFieldItem item = find(field);
    if (item == null)
      return;
    item.value = value;
    item.modified = true;
    if (markChanged)
      item.changed = true;
  }

  public void changeValue(String field, Object value) {
    changeValue(field, value, false);
  }

  /**
   * Valor do primeiro dos campos dados que estiver no conjunto; se nenhum
   * estiver, o valor da coluna na linha corrente do ResultSet, ou null.
   */
  public Object getValue(String[] fields) {
    if (fields == null)
      return null;
    for (String field : fields) {
      FormFieldItem item = find(field);
      if (item != null) {
        if (item.value instanceof Criteria.AutoincValue) {
          try {
            return ((Criteria.AutoincValue) item.value).getObject();
          } catch (SQLException e) {
            return null;
          }
        }
        return item.value;
      }
    }
    if (rs != null && (data == null || data.hasData(rs))) {
      for (String field : fields) {
        if (hasColumn(field)) {
          try {
            return rs.getObject(field);
          } catch (SQLException e) {
            return null;
          }
        }
      }
    }
    return null;
  }

  public List<FormFieldItem> getItems() {
    return items;
  }

  /**
   * Campo de autoincremento, ou null se nao houver.
   */
  public FormFieldItem getAutoincField() {
    for (FormFieldItem item : items) {
      if (item.autoinc)
        return item;
    }
    return null;
  }

  /**
   * Valores dos parametros do comando SQL, na ordem dos marcadores: primeiro
   * os campos alterados (como em getInsertSQL/getUpdateSQL de WFRData), depois
   * os valores de chave.
   */
  public List<Object> getValues() {
    List<Object> values = new ArrayList<Object>();
    for (FormFieldItem item : items) {
      if (!item.autoinc && item.changed)
        values.add(item.value);
    }
    for (FormFieldItem item : items) {
      if (item.key)
        values.add(item.value);
    }
    return values;
  }

  public void setParams(PreparedStatement statement, StringBuffer log) throws Exception {
    Functions.setParams(statement, getValues(), log);
  }

  public void setSQL(String sql) {
    this.sql = sql == null ? "" : sql;
  }

  public String getSQL() {
    return sql;
  }

  /**
   * Comando de inclusao guardado (para ResultSet em cache).
   */
  public String getInsertSQL() {
    return sql;
  }

  public WFRForm getForm() {
    return form;
  }

  public WFRResultSet getResultSet() {
    return rs;
  }

  public void setPrintWriter(PrintWriter out) {
    this.out = out;
  }

  public void setDevelopmentMode(boolean developmentMode) {
    this.developmentMode = developmentMode;
  }

  public boolean isDevelopmentMode() {
    return developmentMode;
  }

  /**
   * Indica que o ResultSet e estatico (em cache): triggers e regras ficam
   * para quando o cache for aplicado.
   */
  public void setCached(boolean cached) {
    this.cached = cached;
  }

  public boolean isCached() {
    return cached;
  }

  private boolean hasColumn(String field) {
    try {
      rs.findColumn(field);
      return true;
    } catch (SQLException e) {
      return false;
    }
  }

  private boolean writable(FormFieldItem item) {
    return item.component != null && !item.autoinc && item.component.getType() != HTMLElement.IMAGE
        && hasColumn(item.field);
  }

  /**
   * Grava no ResultSet os valores dos campos do formulario.
   */
  public void updateResultSet() throws Exception {
    if (rs == null)
      return;
    for (FormFieldItem item : items) {
      if (writable(item))
        rs.updateObject(item.field, item.value);
    }
  }

  /**
   * Grava os valores alterados por regra no ResultSet (ou no cache de valores
   * quando nao ha registro) e devolve os componentes a redesenhar.
   */
  public List<WFRComponent> updateResultSetWithChanged(WFRData data) throws Exception {
    List<WFRComponent> components = new ArrayList<WFRComponent>();
    boolean hasRow = rs != null && data != null && data.hasData(rs);
    for (FormFieldItem item : items) {
      if (!item.modified)
        continue;
      item.modified = false;
      if (hasRow && writable(item)) {
        rs.updateObject(item.field, item.value);
      } else if (data != null && form != null) {
        data.setCachedValue(form, item.field, item.value == null ? "" : item.value.toString());
      }
      if (item.component != null && !components.contains(item.component))
        components.add(item.component);
    }
    return components;
  }

  /**
   * Carrega os campos da linha corrente do ResultSet.
   */
  public void fill(WFRResultSet rs) throws Exception {
    fill(rs, false, true);
  }

  /**
   * Carrega os campos da linha corrente do ResultSet.
   * 
   * @param changed os campos entram no comando SQL
   * @param allColumns inclui tambem as colunas sem componente no formulario
   */
  public void fill(WFRResultSet rs, boolean changed, boolean allColumns) throws Exception {
    if (rs == null)
      return;
    if (this.rs == null)
      this.rs = rs;
    if (data != null && !data.hasData(rs))
      return;
    ResultSetMetaData md = rs.getMetaData();
    for (int i = 1, c = md.getColumnCount(); i <= c; i++) {
      String name = md.getColumnName(i);
      WFRComponent comp = null;
      if (form != null) {
        List<WFRComponent> comps = form.getComponentsByField2(name);
        if (comps != null && comps.size() > 0)
          comp = comps.get(0);
      }
      if (comp == null && !allColumns)
        continue;
      put(name, rs.getObject(i), comp, changed && comp != null, false);
    }
  }

  /**
   * Executa a procedure de trigger da tabela do formulario (tabela + sufixo),
   * se existir. Devolve falso se a procedure cancelar a operacao.
   * 
   * @param deferIfCached com ResultSet em cache a trigger fica para a
   *          aplicacao do cache
   */
  public boolean executeTrigger(String suffix, boolean deferIfCached) throws Exception {
    if ((deferIfCached && cached) || form == null || data == null)
      return true;
    return data.execTriggerBefore(form, this, form.getTable() + suffix, true);
  }

  public boolean executeTrigger(String suffix) throws Exception {
    return executeTrigger(suffix, true);
  }

  /**
   * Executa a regra associada ao evento do formulario, pela interface HTML da
   * sessao, e devolve o retorno da regra (null sem regra).
   * 
   * @param deferIfCached com ResultSet em cache a regra fica para a aplicacao
   *          do cache
   */
  public Variant executeRule(String event, boolean deferIfCached) throws Exception {
    if ((deferIfCached && cached) || form == null || request == null)
      return null;
    HTMLInterface htmli = HTMLInterface.getInstance(request, String.valueOf(form.getSystem().getCode()));
    return htmli.executeRule(form, event, this, out, request, HTMLInterface.CURRENT_RESPONSE.get());
  }

  public Variant executeRule(String event) throws Exception {
    return executeRule(event, true);
  }
}
