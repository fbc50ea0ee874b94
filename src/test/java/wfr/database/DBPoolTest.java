/*
 * Exercises DBPool directly against a local PostgreSQL database, plus DBMetadata.hasData on a live
 * result set. The tests rely on the pool being tied to the id in the poolProperties: getConnection
 * fills that id when none is set, and close drops the pool so that a later call builds a new one.
 * One test shows that a closed connection goes back to its pool with its session intact. The other
 * races six threads on a one-connection pool to show that only one pool is created.
 */
package wfr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * Tests without DBConnection (its edition check refuses every connection):
 * the pool DBConnection.beginWork draws from, and DBMetadata.hasData over a real result set.
 */
public class DBPoolTest {

  /**
   * Properties for the test database; only the password varies between callers.
   */
  private static DBConnection.DBConnectionProperties props(String password) {
    DBConnection.DBConnectionProperties cp = new DBConnection.DBConnectionProperties();
    cp.url = "jdbc:postgresql://localhost:5432/wfr";
    cp.user = "wfr";
    cp.password = password;
    return cp;
  }

  @Test
  public void pooledConnectionsShareOneSessionUntilThePoolIsClosed() throws Exception {
    DBConnection.DBConnectionProperties cp = props("wfr");
    Connection c1 = DBPool.getConnection(cp, cp.poolProperties);
    // getConnection is expected to assign the pool id when none was set.
    assertNotNull(cp.poolProperties.id);
    try {
      // A temp table lives only in its database session, so seeing it again later proves that the
      // session was reused.
      c1.createStatement().execute("create temp table pool_t (id int, name varchar(20))");
      PreparedStatement ins = c1.prepareStatement("insert into pool_t values (?, ?)");
      for (int i = 1; i <= 3; i++) {
        ins.setInt(1, i);
        ins.setString(2, "row" + i);
        ins.executeUpdate();
      }
      c1.close(); // back to the pool

      // the pool hands the same session back: its temp table and rows are there
      Connection c2 = DBPool.getConnection(cp, cp.poolProperties);
      ResultSet rs = c2.createStatement().executeQuery("select id, name from pool_t order by id");
      // Before the first next the cursor is on no row, so hasData is false.
      assertFalse(DBMetadata.hasData(rs));
      assertTrue(rs.next());
      // On a row it is true.
      assertTrue(DBMetadata.hasData(rs));
      assertEquals("row1", rs.getString(2));
      int rows = 1;
      while (rs.next())
        rows++;
      assertEquals(3, rows);
      // After next has returned false the cursor is past the end, so hasData is false again.
      assertFalse(DBMetadata.hasData(rs));
      c2.close();
    } finally {
      // This runs even when an assertion fails, so the next part always starts without this pool.
      DBPool.close(cp.poolProperties);
    }

    // a closed pool is dropped: the next call opens a new pool with a new session
    Connection c3 = DBPool.getConnection(cp, cp.poolProperties);
    try {
      // The new session has no pool_t, so this query must throw.
      c3.createStatement().executeQuery("select * from pool_t");
      fail("temp table of the closed pool's session still seen");
    } catch (SQLException expected) {
    } finally {
      c3.close();
      DBPool.close(cp.poolProperties);
    }

    // A wrong password is expected to fail when the connection is opened.
    DBConnection.DBConnectionProperties bad = props("not-the-password");
    try {
      DBPool.getConnection(bad, bad.poolProperties).close();
      fail("wrong password accepted");
    } catch (SQLException expected) {
    } finally {
      // The pool for the bad properties is closed too, whatever getConnection left behind.
      DBPool.close(bad.poolProperties);
    }
  }

  @Test
  public void threadsAskingForOneNewPoolAtOnceShareOnePool() throws Exception {
    // a pool of one connection: a second connection held at the same time means a second pool
    for (int round = 0; round < 30; round++) {
      // Thirty rounds raise the chance that a race in pool creation shows up at least once.
      DBConnection.DBConnectionProperties cp = props("wfr");
      // A new id each round makes every round create its pool from scratch.
      cp.poolProperties.id = "race" + round;
      cp.poolProperties.maxActive = 1;
      // A 100 ms wait limit makes the losing threads time out quickly; their exception is
      // swallowed, so they simply add nothing.
      cp.poolProperties.maxWait = 100;
      // The latch releases all six threads together to make them collide.
      CountDownLatch start = new CountDownLatch(1);
      List<Connection> held = new ArrayList<Connection>();
      List<Thread> threads = new ArrayList<Thread>();
      for (int t = 0; t < 6; t++) {
        Thread thread = new Thread(() -> {
          try {
            start.await();
            Connection c = DBPool.getConnection(cp, cp.poolProperties);
            // held is shared by the threads, so adding to it is synchronized.
            synchronized (held) {
              held.add(c);
            }
          } catch (Exception timedOut) {
          }
        });
        thread.start();
        threads.add(thread);
      }
      start.countDown();
      // Joining every thread before reading held makes all of their adds visible.
      for (Thread thread : threads)
        thread.join();
      for (Connection c : held)
        c.close();
      DBPool.close(cp.poolProperties);
      // Exactly one holder per round: the winner keeps the single connection until after the
      // joins, and the others time out.
      assertEquals("round " + round, 1, held.size());
    }
  }
}
