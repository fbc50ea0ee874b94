package wfr.com;

/**
 * Precisao do agendamento de um job de fluxo: unidade do calendario
 * comparada com o momento atual pelo FlowJobController.
 */
public enum FlowJobPrecision {
  MINUTE,
  HOUR,
  DAY,
  MONTH,
  WEEKDAY
}
