/*
 * Metadata that reports no stored procedures, returning false and empty immutable field lists, and
 * supplies fixed strings for the check SQL and the string concatenation operator; the rest is
 * inherited from DBMetadata.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

public class DBInterbaseMetadata extends DBMetadata {
	
	@Override
	public List<String> procedureOUTFields(String procedureName) {
		return Collections.emptyList();
	}

	@Override
	public boolean procedureExists(String procedureName) {
		return false;
	}

	@Override
	public List<String> procedureINFields(String procedureName) {
		return Collections.emptyList();
	}

	@Override
	public String checkSQL() {
		return a.a("");
	}

	@Override
	public String concatOperator() {
		return a.a("");
	}

	private static final long serialVersionUID = 1869093060767097996L;
}
