/*
 * Keeps one static map from pool id to DataSource so calls with the same id share a pool. On the
 * first use of an id, a named data source from DBConnection.getDataSource is preferred; otherwise
 * a BasicDataSource is built from the connection and pool properties. Map access is synchronized
 * on the map, and close removes the id.
 */
package wfr.database;

import java.sql.Connection;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class DBPool {

	private static final HashMap<String, DataSource> dataSources = new HashMap<String, DataSource>();

	public static Connection getConnection(DBConnection.DBConnectionProperties cp, DBPoolProperties pp) throws Exception {
		// A missing id is built from url, user and password and written back into pp, so a later
		// close(pp) finds the same entry.
		if (pp.id == null)
			pp.id = cp.url.concat(cp.user).concat(cp.password);
		DataSource ds = null;
		synchronized (dataSources) {
		// A cached pool is returned for a known id even when the other pool properties differ from
		// those it was built with.
		if (dataSources.containsKey(pp.id))
			ds = dataSources.get(pp.id);
		else {
			// se tiver "dataSource" descrito, valer esse valor
			if (cp.dataSource != null && cp.dataSource.length() > 0) {
				ds = DBConnection.getDataSource(cp.dataSource);
			}
			if (ds == null) {
				BasicDataSource bd = new BasicDataSource();
				bd.setUsername(cp.user);
				bd.setPassword(cp.password);
				bd.setUrl(cp.url);

				bd.setInitialSize(pp.initialSize);
				bd.setMinIdle(pp.minIdle);
				bd.setMaxActive(pp.maxActive);
				bd.setMaxWait(pp.maxWait);
				bd.setMaxIdle(pp.maxIdle);
				ds = bd;
			}
			dataSources.put(pp.id, ds);
		}
		}
		return ds.getConnection();
	}

	public static class DBPoolProperties implements Cloneable {

		public String id = null;
		public int initialSize = -1;
		public int minIdle = 20;
		public int maxIdle = -1;
		public int maxActive = -1;
		public int maxWait = -1;

		public DBPoolProperties() {
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	public static void close(DBPoolProperties pp) {
		close(pp.id);
	}

	public static void close(String id) {
		// fecha o pool e remove a referencia do HashMap.
		synchronized (dataSources) {
		// Only a BasicDataSource is closed; any other entry is just removed. Exceptions from close
		// are swallowed, and finally removes the id either way.
		try {
			DataSource ds = dataSources.get(id);
			if (ds instanceof BasicDataSource) {
				if (ds != null)
					((BasicDataSource) ds).close();
			}
		} catch (Exception e) {
		} finally {
			dataSources.remove(id);
		}
		}
	}
}
