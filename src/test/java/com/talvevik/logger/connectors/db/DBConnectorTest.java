/*
 * Runs DBConnector against a named in-memory H2 database. The first test starts the whole logger
 * with DBConnector as its only enabled connector, sends alarm events through log.out.println and
 * polls the table from its own connection. Its pauses and time limits are set against the batch
 * size of two and the five-second thread timeout in dbProperties. The second test builds the
 * connector on its own and checks only how preparation fails.
 */
package com.talvevik.logger.connectors.db;

import com.talvevik.pluggable.logger.api.LogManager;
import com.talvevik.pluggable.logger.api.LogManagerFactory;
import com.talvevik.pluggable.logger.config.model.Connector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talvevik.logger.LoggerFixture.ALARM_ID;
import static com.talvevik.logger.LoggerFixture.header;
import static com.talvevik.logger.LoggerFixture.writeConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DBConnectorTest {

	private static Map<String, String> dbProperties(String database, String poolSize) {
		Map<String, String> properties = new HashMap<>();
		properties.put("driver.name", "org.h2.Driver");
		properties.put("database.url", url(database));
		properties.put("user.name", "sa");
		properties.put("password", "");
		properties.put("table.name", "art_log_events_t");
		properties.put("thread.pool.size", poolSize);
		properties.put("batch.size", "2");
		properties.put("thread.timeout", "5");
		return properties;
	}

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open, so
	 * the connector and the test reach the same table; INIT runs the classpath script each time a
	 * connection opens.
	 */
	private static String url(String database) {
		return "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:art_log_events_t.sql'";
	}

	/**
	 * Re-reads the whole table every 50 ms, clearing the list first, until at least count rows
	 * come back or millis pass. It then asserts the exact count, so extra rows fail as well as
	 * missing ones. Ordering by message sorts Closed, Expired and Invalid ahead of Pending,
	 * whatever order they were inserted in.
	 */
	private static List<String> awaitRows(Connection db, int count, long millis) throws Exception {
		List<String> rows = new ArrayList<>();
		for (long end = System.currentTimeMillis() + millis; rows.size() < count
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			rows.clear();
			try (ResultSet rs = db.createStatement().executeQuery("select alarmId, multiTenantId, userId, sessionId,"
					+ " requestId, message, exception, severity from art_log_events_t order by message")) {
				while (rs.next()) {
					rows.add(String.join("|", rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
							rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8)));
				}
			}
		}
		assertEquals(count, rows.size(), "rows after " + millis + " ms");
		return rows;
	}

	/**
	 * The alarm pattern "Rejected by {0}: {1}" is formatted with the exception, whose string is
	 * "java.lang.ArithmeticException: / by zero", and with the reason. The exception column holds
	 * only the exception message, and severity 4 comes from the alarm.
	 */
	private static String row(String customer, String reason) {
		return String.join("|", ALARM_ID, customer, "user-" + customer, "SESSION-" + customer, "REQUEST-" + customer,
				"Rejected by java.lang.ArithmeticException: / by zero: " + reason, "/ by zero", "4");
	}

	@Test
	void alarmEventsReachTheTableByTimeoutByFullBatchAndAtShutdown(@TempDir Path dir) throws Exception {
		LogManager log = LogManagerFactory.getInstance(LogManagerFactory.createMultiLogManager(
				writeConfig(dir, 0, DBConnector.class.getName(), dbProperties("events", "1"))));
		ArithmeticException e = new ArithmeticException("/ by zero");
		try (Connection db = DriverManager.getConnection(url("events"), "sa", "")) {
			// One event leaves the batch of two part full: only the 5 s timeout flushes it.
			log.out.println(ALARM_ID, header("CUSTOMER1"), e, "com.a.b.Class2", "Method2",
					new Object[] { e, "Closed session" });
			awaitRows(db, 1, 10000);
			// Lets the worker go back to waiting, then fills a batch, which is flushed before the
			// next timeout.
			Thread.sleep(200);
			log.out.println(ALARM_ID, header("CUSTOMER1"), e, "com.a.b.Class2", "Method2",
					new Object[] { e, "Invalid session" });
			log.out.println(ALARM_ID, header("CUSTOMER2"), e, "com.a.b.Class2", "Method2",
					new Object[] { e, "Expired session" });
			// The 2500 ms limit is below the 5 s timeout, so these rows can only appear through
			// the full batch.
			assertEquals(List.of(row("CUSTOMER1", "Closed session"), row("CUSTOMER2", "Expired session"),
					row("CUSTOMER1", "Invalid session")), awaitRows(db, 3, 2500));
			// A part-full batch left at shutdown is flushed well before its timeout, and the workers
			// end.
			log.out.println(ALARM_ID, header("CUSTOMER2"), e, "com.a.b.Class2", "Method2",
					new Object[] { e, "Pending session" });
			Thread.sleep(200);
			log.out.shutdown();
			// A 500 ms limit leaves no room for the timeout, so the fourth row must come from the
			// shutdown flush.
			assertTrue(awaitRows(db, 4, 500).contains(row("CUSTOMER2", "Pending session")));
			// Only live threads are listed, so this fails if any worker is still running once the
			// rows are in.
			assertTrue(Thread.getAllStackTraces().keySet().stream()
					.noneMatch(DataHandlerWorkerThread.class::isInstance));
		}
	}

	@Test
	void poolSizeZeroFailsPreparation() throws Exception {
		DBConnector connector = new DBConnector(
				new Connector(DBConnector.class.getName(), true, dbProperties("nopool", "0")));
		// A thread pool size of "0" must make preparation throw; shutdownConnector is still called
		// afterwards and must not throw, since any exception fails the test.
		assertThrows(DataHandlerThreadPoolInitException.class, connector::prepareConnector);
		connector.shutdownConnector();
	}
}
