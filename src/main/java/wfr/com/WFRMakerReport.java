package wfr.com;

/**
 * Relatorio criado pelo gerador de relatorios do Maker.
 */
public class WFRMakerReport extends WFRReport {

  private static final long serialVersionUID = 1L;

  public WFRMakerReport(WFRSystem sys, StringBuffer sbReport) {
    super(sys, sbReport);
  }
}
