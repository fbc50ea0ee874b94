package wfr.com;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import wfr.util.WFRConfig;

/**
 * Le as preferencias de tabulacao do usuario: os componentes de cada
 * formulario que ficam fora da sequencia do TAB.
 * Arquivo: {systemsDir}/{sistema}/users/{usuario}/tabable.properties,
 * uma linha por formulario: codigoFormulario=codComp1,codComp2,...
 */
public class WFRTabable {

  private final String user;

  public WFRTabable(String user) {
    this.user = user == null ? "" : user;
  }

  public static File userFile(String sysCode, String user, String fileName) {
    return new File(WFRConfig.systemsDir() + File.separator + sysCode + File.separator + "users"
        + File.separator + user + File.separator + fileName);
  }

  /**
   * Acrescenta em fields os componentes nao tabulaveis do formulario.
   */
  public void loadTabableFieldMap(List fields, String formCode, String sysCode) throws IOException {
    if (user.length() == 0) return;
    File f = userFile(sysCode, user, "tabable.properties");
    if (!f.exists()) return;
    Properties p = new Properties();
    InputStream in = new FileInputStream(f);
    try {
      p.load(in);
    } finally {
      in.close();
    }
    String list = p.getProperty(formCode);
    if (list == null) return;
    for (String code : list.split(",")) {
      if (code.trim().length() == 0) continue;
      WFRTabableField field = new WFRTabableField();
      field.setCodigo(code.trim());
      fields.add(field);
    }
  }
}
