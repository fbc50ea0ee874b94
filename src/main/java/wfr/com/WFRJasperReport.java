package wfr.com;

/**
 * Relatorio JasperReports: a definicao e um JRXML.
 */
public class WFRJasperReport extends WFRReport {

  private static final long serialVersionUID = 1L;

  public WFRJasperReport(WFRSystem sys, StringBuffer sbReport) {
    super(sys, sbReport);
  }
}
