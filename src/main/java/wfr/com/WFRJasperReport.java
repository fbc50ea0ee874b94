package wfr.com;

import java.io.ByteArrayInputStream;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

import wfr.util.Settings;

/**
 * Relatorio JasperReports: a definicao e um JRXML, compilado na primeira vez que e pedido.
 */
public class WFRJasperReport extends WFRReport {

  private static final long serialVersionUID = 1L;
  private transient JasperReport jasperReport;

  public WFRJasperReport(WFRSystem sys, StringBuffer sbReport) {
    super(sys, sbReport);
  }

  public synchronized JasperReport getJasperReport() throws Exception {
    if (jasperReport == null) {
      jasperReport = JasperCompileManager.compileReport(new ByteArrayInputStream(definition.getBytes(Settings.CHARSET)));
    }
    return jasperReport;
  }
}
