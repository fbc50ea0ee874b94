package wfr.sys;

/**
 * Agendador do WFRLoader, criado uma vez com o intervalo (em milissegundos)
 * da configuracao. Nenhuma tarefa e agendada nele.
 */
public class WFRScheduler {

  public WFRScheduler(long interval) {
  }
}
