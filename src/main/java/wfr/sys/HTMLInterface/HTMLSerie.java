/*
 * Turns one configured chart-series component into a chart-library series and fills it with data.
 * designSerie picks the series class from the chart-type property and calls the matching fillChart
 * overload, which applies appearance settings and then a plotChart overload to add points. Data
 * comes from the component's SQL when ORIGEM_DADOS is 1, or from a server rule when it is 2, whose
 * Map or List result is wrapped in a CachedRowSetImpl2. htmlChart must be set before plotting rows
 * in plotChart(Series), because its description is read for error messages. innerHTML renders the
 * enclosing chart at most once per request.
 */
package wfr.sys.HTMLInterface;

import com.steema.teechart.DateTime;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.DashStyle;
import com.steema.teechart.styles.Area;
import com.steema.teechart.styles.Bar;
import com.steema.teechart.styles.FastLine;
import com.steema.teechart.styles.Gantt;
import com.steema.teechart.styles.HorizArea;
import com.steema.teechart.styles.HorizBar;
import com.steema.teechart.styles.HorizLine;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.MultiBars;
import com.steema.teechart.styles.Pie;
import com.steema.teechart.styles.PointerStyle;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.SeriesPointer;
import com.steema.teechart.styles.ValueList;
import wfr.database.CachedRowSetImpl2;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;

public class HTMLSerie extends HTMLElement {
	private static final long serialVersionUID = 2748977133443478746L;
	/**
	 * Client/server event handlers for the plot event; created empty by the constructor and
	 * consumed by processEvents.
	 */
	protected List<String> onPlotSerie;
	/**
	 * Owning chart; plotChart(Series) reads its description or name for each row, so it must be
	 * set before that method sees any row.
	 */
	public HTMLChart htmlChart = null;

	public HTMLChart getHtmlChart() {
		return htmlChart;
	}

	public void setHtmlChart(final HTMLChart htmlChart) {
		this.htmlChart = htmlChart;
	}

	/**
	 * Runs the inherited events first, then the server-side plot handlers, then emits the same
	 * handlers as client-side JavaScript events.
	 */
	public void processEvents() throws Exception {
		super.processEvents();
		processEvents(a.a(""), onPlotSerie);
		/* disparar eventos do lado do cliente */
		doJsEvent(a.a(""), onPlotSerie);
	}

	@Override
	public void designJsObject() throws Exception {
		super.designJsObject();
	}

	/**
	 * Constroi um HTMLSerie e inicializa os dados internos
	 * 
	 * @param htmli
	 *            referencia à interface web
	 * @param data
	 *            referencia aos objetos de dados
	 * @param sys
	 *            referencia ao sistema
	 * @param component
	 *            componente para o qual a instancia de HTMLSerie sera construida
	 * @param rs
	 *            recordset
	 * @param out
	 *            Canal de escrita HTML
	 * @throws Exception
	 */
	public HTMLSerie(final HTMLInterface htmli, final WFRData data, final WFRSystem sys,
			final WFRComponent component, final ResultSet rs,
			final PrintWriter out) throws Exception {
		super(htmli, data, sys, component, rs, out);
		// Must be created here because processEvents passes this list on and expects it to be
		// non-null.
		onPlotSerie = new ArrayList<String>();

	}

	/**
	 * Shared settings that the typed overloads apply last; VISIVEL and COR_PARA_CADA go through
	 * Boolean.parseBoolean, so a missing or non-"true" value yields false.
	 */
	public void setSeriesProperties(final Series serie) {
		serie.getMarks().setVisible(
				Boolean.parseBoolean(com
						.getProperty(ComponentProperty.VISIVEL)));
		serie.setShowInLegend(com
				.getPropertyAsBool(ComponentProperty.APARECER_EM_LEGENDA));
		// The color is set only when COR is non-null and non-empty, so the library's default
		// series color stays otherwise.
		if (com.getProperty(ComponentProperty.COR) != null
				&& !"".equals(com.getProperty(ComponentProperty.COR)))
			serie.setColor(Color.fromCode(WFRAppearance.getColor(com
					.getProperty(ComponentProperty.COR))));
		serie.setTitle(com.getProperty(ComponentProperty.TITULO));
		serie.setColorEach(Boolean.parseBoolean(com
				.getProperty(ComponentProperty.COR_PARA_CADA)));
	}

