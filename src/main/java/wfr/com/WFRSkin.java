package wfr.com;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import wfr.util.WFRConfig;

/**
 * Skins (aparencia) de um sistema e a skin escolhida por cada usuario.
 * Configuracao (WFRConfig.skins()):
 *  [codigo do sistema] default = nome da skin padrao do sistema
 *  [skins] default = nome da skin padrao geral
 *  [nome da skin] dir = pasta da skin, css = folha de estilo
 *  [users] login = nome da skin do usuario
 */
public class WFRSkin implements Serializable {

  private static final long serialVersionUID = 1L;
  public static final String DEFAULT_SKIN = "default";
  public static final String SKINS_DIR = "skins";

  private final String systemCode;
  private final Map<String, WFRSkinInfo> skins = new HashMap<String, WFRSkinInfo>();

  /** Dados de uma skin: nome, pasta e folha de estilo. */
  public static class WFRSkinInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String dir;
    private final String css;

    public WFRSkinInfo(String name, String dir, String css) {
      this.name = name;
      this.dir = dir;
      this.css = css;
    }

    public String getName() {
      return name;
    }

    public String getDir() {
      return dir;
    }

    public String getCss() {
      return css;
    }
  }

  /** Dados do usuario ligados a aparencia (HTMLInterface.getUserInfo). */
  public static class WFRUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
  }

  public WFRSkin(WFRSystem sys, WFRAccess access) {
    this.systemCode = sys.getCode();
  }

  private static String conf(String section, String key) {
    try {
      String v = WFRConfig.skins().get(section, key);
      return v == null ? "" : v.trim();
    } catch (Exception e) {
      return "";
    }
  }

  private synchronized WFRSkinInfo byName(String name) {
    WFRSkinInfo info = skins.get(name);
    if (info == null) {
      String dir = conf(name, "dir");
      if (dir.length() == 0) dir = SKINS_DIR + "/" + name;
      String css = conf(name, "css");
      if (css.length() == 0) css = dir + "/" + name + ".css";
      info = new WFRSkinInfo(name, dir, css);
      skins.put(name, info);
    }
    return info;
  }

  public WFRSkinInfo getDefaultSkin() {
    String name = conf(systemCode, "default");
    if (name.length() == 0) name = conf("skins", "default");
    if (name.length() == 0) name = DEFAULT_SKIN;
    return byName(name);
  }

  public WFRSkinInfo getSkin(String user) {
    String name = user == null ? "" : conf("users", user);
    return name.length() == 0 ? getDefaultSkin() : byName(name);
  }

  public WFRUserInfo getUserInfo(String user) {
    return new WFRUserInfo();
  }
}
