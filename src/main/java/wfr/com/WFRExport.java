/*
 * Writes the rows behind a form's grid to a caller-supplied Writer in one of four layouts: an XML
 * document, delimited text, a full HTML listing page with headings and a record total, or a bare
 * HTML table. Each export method reruns the query held by the passed CachedResultSet through the
 * shared DBConnection instead of reading the passed result set. Each writes only fields whose
 * grid-show flag is set, in list order, and closes its own result set in a finally block. Cell
 * values pass through getCheckNull, which turns null, blank or unmaskable values into an empty
 * string.
 */
package wfr.com;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.List;

import unnamed.a;

import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;

public class WFRExport {
  /**
   * Connection used to rerun each export's query, set once by the constructor.
   */
  private DBConnection db;
  /**
   * Wraps the constructor's Writer; every export method prints through it.
   */
  private PrintWriter out;

  /**
   * Rows come from a fresh query built from rs's SQL and parameters, so rs must be a
   * CachedResultSet or the cast throws ClassCastException; current is not read here.
   */
  public void exportToXml(WFRForm current, ResultSet rs, List<WFRMetaData> fields) throws Exception {
    ResultSet data = null;
    try {
      data = db.getResultSet(((CachedResultSet) rs).getSQL(), ((CachedResultSet) rs).getParams());

      // The first line embeds Settings.CHARSET between two fixed fragments.
      out.println(a.a("") + Settings.CHARSET + a.a(""));
      out.println(a.a(""));
      // One element per row; each shown field becomes a child whose opening and closing parts both
      // carry the field name.
      while (data.next()) {
        out.println(a.a(""));

        for (int i = 0; i < fields.size(); i++) {
          WFRMetaData field = fields.get(i);
          if ((field.getGridShow())) {
            out.println(a.a("") + field.getField() + a.a("") + getCheckNull(field, data.getString(field.getField())) + a.a("") + field.getField()
                + a.a(""));
          }
        }

        out.println(a.a(""));
      }
      out.println(a.a(""));
    } finally {
      // Closes only the result set opened here; rs is left for the caller.
      DBConnection.close(data);
    }
  }

  /**
   * Builds all output in a StringBuilder and prints it only after the query is read, so a failure
   * while reading rows writes nothing to out.
   */
  public void exportToText(WFRForm current, ResultSet rs, List<WFRMetaData> fields) throws Exception {
    StringBuilder text = new StringBuilder();
    // primeiro marks the first shown column so a separator goes only between columns, never before
    // the first.
    boolean primeiro = true;
    for (int i = 0; i < fields.size(); i++) {
      WFRMetaData field = fields.get(i);
      if (field.getGridShow()) {
        if (!primeiro) {
          text.append(a.a(""));
        }
        primeiro = false;
        // Header cells are the translated field descriptions, each wrapped in fixed fragments.
        text.append(a.a("")).append(Functions.translate(field.getDescription(), current, current.getSystem().getApplicationResources())).append(a.a(""));
      }
    }

    ResultSet data = null;
    try {
      data = db.getResultSet(((CachedResultSet) rs).getSQL(), ((CachedResultSet) rs).getParams());
      while (data.next()) {
        primeiro = true;
        // Each record starts on a new line, so the text never ends with a newline and an empty
        // result gives just the header line.
        text.append("\n");
        for (int i = 0; i < fields.size(); i++) {
          WFRMetaData field = fields.get(i);
          if (field.getGridShow()) {
            if (!primeiro) {
              text.append(a.a(""));
            }
            primeiro = false;
            // Non-numeric values are wrapped in a text delimiter
            String textDelimiter = "";
            if (field.isNumeric() == false) {
              textDelimiter = (a.a(""));
            }
            // Doubling the delimiter inside the value escapes it: with delimiter d, the value x d
            // y is written d x d d y d; for numeric fields the delimiter is empty and the replace
            // leaves the value unchanged.
            text.append(textDelimiter).append(getCheckNull(field, data.getString(field.getField())).replace(textDelimiter, textDelimiter + textDelimiter)).append(textDelimiter);
          }
        }
      }
    } finally {
      DBConnection.close(data);
    }
    out.print(text.toString());
  }

  public WFRExport(DBConnection db, Writer out) {
    // The PrintWriter is created without automatic flushing.
    this.out = new PrintWriter(out);
    this.db = db;
  }

  /**
   * Returns the value as masked by the field's data type, or an empty string when value is null,
   * empty or only whitespace, or when any step of the masking throws; three spaces, for example,
   * give an empty string without calling the mask.
   */
  public String getCheckNull(WFRMetaData field, String value) {
    String r = "";

    try {
      if (value != null) {
        if (value.trim().length() > 0) {
          r = field.getDataField().getDataType().getMaskedValue(value);
        }
      }
    } catch (Exception e) {
      r = "";
    }
    return r;
  }

