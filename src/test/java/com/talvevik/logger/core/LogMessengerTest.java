/*
 * Drives the whole logger through LogManagerFactory with FileConnector and the LogMessenger
 * adapter, then waits on the files the consumer thread writes. Level calls are expected in
 * logs/app.log, each customer's alarm events in logs/<customer>/app.log, and plain println text in
 * none of them. The other tests check that queue type 2 delivers, and that a connector failing to
 * prepare ahead of the file connector does not stop it.
 */
package com.talvevik.logger.core;

import com.talvevik.logger.connectors.db.DBConnector;
import com.talvevik.logger.connectors.file.FileConnector;
import com.talvevik.pluggable.logger.api.LogManager;
import com.talvevik.pluggable.logger.api.LogManagerFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.talvevik.logger.LoggerFixture.ALARM_ID;
import static com.talvevik.logger.LoggerFixture.awaitContent;
import static com.talvevik.logger.LoggerFixture.fileProperties;
import static com.talvevik.logger.LoggerFixture.header;
import static com.talvevik.logger.LoggerFixture.writeConfig;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogMessengerTest {
	@TempDir
	Path dir;

	/**
	 * The temp directory must hold only the one logger.xml, since the factory rejects a directory
	 * without exactly one .xml file.
	 */
	private LogManager start(int queueType) throws Exception {
		Path logs = dir.resolve("logs");
		return LogManagerFactory.getInstance(LogManagerFactory.createMultiLogManager(
				writeConfig(dir, queueType, FileConnector.class.getName(), fileProperties(logs))));
	}

	@Test
	void levelMessagesAndCustomerAlarmsLandInTheirFiles() throws Exception {
		LogManager log = start(0);
		log.out.trace("This is a Trace message");
		log.out.debug("This is a Debug message");
		log.out.info("This is a Info message");
		log.out.warning("This is a Warning message");
		log.out.critical("This is a Critical message");
		log.out.fatal("This is a Fatal message");
		ArithmeticException e = new ArithmeticException("/ by zero");
		log.out.println(ALARM_ID, header("CUSTOMER1"), e, "com.a.b.Class2", "Method2",
				new Object[] { e, "Invalid session" });
		log.out.println(ALARM_ID, header("CUSTOMER2"), e, "com.a.b.Class2", "Method2",
				new Object[] { e, "Expired session" });
		log.out.println("Plain text line");

		Path logs = dir.resolve("logs");
		String customer1 = awaitContent(logs.resolve("CUSTOMER1/app.log"),
				"Rejected by java.lang.ArithmeticException: / by zero: Invalid session");
		String customer2 = awaitContent(logs.resolve("CUSTOMER2/app.log"),
				"Rejected by java.lang.ArithmeticException: / by zero: Expired session");
		// Fatal is the last level call, so once it is in, the earlier levels checked below are
		// there too, as long as events are written in call order.
		String levels = awaitContent(logs.resolve("app.log"), "This is a Fatal message");
		log.out.shutdown();

		// Both customer events carry the same exception, so its first stack frame must appear in
		// each file.
		String stackLine = e.getStackTrace()[0].toString();
		assertTrue(customer1.contains(stackLine) && customer2.contains(stackLine));
		// Each reason must appear only in its own customer's file.
		assertFalse(customer2.contains("Invalid session") || customer1.contains("Expired session"));
		for (String level : new String[] { "Trace", "Debug", "Info", "Warning", "Critical" }) {
			assertTrue(levels.contains("This is a " + level + " message"), level);
		}
		for (String content : new String[] { customer1, customer2, levels }) {
			assertFalse(content.contains("Plain text line"));
		}
	}

	@Test
	void softReferenceQueueDeliversEvents() throws Exception {
		LogManager log = start(2);
		log.out.println(ALARM_ID, header("CUSTOMER1"), null, "com.a.b.Class2", "Method2",
				new Object[] { "a soft queue", "Invalid session" });
		awaitContent(dir.resolve("logs/CUSTOMER1/app.log"), "Rejected by a soft queue: Invalid session");
		log.out.shutdown();
	}

	@Test
	void connectorThatFailsToPrepareDoesNotStopTheNextOne() throws Exception {
		String config = writeConfig(dir, 0, FileConnector.class.getName(), fileProperties(dir.resolve("logs")));
		Path xml = dir.resolve("logger.xml");
		// Inserts a DBConnector ahead of the file connector, with only a driver.name naming a
		// class meant not to load. Connectors are read in document order, so the failing one comes
		// first in the list the adapter gets.
		Files.writeString(xml, Files.readString(xml).replace("<connectors>", "<connectors><connector class=\""
				+ DBConnector.class.getName() + "\" enabled=\"true\"><property name=\"driver.name\""
				+ " value=\"com.example.MissingDriver\"/></connector>"));
		// config is the same directory, now holding the edited file.
		LogManager log = LogManagerFactory.getInstance(LogManagerFactory.createMultiLogManager(config));
		log.out.println(ALARM_ID, header("CUSTOMER1"), null, "com.a.b.Class2", "Method2",
				new Object[] { "a missing driver", "Invalid session" });
		awaitContent(dir.resolve("logs/CUSTOMER1/app.log"), "Rejected by a missing driver: Invalid session");
		log.out.shutdown();
	}
}
