/*
 * Public-field holder grouping the SQL or procedure name, field and value lists, an output-check
 * flag and a form for one update.
 */
package wfr.database;

import java.util.List;

import wfr.com.WFRForm;

public class CachedUpdate {
	public List fieldsIN;
	public List valuesIN;
	public String SQL;
	public List fields;
	public List values;
	public String procedure;
	public boolean checkoutput;
	public WFRForm form;
	public List coms;
}
