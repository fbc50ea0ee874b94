/*
 * Result set that keeps newly inserted rows in its page cache and can delay their database
 * inserts. cacheInsert and insertRow copy the insert row into a one-row CachedRowSetImpl2, place
 * it right after the current page and make it the current row. cacheInsert also records that row
 * in ucache, with its WFRFormData in updates. applyCachedUpdates later runs the insert SQL,
 * triggers and rules for each recorded row still in the cache; cleanCachedUpdates and deleteRow
 * drop the records. The fields rs, cache, page and con are inherited from WFRResultSet.
 */
package wfr.database;

import wfr.database.CachedRowSetImpl2;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRMetaData;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

public class CachedResultSet extends WFRResultSet {
	/**
	 * Form data for each pending row, keyed by that row's ResultSet object.
	 */
	private HashMap<Object, WFRFormData> updates = new HashMap<Object, WFRFormData>();
	private static Logger logger = Logger.getLogger(CachedResultSet.class);
	/**
	 * Rows added through cacheInsert whose database insert has not run yet, kept in insertion
	 * order, which is the order applyCachedUpdates follows.
	 */
	private List<Object> ucache = new ArrayList<Object>();
	private static final long serialVersionUID = 1L;
	/**
	 * Only stored and returned by setDoCache and doCache; nothing in this class reads it.
	 */
	private boolean docache = false;

	/**
	 * Cria um <code>ResultSet</code> cacheavel.
	 * 
	 * @throws Exception
	 * @see ResultSet
	 */
	public CachedResultSet(String SQL, List<Object> params, DBConnection con, int size, int timeout,
			int maxrows) throws Exception {
		super(SQL, params, con, size, timeout, maxrows, null);
	}

	/**
	 * Associa o form de inser&ccedil;&atilde;o ao resultset corrente e registra
	 * o SQL e os valores no log.
	 */
	public void updateSQLInsert(WFRFormData form) {
		// Replaces any form already stored for the current row; applyCachedUpdates uses it only if
		// that row is also listed in ucache.
		updates.put(rs, form);
		logger.info("SYSTEM", "", a.a("") + form.getSQL());

		for (int i = 0; i < form.getValues().size(); i++) {
			logger.info("SYSTEM", "", (i + 1) + a.a("") + form.getValues().get(i));
		}
	}

	/**
	 * Closes and removes every empty page; the index steps back after a removal so the element
	 * that shifts into slot i is not skipped, and the finally closes the page even if removal
	 * throws.
	 */
	private void checkCacheContent() {
		for (int i = 0; i < cache.size(); i++) {
			if (cache.get(i).size() <= 0) {
				ResultSet current = cache.get(i);

				try {
					cache.remove(current);
					i--;
				} finally {
					DBConnection.close(current);
				}
			}
		}
	}

	public boolean isCached() {
		return !ucache.isEmpty();
	}

	public void cleanCachedUpdates() {
		ucache.clear();
		updates.clear();
	}

	/**
	 * Returns false and leaves the position unchanged unless the copied insert row yields exactly
	 * one row.
	 */
	public boolean cacheInsert(WFRFormData form) throws SQLException {
		boolean ret = false;
		ResultSet rs2 = new InsertResultSet(this);

		if (rs2 != null) {
			CachedRowSetImpl2 crs = new CachedRowSetImpl2();

			crs.populate(rs2);

			if (crs.size() == 1) {
				// Puts the new page right after the current one: appended if the current page is
				// last, otherwise inserted at pos + 1. With 3 pages and rs at index 1, the new
				// page takes index 2 and the old index 2 moves to 3.
				int pos = cache.indexOf(rs);

				if (pos == cache.size() - 1) {
					cache.add(crs);
				} else {
					cache.add(pos + 1, crs);
				}

				// Leaves insert-row mode on the old page before rs is switched to the new one.
				rs.moveToCurrentRow();

				// Moves page forward toward the new page, bounded by the last index of the grown
				// cache.
				if (page() < cache.size() - 1) {
					page++;
				}

				rs = crs;
				rs.next();
				ret = true;

				ucache.add(rs);
				updates.put(rs, form);
				// Runs after rs is switched, so the new one-row page is kept while any empty pages
				// are closed and dropped.
				checkCacheContent();

				storeRow();
				logger.info("SYSTEM", "", a.a("") + form.getSQL());
			}
		}

		return ret;
	}

	/**
	 * Searches table for the row whose key fields equal those in pk; returns null when
	 * table.hasData reports no current data for this set.
	 */
	private ResultSet getRow(List<WFRMetaData> pk, WFRData table, String SQL, HttpServletRequest request) throws Exception {
		ResultSet result = null;

		try {
			if (table.hasData(this)) {
				Criteria criteria = new Criteria();
				boolean proceed = true;

				for (int i = 0; i < pk.size(); i++) {
					criteria.addItem(pk.get(i).getRealField(), pk.get(i), WFRData.SEARCH_TYPE_EQUAL_NUMERIC);
				}

				if (proceed) {
					result = table.search(this, SQL, criteria, "AND", true, null, 2, con, request);
				}
			}
		} catch (Exception ex) {
			throw ex;
		}

		return result;
	}

