/*
 * Builds a 36-character identifier from 16 SecureRandom bytes, each written as two uppercase hex
 * digits; the string is fixed at construction and returned by toString.
 */
package wfr.util;

import java.security.SecureRandom;

/**
 * Gera identificadores aleatórios de 128 bits no formato
 * XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX (hexadecimal maiúsculo).
 */
public class RandomGUID {
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  private final String value;

  public RandomGUID() {
    byte[] bytes = new byte[16];
    RANDOM.nextBytes(bytes);
    StringBuilder sb = new StringBuilder(36);
    for (int i = 0; i < bytes.length; i++) {
      // Dashes before bytes 4, 6, 8 and 10 give groups of 8, 4, 4, 4 and 12 digits.
      if (i == 4 || i == 6 || i == 8 || i == 10) {
        sb.append('-');
      }
      sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
    }
    value = sb.toString();
  }

  public static String newGUID() {
    return new RandomGUID().toString();
  }

  @Override
  public String toString() {
    return value;
  }
}
