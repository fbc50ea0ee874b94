/*
 * Writes timestamped one-line log records, sending debug and info to standard output and error to
 * standard error, each tagged with level, logger name and, when non-empty, user and system. Every
 * public method funnels into write, and the debug variants first check the static debugMode flag,
 * so switching it affects all Logger instances at once. A Throwable passed as message or detail
 * also gets its stack trace printed after the line.
 */
package wfr.util;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log simples do runtime. As mensagens vão para a saída padrão (info/debug)
 * ou de erro (error) do contêiner, com data, nível, classe, usuário e sistema.
 * As mensagens de debug só são escritas quando {@link #debugMode} está ligado
 * (definido na carga da configuração ou pela linha de comando).
 */
public class Logger {
  /** Liga as mensagens de debug. */
  public static volatile boolean debugMode = false;

  private final String name;

  private Logger(String name) {
    this.name = name;
  }

  /**
   * Each call builds a new instance; a null class gives an empty name, so the record shows only
   * the level before the colon.
   */
  public static Logger getLogger(Class<?> clazz) {
    return new Logger(clazz == null ? "" : clazz.getName());
  }

  public String getName() {
    return name;
  }

  public void debug(Object msg) {
    if (debugMode) {
      write(System.out, "DEBUG", null, null, msg, null);
    }
  }

  public void debug(String user, String sys, Object msg) {
    if (debugMode) {
      write(System.out, "DEBUG", user, sys, msg, null);
    }
  }

  public void debug(String user, String sys, Object msg, Object detail) {
    if (debugMode) {
      write(System.out, "DEBUG", user, sys, msg, detail);
    }
  }

  public void info(Object msg) {
    write(System.out, "INFO", null, null, msg, null);
  }

  public void info(String user, String sys, Object msg) {
    write(System.out, "INFO", user, sys, msg, null);
  }

  public void info(String user, String sys, Object msg, Object detail) {
    write(System.out, "INFO", user, sys, msg, detail);
  }

  public void error(Object msg) {
    write(System.err, "ERROR", null, null, msg, null);
  }

  public void error(String user, String sys, Object msg) {
    write(System.err, "ERROR", user, sys, msg, null);
  }

  public void error(String user, String sys, Object msg, Object detail) {
    write(System.err, "ERROR", user, sys, msg, detail);
  }

  private void write(PrintStream out, String level, String user, String sys, Object msg, Object detail) {
    StringBuilder sb = new StringBuilder();
    // A fresh SimpleDateFormat per call, because that class is not thread-safe and concurrent
    // writers would otherwise share one.
    sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
    sb.append(' ').append(level).append(' ').append(name);
    if (user != null && user.length() > 0) {
      sb.append(" user=").append(user);
    }
    if (sys != null && sys.length() > 0) {
      sb.append(" system=").append(sys);
    }
    sb.append(": ");
    Throwable error = null;
    if (msg instanceof Throwable) {
      error = (Throwable) msg;
      sb.append(error);
    } else if (msg != null) {
      sb.append(msg);
    }
    // A Throwable detail replaces a Throwable message as the one whose stack trace is printed; any
    // other detail goes on its own line, e.g. msg "x" with detail "y" prints "...: x" and then "y"
    // below it.
    if (detail instanceof Throwable) {
      error = (Throwable) detail;
      sb.append(' ').append(error);
    } else if (detail != null) {
      sb.append('\n').append(detail);
    }
    // Locking the stream keeps the record and its stack trace together when several threads log at
    // once.
    synchronized (out) {
      out.println(sb.toString());
      if (error != null) {
        error.printStackTrace(out);
      }
    }
  }
}
