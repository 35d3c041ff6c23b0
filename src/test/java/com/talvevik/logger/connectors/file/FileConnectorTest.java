/*
 * Checks how FileConnector rolls its log over, zips the old content and prunes the zips. Each test
 * prepares a connector from fileProperties with a few settings changed and writes events for
 * customer CUST1, which land in logs/CUST1/app.log. It then shuts the connector down and reads
 * that file and the zips under logs/backup/CUST1. Files are read only after shutdown, so anything
 * the connector still buffers must be written out by then.
 */
package com.talvevik.logger.connectors.file;

import com.talvevik.pluggable.logger.alarms.AppAlarm;
import com.talvevik.pluggable.logger.api.RuntimeLogUserInfoBean;
import com.talvevik.pluggable.logger.config.model.Connector;
import com.talvevik.pluggable.logger.event.AppLogEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static com.talvevik.logger.LoggerFixture.fileProperties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rollover and backup rules, through FileConnector as the queue consumer creates and calls it. */
class FileConnectorTest {
	@TempDir
	Path dir;

	private Path logs() {
		return dir.resolve("logs");
	}

	private Path customerLog() {
		return logs().resolve("CUST1/app.log");
	}

	private FileConnector prepare(Map<String, String> properties) throws Exception {
		FileConnector connector = new FileConnector(
				new Connector(FileConnector.class.getName(), true, properties));
		connector.prepareConnector();
		return connector;
	}

	/**
	 * Alarm severity 2 and customer CUST1, with no throwable; the customer id picks the
	 * subdirectory the tests read.
	 */
	private static AppLogEvent event(String message) {
		return new AppLogEvent(new AppAlarm("A1", null, null, null, 0, 2, 0, 0, 0),
				new RuntimeLogUserInfoBean("CUST1", "user", "127.0.0.1", 80, 0, 0), "S", "R", "C", "M", message,
				null);
	}

	/** Writes the messages, one event each, and shuts the connector down. */
	private void write(Map<String, String> properties, String... messages) throws Exception {
		FileConnector connector = prepare(properties);
		for (String message : messages) {
			connector.writeLog(event(message));
			// Distinct times for the backup names and for pruning by last-modified time.
			Thread.sleep(20);
		}
		connector.shutdownConnector();
	}

	/** The customer's zips, oldest first, each read as "entry name:content". */
	private List<String> backups() throws Exception {
		// listFiles gives null when the backup directory was never made, which counts as no zips.
		File[] zips = logs().resolve("backup/CUST1").toFile().listFiles();
		List<String> contents = new ArrayList<>();
		if (zips == null) {
			return contents;
		}
		// File sorts by path name, so oldest first holds only while the zip names order by the
		// time stamp from backup.date.pattern.
		Arrays.sort(zips);
		for (File zip : zips) {
			try (ZipFile zipFile = new ZipFile(zip)) {
				ZipEntry entry = zipFile.entries().nextElement();
				contents.add(entry.getName() + ":" + new String(zipFile.getInputStream(entry).readAllBytes()));
			}
		}
		return contents;
	}

	private void existingLog(int bytes) throws Exception {
		Files.createDirectories(customerLog().getParent());
		Files.createDirectories(logs().resolve("backup/CUST1"));
		Files.writeString(customerLog(), "x".repeat(bytes));
	}

	@Test
	void fileAtRolloverSizeIsZippedWhenItsHandlerOpens() throws Exception {
		// 1024 * 1024 bytes is exactly the 1 MB limit, so a file that has just reached it rolls
		// over too.
		existingLog(1024 * 1024);
		write(fileProperties(logs()), "fresh event");

		assertEquals(List.of("app.log:" + "x".repeat(1024 * 1024)), backups());
		String log = Files.readString(customerLog());
		// No "xxx" proves the old content moved into the zip rather than staying in front of the
		// new event.
		assertTrue(log.contains("fresh event") && !log.contains("xxx"));
	}

	@Test
	void timeZeroRollsOverAtEachWriteAndKeepsTheLastZips() throws Exception {
		Map<String, String> properties = fileProperties(logs());
		properties.put("file.rollover.policy", "0");
		properties.put("file.rollover.time", "0");
		properties.put("file.rollover.time.unit", "HOURS");
		properties.put("backup.keep.last.x.files", "2");
		// Each write rolls the earlier content into a zip before writing. Events 1 to 3 end up
		// zipped and event 4 stays in the log. Keeping 2 prunes the oldest zip, leaving those of
		// events 2 and 3.
		write(properties, "event 1", "event 2", "event 3", "event 4");

		List<String> backups = backups();
		assertEquals(2, backups.size());
		assertTrue(backups.get(0).contains("event 2") && backups.get(1).contains("event 3"), backups.toString());
		assertTrue(Files.readString(customerLog()).contains("event 4"));
	}

	@Test
	void unknownSizeUnitSkipsRolloverButWrites() throws Exception {
		existingLog(2048);
		Map<String, String> properties = fileProperties(logs());
		// Were KB read as kilobytes, 2048 bytes would pass the 1 KB limit and roll over. The test
		// instead expects no zip and the old content still at the front.
		properties.put("file.rollover.size.unit", "KB");
		write(properties, "kept event");

		assertEquals(List.of(), backups());
		String log = Files.readString(customerLog());
		assertTrue(log.startsWith("x".repeat(2048)) && log.contains("kept event"));
	}

	@Test
	void rolloverWithAnUnusableBackupPathStillWritesEachEvent() throws Exception {
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("blocked"), "a file, not a directory");
		Map<String, String> properties = fileProperties(logs());
		// blocked is a plain file, so no backup directory can be made under it and each rollover
		// fails; both events must still reach the same log.
		properties.put("backup.path", dir.resolve("blocked/backup").toString());
		properties.put("file.rollover.policy", "0");
		properties.put("file.rollover.time", "0");
		properties.put("file.rollover.time.unit", "HOURS");
		write(properties, "event 1", "event 2");

		String log = Files.readString(customerLog());
		assertTrue(log.contains("event 1") && log.contains("event 2"), log);
	}

	@Test
	void logFileThatCannotBeOpenedIsOpenedAgainForTheNextEvent() throws Exception {
		FileConnector connector = prepare(fileProperties(logs()));
		// A plain file where the CUST1 directory goes makes opening the log fail; only the next
		// event is checked, after the file is gone.
		Files.writeString(logs().resolve("CUST1"), "a file where the customer directory goes");
		connector.writeLog(event("lost event"));
		Files.delete(logs().resolve("CUST1"));
		connector.writeLog(event("next event"));
		connector.shutdownConnector();

		assertTrue(Files.readString(customerLog()).contains("next event"));
	}
}