	/**
	 * Properties are applied before plotting, so the marks visibility from setMarks inside
	 * plotChart (MOSTRAR_MARCAS) replaces the one set from VISIVEL.
	 */
	public void fillChart(final Bar serie) throws Exception {

		setSeriesProperties(serie);
		plotChart(serie);

	}

	/**
	 * realiza processamento necessario para a exibicao dos conteudos desta
	 * serie
	 * 
	 * @throws Exception
	 */
	@Override
	public void innerHTML(final WFRPrintWriter out, final String event)
			throws Exception {
		// Runs only for the initial render (empty event) and only once per request: the request
		// attribute set below makes later series on the same form skip this block.
		if (event.length() == 0
				&& (!"true".equals(request.getAttribute(a.a(""))))) {
			List components = com.getForm().getAllComponents();
			WFRComponent comp, interfaceComponent = null;
			Iterator it = components.iterator();
			// Finds the first form component of type 'A' whose SERIES property text contains this
			// series' name; that component is the chart holding this series.
			while (it.hasNext()) {
				if ((comp = (WFRComponent) it.next()).getType() == 'A'
						&& comp.getProperty(ComponentProperty.SERIES).contains(
								com.getName())) {
					interfaceComponent = comp;
					break;
				}
			}
			// If no chart lists this series, nothing is written and the request flag stays unset.
			if (interfaceComponent != null) {
				HTMLChart interfaceGrafico;
				interfaceGrafico = new HTMLChart(htmli, data, sys,
						interfaceComponent, rs, this.out);
				interfaceGrafico.innerHTML(out, event);
				// Marks the chart as already rendered for this request so sibling series do not
				// render it again.
				request.setAttribute(a.a(""), "true");
			}

		}
	}

	/**
	 * Adds one pie slice per row, value from CAMPO_VALOR and label from CAMPO_ETIQUETA; any
	 * ORIGEM_DADOS other than 1 or 2 leaves the pie empty.
	 */
	public void plotChart(final Pie pie) throws Exception {

		ResultSet rset = null;
		String labelField;
		String valueField;

		int tipoOrigem = com
				.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS);

