/*
 * Metadata for databases without stored-procedure support: every procedure lookup reports none and
 * returns empty immutable lists, and everything else comes from DBMetadata.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

public class DBGenericMetadata extends DBMetadata {
	
	@Override
	public boolean procedureExists(String procedureName) {
		return false;
	}

	@Override
	public List<String> procedureINFields(String procedureName) {
		return Collections.emptyList();
	}

	@Override
	public List<String> procedureOUTFields(String procedureName) {
		return Collections.emptyList();
	}

	private static final long serialVersionUID = 7851706993582350048L;
}