	public boolean doCache() {
		return docache;
	}

	/**
	 * For each row in ucache that is still in the cache, runs the before-insert trigger and rule,
	 * executes the form's insert SQL as a prepared statement built on this set's connection and
	 * run through db, then runs the after-insert rule. Rows already removed from the cache are
	 * skipped. Nothing is cleared here, so a second call repeats the inserts unless
	 * cleanCachedUpdates runs in between.
	 */
	public void applyCachedUpdates(DBConnection db, PrintWriter webOutPrint) throws Exception {
		Object[] rslist = ucache.toArray();

		for (int i = 0; i < rslist.length; i++) {
			if (cache.contains(rslist[i])) {
				WFRFormData form = updates.get(rslist[i]);

				form.setPrintWriter(webOutPrint);

				StringBuffer debugSQL = new StringBuffer();
				PreparedStatement stmt = null;

				form.executeTrigger("_BEFORE_INS", false);
				form.executeRule("Antes de Inserir", false);
				debugSQL.append(form.getInsertSQL());

				try {
					stmt = con.getConnection().prepareStatement(form.getInsertSQL());
					form.setParams(stmt, debugSQL);
					logger.info("SYSTEM", "", a.a(""), debugSQL.toString());
					db.execStatement(stmt);
				} finally {
					DBConnection.close(stmt);
				}

				form.executeRule("Depois de Inserir", false);
			}
		}
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		super.moveToInsertRow();
	}

	/**
	 * Insere a linha corrente no cache, se todos os campos da chave
	 * estiverem preenchidos.
	 * 
	 * @return <code>true</code> se a linha foi inserida.
	 * @throws SQLException
	 * @see ResultSet#insertRow()
	 */
	public boolean insertRow(List<WFRMetaData> pk, WFRData table, String SQL) throws SQLException {
		boolean ret = false;
		boolean proceed = true;

		// A key field that is null, or whose read throws, blocks the insert, and the method
		// returns false.
		for (int i = 0; i < pk.size(); i++) {
			try {
				if (getObject(pk.get(i).toString()) == null) {
					proceed = false;
				}
			} catch (Exception ex) {
				proceed = false;
			}
		}

		if (proceed) {
			ResultSet rs2 = new InsertResultSet(this);

			if (rs2 != null) {
				CachedRowSetImpl2 crs = new CachedRowSetImpl2();

				crs.populate(rs2);

				if (crs.size() == 1) {
					int pos = cache.indexOf(rs);

					if (pos == cache.size() - 1) {
						cache.add(crs);
					} else {
						cache.add(pos + 1, crs);
					}

					rs.moveToCurrentRow();

					// An emptied previous page is closed and removed, so page already points at
					// the new row's index; otherwise page is incremented to reach it.
					if (rs.size() == 0) {
						rs.close();
						cache.remove(rs);
					} else {
						page++;
					}

					rs = crs;
					rs.next();
					ret = true;
					checkCacheContent();
					storeRow();

					// Collects key values by field name, matched case-insensitively, and passes
					// them to ignoreInserted.
					Map<String, Object> records = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

					for (int i = 0; i < pk.size(); i++) {
						records.put(pk.get(i).getField(), rs.getString(pk.get(i).getField()));
					}

					if (records.size() > 0) {
						ignoreInserted(records);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Cria um <code>ResultSet</code> sem par&acirc;metros.
	 * 
	 * @throws Exception
	 * @see ResultSet
	 */
	public CachedResultSet(String SQL, DBConnection con, int size, int timeout, int maxrows)
			throws Exception {
		super(SQL, Collections.emptyList(), con, size, timeout, maxrows, null);
	}

	/**
	 * Recarrega os dados da linha corrente a partir da tabela.
	 * 
	 * @return <code>true</code> se a linha foi encontrada.
	 * @throws Exception
	 * @see ResultSet
	 */
	public boolean refreshRow(List<WFRMetaData> pk, WFRData table, String SQL, HttpServletRequest request) throws Exception {
		// Copies every column of the first matching row into the current row by position, so the
		// search must return columns in this set's order; returns false when no row is found.
		boolean ret = false;
		ResultSet row = getRow(pk, table, SQL, request);

		if ((row != null) && row.next()) {
			for (int i = 1; i <= row.getMetaData().getColumnCount(); i++) {
				updateObject(i, row.getObject(i));
			}

			ret = true;
		}

		return ret;
	}

	public void setDoCache(boolean doCache) {
		this.docache = doCache;
	}

	@Override
	public void deleteRow() throws SQLException {
		// Drops any pending insert for the current row before deleting it, so applyCachedUpdates
		// will not run that insert.
		ucache.remove(rs);
		updates.remove(rs);

		super.deleteRow();
	}

	/**
	 * Sets each auto-increment column of the current row to null; any exception from metadata or
	 * the update is ignored.
	 */
	public void setNullAutoincValues() {
		try {
			for (int i = 1; i <= getMetaData().getColumnCount(); i++) {
				if (getMetaData().isAutoIncrement(i)) {
					updateNull(i);
				}
			}
		} catch (Exception e) {
			;
		}
	}
}
