/*
 * Callbacks a paged listing uses to draw its rows: HTMLNavigation calls showResultsTop once, then
 * showResult for each row on the page with the cursor on that row, and then showResultsDown once
 * after the last row.
 */
package wfr.sys.HTMLInterface;

import java.sql.ResultSet;
import java.util.List;

public interface HTMLNavigationShow {

	
	public abstract void showResultsTop() throws Exception;

	public abstract void navigateResults(String key, boolean raw,
			boolean ajax) throws Exception;

	public abstract void showResult(ResultSet rs) throws Exception;

	public abstract boolean searchResults(List<String> fields,
			List<String> values, List<String> origValues,
			boolean raw, boolean ajax) throws Exception;

	public abstract void showResultsDown() throws Exception ;

	public abstract ResultSet getNavigationResultSet() throws Exception ;
}
