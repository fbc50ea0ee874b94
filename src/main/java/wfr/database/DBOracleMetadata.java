/*
 * Metadata variant that reports no procedures and returns fixed checkSQL and concatOperator text
 * in place of the configured values, so concatValues is driven by that fixed text.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

public class DBOracleMetadata extends DBMetadata {

	private static final long serialVersionUID = 3316911867417244232L;

	@Override
	public boolean procedureExists(String name) {
		return false;
	}

	@Override
	public List<String> procedureINFields(String name) {
		return Collections.emptyList();
	}

	@Override
	public List<String> procedureOUTFields(String name) {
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
}
