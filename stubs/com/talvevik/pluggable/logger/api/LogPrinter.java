// Stand-in for the Spartan pluggable logger framework, which can't be had: the calls behind LogManager.out.
package com.talvevik.pluggable.logger.api;

import com.talvevik.pluggable.logger.alarms.AppAlarm;
import com.talvevik.pluggable.logger.event.AppLogEvent;
import com.talvevik.pluggable.logger.event.RequestHeaderBean;

import javax.annotation.PreDestroy;
import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * Turns each call into an AppLogEvent for the adapter; level calls carry no customer and an alarm
 * with only their severity.
 */
public class LogPrinter {
	private final PluggableLogConnectorAdapter adapter;
	private final LogManager manager;

	LogPrinter(PluggableLogConnectorAdapter adapter, LogManager manager) {
		this.adapter = adapter;
		this.manager = manager;
	}

	public void trace(String message) {
		level(0, message);
	}

	public void debug(String message) {
		level(1, message);
	}

	public void info(String message) {
		level(2, message);
	}

	public void warning(String message) {
		level(3, message);
	}

	public void critical(String message) {
		level(4, message);
	}

	public void fatal(String message) {
		level(5, message);
	}

	private void level(int severity, String message) {
		AppAlarm alarm = new AppAlarm(null, null, null, null, 0, severity, 0, 0, 0);
		adapter.printEvent(new AppLogEvent(alarm, new RuntimeLogUserInfoBean(null, null, null, 0, 0, 0), null, null,
				null, null, message, null));
	}

	public void println(String message) {
		adapter.printEvent(message);
	}

	public void println(String alarmId, RequestHeaderBean header, Throwable throwable, String className,
			String methodName, Object[] params) {
		AppAlarm alarm = manager.getAlarm(alarmId);
		if (alarm == null) {
			throw new IllegalArgumentException("Unknown alarm " + alarmId);
		}
		adapter.printEvent(new AppLogEvent(alarm, header.getUserInfo(), header.getSessionId(), header.getRequestId(),
				className, methodName, MessageFormat.format(alarm.getMessagePattern(), params), throwable));
	}

	/** What a container does at shutdown: calls the adapter's @PreDestroy methods. */
	public void shutdown() {
		for (Method method : adapter.getClass().getMethods()) {
			if (method.isAnnotationPresent(PreDestroy.class)) {
				try {
					method.invoke(adapter);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Shutdown of the log adapter failed", e);
				}
			}
		}
	}
}
