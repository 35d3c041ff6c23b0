package com.talvevik.logger;

import com.talvevik.pluggable.logger.api.RuntimeLogUserInfoBean;
import com.talvevik.pluggable.logger.event.RequestHeaderBean;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Writes logger configurations with one enabled connector and the alarm the tests log, and waits
 * for what the consumer thread writes.
 */
public final class LoggerFixture {
	public static final String ALARM_ID = "APSAA254904404";

	private LoggerFixture() {
	}

	/** Writes the configuration into dir and returns dir as the factory takes it. */
	public static String writeConfig(Path dir, int queueType, String connectorClass, Map<String, String> properties)
			throws Exception {
		// Names and values go into the XML unescaped, so none of them may hold a quote, a
		// less-than sign or an ampersand.
		StringBuilder xml = new StringBuilder("<logger><eventQueue type=\"" + queueType + "\" size=\"100\"/>")
				.append("<adapter class=\"com.talvevik.logger.core.LogMessenger\"/>")
				.append("<connectors><connector class=\"").append(connectorClass).append("\" enabled=\"true\">");
		properties.forEach((name, value) -> xml.append("<property name=\"").append(name).append("\" value=\"")
				.append(value).append("\"/>"));
		// With params { e, "Invalid session" } this pattern gives "Rejected by
		// java.lang.ArithmeticException: / by zero: Invalid session", the text the tests look for.
		xml.append("</connector></connectors><alarms><alarm id=\"").append(ALARM_ID)
				.append("\" message=\"Rejected by {0}: {1}\" boundedContextId=\"BC\" domainId=\"DOM\" context=\"1\"")
				.append(" severity=\"4\" appLayer=\"2\" eventAction=\"1\" alarmStatus=\"1\"/></alarms></logger>");
		// LogMessengerTest edits the configuration through this file name.
		Files.writeString(dir.resolve("logger.xml"), xml);
		return dir.toString();
	}

	/** File connector settings writing under logs: size rollover at 1 MB, keeping the last 3 zips. */
	public static Map<String, String> fileProperties(Path logs) {
		Map<String, String> properties = new HashMap<>();
		properties.put("output.path", logs.toString());
		properties.put("backup.path", logs.resolve("backup").toString());
		properties.put("file.name", "app");
		properties.put("buffer.size", "8192");
		properties.put("flush.period", "1");
		properties.put("file.rollover.policy", "1");
		properties.put("file.rollover.time", "1");
		properties.put("file.rollover.time.unit", "DAYS");
		properties.put("file.rollover.size", "1");
		properties.put("file.rollover.size.unit", "MB");
		// Backup names built from this pattern sort as text in time order, which
		// FileConnectorTest.backups relies on to list the zips oldest first.
		properties.put("backup.date.pattern", "_yyyyMMddHHmmssSSS");
		properties.put("backup.keep.last.x.files", "3");
		return properties;
	}

	/**
	 * DBConnectorTest.row expects exactly these derived ids: "user-", "SESSION-" and "REQUEST-"
	 * followed by the customer.
	 */
	public static RequestHeaderBean header(String customer) {
		return new RequestHeaderBean(new RuntimeLogUserInfoBean(customer, "user-" + customer, "127.0.0.1", 80,
				18.5, 73.8), "SESSION-" + customer, "REQUEST-" + customer);
	}

	/** Waits up to ten seconds for the file to hold the text, and returns its content. */
	public static String awaitContent(Path file, String text) throws Exception {
		// Polls every 50 ms and reads the file again on success, so the result may hold more than
		// the awaited text.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (Files.exists(file) && Files.readString(file).contains(text)) {
				return Files.readString(file);
			}
		}
		// fail always throws; returning its generic result only lets the method compile.
		return fail(file + " never held: " + text);
	}
}
