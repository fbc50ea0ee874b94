package wfr.util;

/**
 * Objeto identificado por um GUID (usado como nome de arquivo na SerializedList).
 */
public interface GUIDInterface {
  String getGUID();
}