		// 1 reads the component's SQL through getResultset; 2 reads the rule-backed result set
		// from getSeriesResultSet.
		switch (tipoOrigem) {
		case 1:
			rset = getResultset();
			labelField = com
					.getProperty(ComponentProperty.CAMPO_ETIQUETA);
			valueField = com.getProperty(ComponentProperty.CAMPO_VALOR);
			setMarks(pie);
			while (rset.next()) {
				String label;
				// A null label column is replaced by a fixed default label, so a slice is never
				// added with a null label on the SQL path.
				if (rset.getString(labelField) != null) {
					label = rset.getString(labelField);
				} else {
					label = a.a("");
				}
				pie.add(rset.getDouble(valueField), label);
			}
			break;
		case 2:
			rset = getSeriesResultSet(RESULTSET, null);
			labelField = com
					.getProperty(ComponentProperty.CAMPO_ETIQUETA);
			valueField = com.getProperty(ComponentProperty.CAMPO_VALOR);
			setMarks(pie);
			// getSeriesResultSet can return null (unsupported rule result), in which case no slice
			// is added.
			while (rset != null && rset.next()) {
				pie.add(rset.getDouble(valueField), rset.getString(labelField));

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Runs the server rule named in NOME_FLUXO and returns its raw result; returns null when no
	 * rule name is set.
	 */
	private Object executeGetDataListRule(final int mode,
			final Criteria conditions) throws Exception {
		// Se o dataProvider for DATA_SOURCE_DYNAMIC_LIST, deve-se pegar o
		// resulset via regra
		Object value = null;
		String rule;
		if ((rule = com.getProperty(ComponentProperty.NOME_FLUXO)) != null
				&& rule.length() > 0) {
			// JavaScript rules are rejected with an exception; only server rule classes can supply
			// the data list.
			if (sys.getJSManager().isJSRule(rule)) {
				throw new Exception(a.a(""));
			} else {

				// Rule parameters are fixed at three: the mode, then the value and type of the
				// first criteria item, or two nulls when there are no criteria.
				Variant[] params = new Variant[3];
				String key;
				Criteria.CriteriaItem item;

				params[0] = VariantPool.get(Long.valueOf(mode));

				// Only the first key returned by the criteria is passed; any further items are
				// ignored.
				if ((conditions != null) && (conditions.size() != 0)) {
					key = conditions.getKeys().next(); // only consider
																// the first
																// parameter
					item = conditions.getItem(key);
					params[1] = VariantPool.get(item.value);
					params[2] = VariantPool.get(Integer.valueOf(item.type));
				} else {
					params[1] = Variant.VARIANT_NULL;
					params[2] = Variant.VARIANT_NULL;
				}

				try {
					WFRRuleClient ruleclient = new WFRRuleClient(sys, data,
							null, request);
					WFRFormData sysform = new WFRFormData((WFRResultSet) rs,
							request, com.getForm(), data, out);
					sysform.fill((WFRResultSet) rs);

					WFRRule ruleObject = sys.getRuleManager().getRuleClass(
							rule, ruleclient, data.connection(), sysform,
							htmli.isDevelopmentMode());

					// The rule runs inside a transaction that is started only if none is open and
					// committed right after a successful execution.
					data.connection().startTransactionIfNecessary();

					value = ruleObject.execute(params).getObject();

					data.connection().commitTransaction();

				} catch (Exception e) {
					logger.error(
							"SYSTEM",
							sys.getCode(),
							a.a("") + rule + a.a(""), e);
					// On any failure the transaction is rolled back; a rollback error is logged on
					// its own so it does not replace the original exception.
					try {
						if (data != null)
							data.connection().rollbackTransaction();
					} catch (Exception ex) {
						logger.error(
								"SYSTEM",
								sys.getCode(),
								a.a("") + rule + a.a(""), ex);
					}
					// The original exception is rethrown, so callers such as plotChart stop with
					// no data added.
					throw e;
				}
			}
		}
		return value;
	}

	/**
	 * Fast lines skip the draw-all-points mode before the shared settings are applied.
	 */
	public void setSeriesProperties(final FastLine serie) {
		serie.setDrawAllPoints(false);
		setSeriesProperties((Series) serie);
	}

	public void fillChart(final FastLine serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}

	/**
	 * Chooses between a dashed line pen and rectangle pointers from TIPO_PLOTAGEM, then applies
	 * the shared settings.
	 */
	public void setSeriesProperties(final Line serie) {
		SeriesPointer pont;
		ChartPen pen;

		// Only the value PEN (1) gets the dashed line with a 1-pixel black outline; DOTS (2) and
		// every other value take the pointer branch.
		if (com.getPropertyAsInt(ComponentProperty.TIPO_PLOTAGEM) == PEN) {
			pen = serie.getLinePen();
			pen.setWidth(com
					.getPropertyAsInt(ComponentProperty.LINHA_ESPESSURA));
			pen.setStyle(DashStyle.DASHDOT);

			pen = serie.getOutLine();
			pen.setWidth(1);
			pen.setColor(Color.BLACK);
			pen.setVisible(true);
		} else {
			pont = serie.getPointer();
			pont.setInflateMargins(true);
			pont.setStyle(PointerStyle.RECTANGLE);
			pont.setVisible(true);
			pont.setInflateMargins(true);
		}
		setSeriesProperties((Series) serie);
	}

	/**
	 * DEGRAU turns on stair-step drawing of the area before the shared settings.
	 */
	public void setSeriesProperties(final Area serie) {
		serie.setStairs(com
				.getPropertyAsBool(ComponentProperty.DEGRAU));
		setSeriesProperties((Series) serie);
	}

	public void fillChart(final Area serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}

	/**
	 * Adds one point per row; on the SQL path the JDBC type of the X and Y columns decides which
	 * add overload is used, and unsupported combinations raise a WFRException naming the series
	 * and chart.
	 */
	public void plotChart(final Series serie) throws Exception {

		ResultSet rset = null;
		String labelField;
		String valueField;
		String valueYField;
		int tipoOrigem;

		tipoOrigem = com.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS);

		switch (tipoOrigem) {

		case 1:
			rset = getResultset();
			labelField = com.getProperty(ComponentProperty.CAMPO_ETIQUETA)
					.trim();
			valueField = com.getProperty(ComponentProperty.CAMPO_VALOR)
					.trim();
			valueYField = com.getProperty(ComponentProperty.CAMPO_VALOR_Y)
					.trim();
			// Se label não foi informado, o gráfico será plotado sem labels.

			boolean labeled = (labelField.length() > 0);
			// A blank CAMPO_ETIQUETA (after trimming) means points are added without labels.
			setMarks(serie);

			while (rset.next()) {
				// Column types are read from the result set metadata on every row; a blank field
				// name yields false for all of these checks.
				boolean valueXisDate = isDate(rset, valueField);
				boolean valueXisNumeric = isNumeric(rset, valueField);
				boolean valueYisDate = isDate(rset, valueYField);
				boolean valueYisNumeric = isNumeric(rset, valueYField);
				boolean valueYisString = isString(rset, valueYField);

				String chartDescription = "";
				// The chart's description, or its name when the description is blank, is only used
				// in the error messages below.
				chartDescription = htmlChart.getDescription();
				if ((chartDescription == null)
						|| (chartDescription.trim().length() == 0)) {
					chartDescription = htmlChart.getName();
				}

				String label;
				if (labeled && (rset.getString(labelField) != null)) {
					label = rset.getString(labelField);
				} else {
					label = "";
				}
				// DISPOSICAO 1 plots only the Y column in row order, ignoring X; for bars the same
				// value 1 also selects SIDEALL in setSeriesProperties(Bar).
				if (com.getPropertyAsInt(ComponentProperty.DISPOSICAO) == 1) {
					if (labeled) {
						serie.add(rset.getDouble(valueYField), label);
					} else {
						serie.add(rset.getDouble(valueYField));
					}
				} else {
					// Date X accepts a date Y (both converted from timestamps) or a numeric Y;
					// e.g. X 2020-01-01 00:00 and Y 5.0 add a DateTime point with value 5.0 and
					// the label if one is configured.
					if (valueXisDate) {
						if (valueYisDate) {
							serie.add(
									new DateTime(rset.getTimestamp(valueField)
											.getTime()),
									new DateTime(rset
											.getTimestamp(valueYField)
											.getTime()));
						} else if (valueYisNumeric) {
							if (labeled) {
								serie.add(
										new DateTime(rset.getTimestamp(
												valueField).getTime()),
										rset.getDouble(valueYField), label);
							} else {
								serie.add(new DateTime(rset.getTimestamp(
										valueField).getTime()),
										rset.getDouble(valueYField));
							}
						} else {
							String textEixoY = getResources().getString(
									ExceptionMessage.ERROR_TEXT_X_Y_AXIS);
							throw new WFRException(
									ExceptionMessage.ERROR_CHART_ERROR_MESSAGE,
									serie.getDescription(), chartDescription,
									textEixoY);
						}

					} else if (valueXisNumeric) {
						// Numeric X accepts a string Y, added as the point's text, or a numeric Y;
						// any other Y type raises the date/time message.
						if (valueYisString) {
							serie.add(rset.getDouble(valueField),
									rset.getString(valueYField));
						} else if (valueYisNumeric) {
							if (labeled) {
								serie.add(rset.getDouble(valueField),
										rset.getDouble(valueYField), label);
							} else {
								serie.add(rset.getDouble(valueField),
										rset.getDouble(valueYField));
							}
						} else {
							String textEixoY = getResources().getString(
									ExceptionMessage.ERROR_DATE_TIME_Y_AXIS);
							throw new WFRException(
									ExceptionMessage.ERROR_CHART_ERROR_MESSAGE,
									serie.getDescription(), chartDescription,
									textEixoY);
						}
					} else {
						// An X column that is neither numeric nor temporal cannot be plotted and
						// raises the text-axis message.
						String textEixoY = getResources()
								.getString(
										ExceptionMessage.ERROR_TEXT_X_AXIS_EXIST_Y_AXIS);
						throw new WFRException(
								ExceptionMessage.ERROR_CHART_ERROR_MESSAGE,
								serie.getDescription(), chartDescription,
								textEixoY);
					}
				}
			}
			break;
		// Rule-backed data uses only the value and label columns; X is taken from CAMPO_VALOR and
		// the row's label from CAMPO_ETIQUETA, and CAMPO_VALOR_Y is read but not used.
		case 2:
			rset = getSeriesResultSet(RESULTSET, null);
			labelField = com.getProperty(ComponentProperty.CAMPO_ETIQUETA);
			valueField = com.getProperty(ComponentProperty.CAMPO_VALOR);
			valueYField = com.getProperty(ComponentProperty.CAMPO_VALOR_Y);
			setMarks(serie);

			// A null result set from getSeriesResultSet adds no points.
			while (rset != null && rset.next()) {
				serie.add(rset.getDouble(valueField),
						rset.getString(labelField));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * TIPO_GRAFICO 1 to 9 selects the series class, each built on the given chart's inner chart
	 * object; any other value adds nothing, and a non-numeric value throws NumberFormatException.
	 */
	public void designSerie(final TChart chart) throws Exception {
		int tipoGrafico = Integer.parseInt(com
				.getProperty(ComponentProperty.TIPO_GRAFICO));

		switch (tipoGrafico) {
		case 1:
			Line line = new Line(chart.getChart());
			fillChart(line);
			break;
		case 2:
			Bar bar = new Bar(chart.getChart());
			fillChart(bar);
			break;
		case 3:
			Pie pie = new Pie(chart.getChart());
			fillChart(pie);
			break;
		case 4:
			Area area = new Area(chart.getChart());
			fillChart(area);
			break;

		case 5:
			HorizLine horizLine = new HorizLine(chart.getChart());
			fillChart(horizLine);
			break;
		case 6:
			HorizBar horizBar = new HorizBar(chart.getChart());
			fillChart(horizBar);
			break;
		case 7:
			HorizArea horizArea = new HorizArea(chart.getChart());
			fillChart(horizArea);
			break;
		case 8:
			Gantt gantt = new Gantt(chart.getChart());
			fillChart(gantt);
			break;
		case 9:
			FastLine fastLine = new FastLine(chart.getChart());
			fillChart(fastLine);
			break;
		default:
			break;
		}
	}

	/**
	 * DISTANCIA_MAIOR_FATIA is the explode distance applied to the biggest slice and CIRCULAR
	 * forces a round pie.
	 */
	public void setSeriesProperties(final Pie serie) {
		serie.setExplodeBiggest(com
				.getPropertyAsInt(ComponentProperty.DISTANCIA_MAIOR_FATIA));
		serie.setCircled(com
				.getPropertyAsBool(ComponentProperty.CIRCULAR));

		setSeriesProperties((Series) serie);
	}

	/**
	 * Unlike the other overloads, plotting runs first, so the marks visibility ends up from
	 * VISIVEL rather than from MOSTRAR_MARCAS set in setMarks.
	 */
	public void fillChart(final Pie serie) throws Exception {

		plotChart(serie);
		setSeriesProperties(serie);

	}

	public void fillChart(final Line serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}

	public void fillChart(final Gantt serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}

	public void setPermission(final WFRAccessPermission perm) {
		this.perm = perm;
	}

	/**
	 * Fallback for series types with no dedicated overload; only the shared settings are applied.
	 */
	public void fillChart(final Series serie) throws Exception {
		setSeriesProperties(serie);
		plotChart(serie);
	}

	/**
	 * Resolves the parameters in the SQL property from the current record and the request, then
	 * runs the statement on this data object's connection.
	 */
	public ResultSet getResultset() throws Exception {
		PreparedSQL statement;

		statement = data.parseParams(
				com.getProperty(ComponentProperty.SQL), rs, request);
		return data.connection().getResultSet(statement);
	}

	/**
	 * True only for CHAR, VARCHAR and LONGVARCHAR columns; a null result set or blank name yields
	 * false, and an unknown column name makes findColumn throw SQLException.
	 */
	private boolean isString(final ResultSet rs, final String columnName)
			throws SQLException {
		Boolean retorno = false;
		if (rs != null && columnName != null && !columnName.equals("")) {

			// Preferimos trabalhar com o número de coluna ao invés do nome para
			// evitar problemas com transformações sutis na base de dados
			int columnIndex = rs.findColumn(columnName);
			int columnType = rs.getMetaData().getColumnType(columnIndex);

			switch (columnType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				retorno = true;
			default:
				;
			}
		}
		return (retorno);
	}

	/**
	 * True for the JDBC integer, floating and decimal types, BIT included; same null and blank
	 * rules as isString.
	 */
	private boolean isNumeric(final ResultSet rs, final String columnName)
			throws SQLException {
		Boolean retorno = false;
		if (rs != null && columnName != null && !columnName.equals("")) {
			// Preferimos trabalhar com o número de coluna ao invés do nome para
			// evitar problemas com transformações sutis na base de dados
			int columnIndex = rs.findColumn(columnName);
			int columnType = rs.getMetaData().getColumnType(columnIndex);

			switch (columnType) {
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				retorno = true;
			default:
				;
			}
		}
		return (retorno);
	}

	/**
	 * True for DATE, TIME and TIMESTAMP columns; same null and blank rules as isString.
	 */
	private boolean isDate(final ResultSet rs, final String columnName)
			throws SQLException {
		Boolean retorno = false;
		if (rs != null && columnName != null && !columnName.equals("")) {

			// Preferimos trabalhar com o número de coluna ao invés do nome para
			// evitar problemas com transformações sutis na base de dados
			int columnIndex = rs.findColumn(columnName);
			int columnType = rs.getMetaData().getColumnType(columnIndex);

			switch (columnType) {
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				retorno = true;
			default:
				;
			}
		}
		return (retorno);
	}

	/**
	 * Converts a column to a chart DateTime, returning null for a null result set or blank column
	 * name.
	 */
	private DateTime getTemporalDateTime(final ResultSet rs,
			final String columnName) throws SQLException {
		DateTime estado = null;

		if (rs != null && columnName != null && !columnName.equals("")) {

			// Preferimos trabalhar com o número de coluna ao invés do nome para
			// evitar problemas com transformações sutis na base de dados
			int columnIndex = rs.findColumn(columnName);
			int columnType = rs.getMetaData().getColumnType(columnIndex);

			switch (columnType) {
			case Types.DATE:
				estado = new DateTime(rs.getDate(columnName).getTime());
			case Types.TIME:
				estado = new DateTime(rs.getTime(columnName).getTime());
			case Types.TIMESTAMP:
				estado = new DateTime(rs.getTimestamp(columnName).getTime());
				break;
			// Non-temporal columns are parsed from their string form with Date.parse, so the text
			// must be in a form that method accepts.
			default:
				Object objData = rs.getObject(columnName);
				long dataProvisoria = Date.parse(objData.toString());
				estado = new DateTime(dataProvisoria);
			}
		}
		return (estado);
	}

	/**
	 * Turns a Map result into a result set with one row per entry, key first and value second,
	 * named by CAMPO_CHAVE and CAMPO_LISTA; any other object yields null.
	 */
	protected ResultSet getResultSetFromMap(final Object obj,
			final int position) throws SQLException {
		ResultSet rs = null;
		if (obj instanceof Map) {
			List list;
			Map map = Map.class.cast(obj);
			if (map.size() == 0) {
				list = Collections.emptyList();
			} else {
				List linha;
				list = new ArrayList(map.size());
				for (Object key : map.keySet()) {
					linha = new ArrayList(2);
					linha.add(key);
					linha.add(map.get(key));
					list.add(linha);
				}
				// The caller's map is emptied after copying, so it cannot be reused afterwards.
				map.clear();
			}
			rs = new CachedRowSetImpl2();
			((CachedRowSetImpl2) rs).populate2(list,
					com.getProperty(ComponentProperty.CAMPO_CHAVE),
					com.getProperty(ComponentProperty.CAMPO_LISTA));
			// Position 1 leaves the cursor on the first row; any other position leaves it where
			// populate2 put it.
			if (position == 1) {
				rs.first();
			}

		}
		return rs;
	}

	/**
	 * Runs the data-list rule and wraps a Map or List result in a row set whose columns are named
	 * by CAMPO_VALOR and CAMPO_ETIQUETA; a reserved marker string or any other type yields null.
	 */
	protected ResultSet getSeriesResultSet(final int mode,
			final Criteria conditions) throws Exception {
		ResultSet rset = null;
		Object value = executeGetDataListRule(mode, conditions);
		// a rule returning the reserved marker string produces no result set
		if (!(value instanceof String)
				|| !value.toString().equalsIgnoreCase(a.a(""))) {
			// If either column name is blank, both are overwritten on the component itself, so the
			// change persists for later reads of these properties.
			if (com.getProperty(ComponentProperty.CAMPO_VALOR).equals("")
					|| com.getProperty(ComponentProperty.CAMPO_ETIQUETA).equals("")) {
				com.setProperty(ComponentProperty.CAMPO_VALOR, a.a(""));
				com.setProperty(ComponentProperty.CAMPO_ETIQUETA, "DESCRIPTION");
			}
			// Each map entry becomes a two-item row [key, value]; e.g. {"A"=3} becomes [["A", 3]],
			// and the source map is cleared.
			if (value instanceof Map) {
				List list;
				Map map = Map.class.cast(value);
				if (map.size() == 0) {
					list = Collections.emptyList();
				} else {
					List linha;
					list = new ArrayList(map.size());
					for (Object key : map.keySet()) {
						linha = new ArrayList(2);
						linha.add(key);
						linha.add(map.get(key));
						list.add(linha);
					}
					map.clear();
				}
				value = list;
			}
			// List rows are loaded positionally: first item under CAMPO_VALOR, second under
			// CAMPO_ETIQUETA.
			if (value instanceof List) {
				rset = new CachedRowSetImpl2();
				((CachedRowSetImpl2) rset).populate2((List) value,
						com.getProperty(ComponentProperty.CAMPO_VALOR),
						com.getProperty(ComponentProperty.CAMPO_ETIQUETA));
				// The cursor is put before the first row so the callers' while(next()) loops read
				// every row.
				rset.beforeFirst();
			}
		}
		return rset;
	}

	/**
	 * Adds one bar per SQL row, indexed 0, 1, 2 in row order, then links each bar to the bar whose
	 * task id matches its next-task column.
	 */
	public void plotChart(final Gantt gantt) throws Exception {

		ResultSet rset = null;
		rset = getResultset();
		String label = com
				.getProperty(ComponentProperty.CAMPO_ETIQUETA);
		String startDateField = com
				.getProperty(ComponentProperty.CAMPO_DATA_INICIO);
		String stopDateField = com
				.getProperty(ComponentProperty.CAMPO_DATA_FIM);
		String nextTaskField = com
				.getProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA);
		String taskField = com
				.getProperty(ComponentProperty.CAMPO_TAREFA);
		setMarks(gantt);
		int count = 0;
		Date startDate;
		Date stopDate;
		DateTime d1;
		DateTime d2;
		ArrayList proximaTarefaList = new ArrayList();
		int proximaTarefa;

		// Maps each row's task id to its bar index; a duplicate task id keeps the index of the
		// last row that used it.
		HashMap taskHash = new HashMap();
		while (rset.next()) {
			startDate = rset.getDate(startDateField);
			stopDate = rset.getDate(stopDateField);
			d1 = new DateTime(startDate.getTime());
			d2 = new DateTime(stopDate.getTime());
			gantt.add(d1, d2, count, rset.getString(label));
			// Every row needs non-null start and stop dates, since getTime is called on them
			// directly.
			taskHash.put(rset.getInt(taskField), count);
			proximaTarefa = rset.getInt(nextTaskField);
			proximaTarefaList.add(proximaTarefa);
			count++;
		}

		// For each bar i, the next-task id is looked up in taskHash; e.g. ids 10 and 20 with row 0
		// pointing to 20 give nextTasks[0] = 1.
		ValueList listaDeConexoes = gantt.getNextTasks();
		Object hashValue = null;
		for (int i = 0; i < proximaTarefaList.size(); i++) {
			hashValue = taskHash.get(proximaTarefaList.get(i));
			if (hashValue != null) {
				Integer tarefa = (Integer) hashValue;
				listaDeConexoes.setValue(i, tarefa.intValue());
			} else {
				// A next-task id with no matching task (including 0 from a SQL NULL via getInt)
				// stores -1, which draws no connection.
				listaDeConexoes.setValue(i, -1.0);
			}
		}
		// Connection lines are made visible and take the bar line pen's settings.
		gantt.getConnectingPen().setVisible(true);
		gantt.getConnectingPen().assign(gantt.getLinePen());
		gantt.getConnectingPen().setUsesVisible(true);
	}

	/**
	 * MOSTRAR_MARCAS controls marks visibility and CONTEUDO_MARCAS, 1 to 10, picks the mark text;
	 * any other value shows the value.
	 */
	public void setMarks(final Series serie) {
		serie.getMarks().setVisible(
				com.getPropertyAsBool(ComponentProperty.MOSTRAR_MARCAS));

		switch (com
				.getPropertyAsInt(ComponentProperty.CONTEUDO_MARCAS)) {
		case LABEL:
			serie.getMarks().setStyle(MarksStyle.LABEL);
			break;
		case LABELPERCENT:
			serie.getMarks().setStyle(MarksStyle.LABELPERCENT);
			break;
		case LABELPERCENTTOTAL:
			serie.getMarks().setStyle(MarksStyle.LABELPERCENTTOTAL);
			break;
		case LABELVALUE:
			serie.getMarks().setStyle(MarksStyle.LABELVALUE);
			break;
		case LEGEND:
			serie.getMarks().setStyle(MarksStyle.LEGEND);
			break;
		case PERCENT:
			serie.getMarks().setStyle(MarksStyle.PERCENT);
			break;
		case PERCENTTOTAL:
			serie.getMarks().setStyle(MarksStyle.PERCENTTOTAL);
			break;
		case VALUE:
			serie.getMarks().setStyle(MarksStyle.VALUE);
			break;
		case XVALUE:
			serie.getMarks().setStyle(MarksStyle.XVALUE);
			break;
		case XY:
			serie.getMarks().setStyle(MarksStyle.XY);
			break;
		default:
			serie.getMarks().setStyle(MarksStyle.VALUE);
		}

	}

	/**
	 * DISPOSICAO 1, 2 and 3 select side-all, stacked and self-stacked bars; SIDE (4) and every
	 * other value give side-by-side bars.
	 */
	public void setSeriesProperties(final Bar serie) {
		switch (com.getPropertyAsInt(ComponentProperty.DISPOSICAO)) {
		case SIDEALL:
			serie.setMultiBar(MultiBars.SIDEALL);
			break;
		case STACKED:
			serie.setMultiBar(MultiBars.STACKED);
			break;
		case SELFSTACK:
			serie.setMultiBar(MultiBars.SELFSTACK);
			break;
		default:
			serie.setMultiBar(MultiBars.SIDE);
			break;
		}

		setSeriesProperties((Series) serie);
	}

	/**
	 * RESULTSET is the mode passed to the data-list rule; PEN and DOTS are TIPO_PLOTAGEM values.
	 */
	public static final int RESULTSET = 1;
	public static final int PEN = 1;
	public static final int DOTS = 2;
	// MultiBar
	public static final int SIDE = 4;
	/**
	 * DISPOSICAO values read in setSeriesProperties(Bar); FLOW is not read in this class.
	 */
	public static final int SIDEALL = 1;
	public static final int STACKED = 2;
	public static final int SELFSTACK = 3;
	public static final int FLOW = 2;

	public static final int LABEL = 1;
	public static final int LABELPERCENT = 2;
	public static final int LABELPERCENTTOTAL = 3;
	public static final int LABELVALUE = 4;
	public static final int LEGEND = 5;
	public static final int PERCENT = 6;
	public static final int PERCENTTOTAL = 7;
	public static final int VALUE = 8;
	public static final int XVALUE = 9;
	public static final int XY = 10;

}
