package wfr.sys.HTMLInterface;

/**
 * Modo de acesso da interface: uso normal, desenvolvimento ou
 * configuracao de permissoes.
 */
public enum AccessType {
  NORMAL, DEVELOPMENT, PERMISSION
}
