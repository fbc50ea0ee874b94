/*
 * Renders a chart component as a JPEG built on the server. generateChart configures one TChart
 * from the component's properties, has each series component listed in SERIES draw onto that same
 * TChart, and then exports the result to the reports-generated directory under a random GUID file
 * name. innerHTML and designJsObject both run generateChart and print a script line that carries
 * the component code and the string exportImageChart returned. Every call writes a new image file,
 * because each export takes a fresh GUID.
 */
package wfr.sys.HTMLInterface;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.exports.ImageExport;
import com.steema.teechart.legend.LegendAlignment;
import com.steema.teechart.legend.LegendStyle;
import com.steema.teechart.legend.LegendTextStyle;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

public class HTMLChart extends HTMLElement {

	private static final long serialVersionUID = 2748977133443478746L;
	/**
	 * The one chart that is configured, given its series and exported. It is created in the
	 * constructor and shared by every step of generateChart.
	 */
	private TChart myChart = null;
	/**
	 * These codes are matched against integer component properties, and several share a value
	 * (TOP, PALETTE, PERCENT and PIE_CHART are all 3). A code therefore only has meaning inside
	 * the switch that reads it: LEFT..BOTTOM for DISPOSICAO_LEGENDA, AUTO..SERIES for
	 * ESTILO_LEGENDA, and LEFTPERCENT..XVALUE for ESTILO_TEXTO_LEGENDA.
	 */
	public static final int AREA_CHART = 4;
	public static final int LINE_CHART = 1;
	public static final int BAR_CHART = 2;
	public static final int PIE_CHART = 3;
	public static final int PERCENT = 3;
	public static final int VALUES = 5;
	public static final int LEFTPERCENT = 1;
	public static final int TOP = 3;
	public static final int PLAIN = 4;
	public static final int SERIES = 4;
	
	public static final int PALETTE = 3;
	public static final int VALUE = 7;
	public static final int HORIZONTAL_LINE = 5;
	public static final int RIGHTVALUE = 6;
	public static final int RIGHT = 2;
	public static final int GANTT_CHART = 8;
	public static final int LASTVALUES = 2;
	public static final int AUTO = 1;
	public static final int RIGHTPERCENT = 5;
	public static final int LEFT = 1;
	public static final int HORIZONTAL_BAR = 6;
	public static final int HORIZONTAL_AREA = 7;
	public static final int LEFTVALUE = 2;
	public static final int BOTTOM = 4;
	public static final int XANDPERCENT = 8;
	public static final int FAST_LINE_CHART = 9;
	public static final int XANDVALUE = 9;
	public static final int XVALUE = 10;
	
	

	public HTMLChart(HTMLInterface htmli, WFRData datai, WFRSystem sysi, WFRComponent componenti, ResultSet rsi, PrintWriter outi) throws Exception{
		super(htmli, datai, sysi, componenti, rsi, outi);
		myChart = new TChart();		
	}
	
	@Override
	public void innerHTML(WFRPrintWriter writer, String div) throws Exception {
		String caminho = generateChart();
		out.println(a.a("") + com.getCode() + a.a("") + caminho + a.a(""));
	}
	
	/**
	 * Renders the chart at width TAMANHO and height ALTURA, saves it as JPEG at an absolute path
	 * built from a new GUID, and returns a string that carries the GUID rather than the path.
	 */
	public String exportImageChart() throws IOException {
		
		String guid = RandomGUID.newGUID();
		File imageFile = null;
		String caminho = "";
		// Creates the output directory first. mkdirs returns quietly when the directory already
		// exists, so repeated exports go on.
		new File(WFRConfig.reportsGeneratedDir()).mkdirs();
		imageFile = new File(WFRConfig.reportsGeneratedDir() + File.separatorChar + guid + a.a(""));
		caminho = imageFile.getAbsolutePath();
		
		try {
			ImageExport exportImage = myChart.getExport().getImage();
			// A non-numeric TAMANHO or ALTURA raises NumberFormatException, which the IOException
			// handler below does not catch.
			exportImage.image(Integer.parseInt(com.getProperty(ComponentProperty.TAMANHO)), Integer.parseInt(com.getProperty(ComponentProperty.ALTURA)));
			exportImage.getJPEG().save(caminho);
		} catch (IOException e) {
			logger.error(htmli.getUser(), sys.getCode(), e);
			throw e;
		}
		return a.a("") + guid + a.a("");
	}
	
