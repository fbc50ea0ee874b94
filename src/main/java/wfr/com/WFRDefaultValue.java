package wfr.com;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Le os valores padrao que o usuario gravou para os campos de um formulario.
 * Arquivo: {systemsDir}/{sistema}/users/{usuario}/defaults_{formulario}.properties,
 * uma linha por campo: campo=valor.
 */
public class WFRDefaultValue {

  private final String user;

  public WFRDefaultValue(String user) {
    this.user = user == null ? "" : user;
  }

  public void carregarFieldDefaultValueMap(Map<String, WFRFieldDefaultValue> map, String formCode, WFRSystem sys) throws IOException {
    if (user.length() == 0) return;
    File f = WFRTabable.userFile(sys.getCode(), user, "defaults_" + formCode + ".properties");
    if (!f.exists()) return;
    Properties p = new Properties();
    InputStream in = new FileInputStream(f);
    try {
      p.load(in);
    } finally {
      in.close();
    }
    for (String name : p.stringPropertyNames()) {
      WFRFieldDefaultValue v = new WFRFieldDefaultValue();
      v.setFieldName(name);
      v.setFieldValue(p.getProperty(name));
      map.put(name, v);
    }
  }
}