  /**
   * Writes a full page: a title from the form description, a heading block with entity name,
   * system description and a localized listing label, a header row, one row per record, and a
   * footer that prints fieldsCount and the record count with the localized total-records label.
   */
  public void exportToHtml(WFRForm current, ResultSet rs, List<WFRMetaData> fields) throws Exception {
    Resources resources = current.getSystem().getResources();
    // Sum of the shown fields' grid widths, the base for each column's percentage below.
    int width = 0;
    int fieldsCount = 0;
    for (int i = 0; i < fields.size(); i++) {
      WFRMetaData field = fields.get(i);
      if ((field.getGridShow())) {
        width = width + field.getGridWidth();
        fieldsCount++;
      }
    }

    out.println(a.a(""));
    out.println(a.a(""));
    out.println(a.a("") + current.getDescription() + a.a(""));
    out.println(a.a(""));
    out.println(a.a(""));

    String entityName = current.getSystem().getEntityName();
    // Translates only when an entity name exists; a missing name, or a null from translation,
    // becomes an empty string below, so the page never prints null.
    if (entityName != null) {
      entityName = Functions.translate(current.getSystem().getEntityName(), current, current.getSystem().getApplicationResources());
    }
    if (entityName == null) {
      entityName = "";
    }

    out.println(a.a(""));
    out.println(a.a("") + entityName + a.a(""));
    out.println(a.a("") + current.getSystem().getDescription());
    out.println(a.a("") + resources.getString(ExceptionMessage.LABEL_LISTING) + a.a(""));
    out.println(a.a("") + current.getDescription() + a.a(""));

    out.println(a.a(""));
    out.println(a.a("") + fieldsCount + a.a(""));
    out.println(a.a(""));
    for (int i = 0; i < fields.size(); i++) {
      WFRMetaData field = fields.get(i);
      if ((field.getGridShow())) {
        double tableWidth = field.getGridWidth();

        // Column width as a percentage of the total grid width
        tableWidth = (tableWidth / width) * 100;
        // Truncated to int: widths 100 and 200 give 33 and 66, so the columns can total less than
        // 100; if every shown width is 0 the division yields NaN and the cast gives 0.
        out.println(a.a("") + (int) (tableWidth) + a.a(""));
        // Descriptions are translated first and then HTML-escaped.
        out.println(Functions
            .stringToHTMLString(Functions.translate(field.getDescription(), current, current.getSystem().getApplicationResources()))
            + a.a(""));
      }
    }

    out.println(a.a(""));
    out.println(a.a("") + fieldsCount + a.a(""));

    // Counted while reading rows and printed in the footer; stays 0 when the query returns
    // nothing.
    int recordCount = 0;
    ResultSet data = null;
    try {
      data = db.getResultSet(((CachedResultSet) rs).getSQL(), ((CachedResultSet) rs).getParams());
      while (data.next()) {
        recordCount++;
        out.println(a.a(""));

        for (int i = 0; i < fields.size(); i++) {
          WFRMetaData field = fields.get(i);
          if ((field.getGridShow())) {
            out.println(a.a("") + Functions.stringToHTMLString(getCheckNull(field, data.getString(field.getField()))) + a.a(""));
          }
        }
      }

      out.println(a.a(""));
      out.println(a.a("") + fieldsCount + a.a(""));
      out.println(a.a("") + fieldsCount + a.a("") + resources.getString(ExceptionMessage.INFO_TOTAL_RECORDS)
          + a.a("") + recordCount + a.a(""));
      out.println(a.a(""));

      out.println(a.a(""));

      out.println(a.a(""));
    } finally {
      DBConnection.close(data);
    }
  }

  /**
   * Writes only a table: a header row of escaped, translated descriptions and one row per record,
   * with no page wrapper or totals.
   */
  public void exportSimpleHtml(WFRForm current, ResultSet rs, List<WFRMetaData> fields) throws Exception {
    ResultSet data = null;
    try {
      data = db.getResultSet(((CachedResultSet) rs).getSQL(), ((CachedResultSet) rs).getParams());

      out.println(a.a(""));
      for (int i = 0; i < fields.size(); i++) {
        WFRMetaData field = fields.get(i);
        if ((field.getGridShow())) {
          out.println(a.a("")
              + Functions.stringToHTMLString(Functions.translate(field.getDescription(), current, current.getSystem().getApplicationResources()))
              + a.a(""));
        }
      }
      out.println(a.a(""));
      // Row counter that is 1 for the first record, so rows 1, 3, 5 take the second style branch
      // and rows 2, 4 the first.
      int i = 0;
      while (data.next()) {
        i++;

        out.println(a.a(""));

        for (int j = 0; j < fields.size(); j++) {
          WFRMetaData field = fields.get(j);
          if ((field.getGridShow())) {
            // Alternate the cell style between even and odd rows
            if (i % 2 == 0) {
              out.println(a.a(""));
            } else {
              out.println(a.a(""));
            }
            out.println(Functions.stringToHTMLString(getCheckNull(field, data.getString(field.getField()))) + a.a(""));
          }
        }
      }
      out.println(a.a(""));
      out.println(a.a(""));
    } finally {
      DBConnection.close(data);
    }
  }

}