	/**
	 * The order is required: properties and legend first, then the series drawn onto the
	 * configured chart, then the export of the finished chart. An empty SERIES throws before any
	 * file is written.
	 */
	public String generateChart() throws Exception{
		setChartProperties();
		handleComponentsSeries();
		return exportImageChart();
	}
	
	@Override
	public void designJsObject() throws Exception {
		super.designJsObject();
		String caminho = generateChart();
		out.println(a.a("") + com.getCode() + a.a("") + caminho + a.a(""));
		// The title line is added only with PERMISSION access and a non-blank trimmed title. The
		// title is escaped with stringToJs so quotes cannot break the script.
		if(htmli.getAccess() == AccessType.PERMISSION && com.getProperty(ComponentProperty.TITULO).trim().length() > 0)
			out.println(a.a("") + com.getCode() + a.a("") + Functions.stringToJs(com.getProperty(ComponentProperty.TITULO).trim()) + a.a(""));
	}
	
	/**
	 * Copies header, axes, legend, colors and 3D settings from the component onto myChart. Each
	 * while loop runs its switch exactly once, because bommodo is cleared at the end of the body.
	 */
	public void setChartProperties(){
		myChart.getHeader().setVisible(true);
		myChart.getAxes().setVisible(com.getPropertyAsBool(ComponentProperty.MOSTRAR_EIXOS));
		myChart.setText(com.getProperty(ComponentProperty.TITULO));
		myChart.getLegend().setVisible(com.getPropertyAsBool(ComponentProperty.MOSTRAR_LEGENDA));
		boolean bommodo = true;
		
		while(bommodo){
			// An unknown code falls back to RIGHT alignment. For example, DISPOSICAO_LEGENDA 3
			// gives TOP, while 7 gives RIGHT.
			switch (com.getPropertyAsInt(ComponentProperty.DISPOSICAO_LEGENDA)){
				case LEFT:
					myChart.getLegend().setAlignment(LegendAlignment.LEFT);
					break;
				case RIGHT:
					myChart.getLegend().setAlignment(LegendAlignment.RIGHT);
					break;
				case TOP:
					myChart.getLegend().setAlignment(LegendAlignment.TOP);
					break;
				case BOTTOM:
					myChart.getLegend().setAlignment(LegendAlignment.BOTTOM);
					break;
				default:
					myChart.getLegend().setAlignment(LegendAlignment.RIGHT);
					break;
			}
			bommodo = false;
		}
		
		bommodo = true;
		
		while(bommodo){
			// An unrecognised legend style falls back to AUTO. For example, a value of 4 selects
			// SERIES.
			switch (com.getPropertyAsInt(ComponentProperty.ESTILO_LEGENDA)){
				case AUTO:
					myChart.getLegend().setLegendStyle(LegendStyle.AUTO);
					break;
				case LASTVALUES:
					myChart.getLegend().setLegendStyle(LegendStyle.LASTVALUES);
					break;
				case PALETTE:
					myChart.getLegend().setLegendStyle(LegendStyle.PALETTE);
					break;
				case VALUES:
					myChart.getLegend().setLegendStyle(LegendStyle.VALUES);
					break;
				case SERIES:
					myChart.getLegend().setLegendStyle(LegendStyle.SERIES);
					break;
				default:
					myChart.getLegend().setLegendStyle(LegendStyle.AUTO);
					break;				
			}
			bommodo = false;
		}
		
		bommodo = true;
		
		while(bommodo){
			// An unrecognised text style falls back to PLAIN. For example, 9 selects XANDVALUE.
			switch (com.getPropertyAsInt(ComponentProperty.ESTILO_TEXTO_LEGENDA)){
				case LEFTPERCENT:
					myChart.getLegend().setTextStyle(LegendTextStyle.LEFTPERCENT);
					break;
				case LEFTVALUE:
					myChart.getLegend().setTextStyle(LegendTextStyle.LEFTVALUE);
					break;
				case PERCENT:
					myChart.getLegend().setTextStyle(LegendTextStyle.PERCENT);
					break;
				case PLAIN:
					myChart.getLegend().setTextStyle(LegendTextStyle.PLAIN);
					break;
				case RIGHTPERCENT:
					myChart.getLegend().setTextStyle(LegendTextStyle.RIGHTPERCENT);
					break;
				case RIGHTVALUE:
					myChart.getLegend().setTextStyle(LegendTextStyle.RIGHTVALUE);
					break;
				case VALUE:
					myChart.getLegend().setTextStyle(LegendTextStyle.VALUE);
					break;
				case XANDPERCENT:
					myChart.getLegend().setTextStyle(LegendTextStyle.XANDPERCENT);
					break;
				case XANDVALUE:
					myChart.getLegend().setTextStyle(LegendTextStyle.XANDVALUE);
					break;
				case XVALUE:
					myChart.getLegend().setTextStyle(LegendTextStyle.XVALUE);
					break;
				default:
					myChart.getLegend().setTextStyle(LegendTextStyle.PLAIN);
					break;
			}
			bommodo = false;
		}		
		
		// A color is applied only when WFRAppearance's result passes both checks; otherwise TChart
		// keeps its default legend or background color.
		if(WFRAppearance.getColor(com.getProperty(ComponentProperty.COR_LEGENDA)) != null && WFRAppearance.getColor(com.getProperty(ComponentProperty.COR_LEGENDA)) != "")
			myChart.getLegend().setColor(Color.fromCode(WFRAppearance.getColor(com.getProperty(ComponentProperty.COR_LEGENDA))));
		if (WFRAppearance.getColor(com.getProperty(ComponentProperty.COR)) != null && WFRAppearance.getColor(com.getProperty(ComponentProperty.COR)) != "" )
			myChart.setBackColor(Color.fromCode(WFRAppearance.getColor(com.getProperty(ComponentProperty.COR))));
		// MOSTRAR_3D goes through Boolean.parseBoolean on the raw string, so only "true" in any
		// case enables 3D. The other flags use getPropertyAsBool.
		myChart.getAspect().setView3D(Boolean.parseBoolean(com.getProperty(ComponentProperty.MOSTRAR_3D)));
		// Perspective and rotation are fixed. Orthogonal angle, 3D depth percent and elevation
		// come from the component.
		myChart.getAspect().setPerspective(0);
		myChart.getAspect().setOrthogonal(com.getPropertyAsBool(ComponentProperty.ORTOGONAL));
		myChart.getAspect().setOrthoAngle(com.getPropertyAsInt(ComponentProperty.ANGULO_ORTOGONAL));
		myChart.getAspect().setRotation(360);
		myChart.getAspect().setChart3DPercent(com.getPropertyAsInt(ComponentProperty.PORCENTAGEM_3D));
		myChart.getAspect().setElevation(com.getPropertyAsInt(ComponentProperty.ELEVACAO));
		myChart.getAspect().setSmoothingMode(true);
	}
	
	/**
	 * Builds each series component named in SERIES and lets it draw itself onto myChart. A blank
	 * SERIES throws ERROR_UNDEFINED_CHART_SERIE.
	 */
	public void handleComponentsSeries() throws Exception{
		String componentsList = "";
		if((componentsList = com.getProperty(ComponentProperty.SERIES).trim()).length() > 0){
			String[] components = componentsList.split(a.a(""));			
			// Series components are looked up on the form obtained again by GUID, so they come
			// from the system's copy of the chart's form.
			WFRForm oForm = sys.getFormByGuid(com.getForm().getGuid());
			
			for(String compName : components){
				WFRComponent comp = oForm.getComponentByName(compName);
				// The factory's element is cast to HTMLSerie, so a name in SERIES that resolves to
				// a non-series component raises ClassCastException.
				HTMLSerie serie = (HTMLSerie) HTMLElementFactory.getInstance(htmli, data, comp, sys, rs, out);
				// The chart, request and permission must be set before designSerie, which draws
				// onto the shared TChart.
				serie.setHtmlChart(this);
				serie.setHttpServletRequest(request);
				serie.setPermission(perm);
				serie.designSerie(myChart);
			}
			
		}else{
			throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CHART_SERIE);
		}
		
	}

}
