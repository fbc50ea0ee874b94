package wfr.rules;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import wfr.util.Logger;

/**
 * Auditoria de tempo de execucao das regras (fluxos): ao fim de cada
 * execucao registra a duracao e acumula estatisticas por regra.
 */
public class FlowAuditTime {

  private static final Logger logger = Logger.getLogger(FlowAuditTime.class);

  /** Estatisticas acumuladas: chave "sistema.regra" -> {execucoes, total ms, maior ms}. */
  private static final Map<String, long[]> statistics = new HashMap<String, long[]>();

  private final WFRRule rule;

  public FlowAuditTime(WFRRule rule) {
    this.rule = rule;
  }

  /**
   * Registra a execucao que acabou de terminar.
   */
  public void process() {
    Date start = rule.getStartTime();
    Date end = rule.getEndTime();
    if (start == null) {
      return;
    }
    long elapsed = (end == null ? System.currentTimeMillis() : end.getTime()) - start.getTime();
    String system = rule.getSystem() != null ? rule.getSystem().getCode() : "";
    String key = system + "." + rule.getRuleName();
    long[] stat;
    synchronized (statistics) {
      stat = statistics.get(key);
      if (stat == null) {
        stat = new long[3];
        statistics.put(key, stat);
      }
      stat[0]++;
      stat[1] += elapsed;
      if (elapsed > stat[2]) {
        stat[2] = elapsed;
      }
    }
    logger.info("", system, "Flow " + rule.getRuleName() + ": " + elapsed + " ms", "executions=" + stat[0] + ", average=" + (stat[1] / stat[0]) + " ms, max=" + stat[2] + " ms");
  }
}
