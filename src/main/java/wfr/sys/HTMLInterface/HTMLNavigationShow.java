package wfr.sys.HTMLInterface;

import java.sql.ResultSet;
import java.util.List;

public interface HTMLNavigationShow {

	
	public abstract void showResultsTop() throws Exception;

	public abstract void navigateResults(String name, boolean first,
			boolean last) throws Exception;

	public abstract void showResult(ResultSet rs) throws Exception;

	public abstract boolean searchResults(List<String> slocate_1,
			List<String> slocate_2, List<String> lstData_res,
			boolean caseSensitive, boolean wholeWords) throws Exception;

	public abstract void showResultsDown() throws Exception ;

	public abstract ResultSet getNavigationResultSet() throws Exception ;
}
