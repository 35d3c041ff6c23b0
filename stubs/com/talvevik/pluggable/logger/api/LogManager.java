// Stand-in for the Spartan pluggable logger framework, which can't be had: one logger made from a configuration.
package com.talvevik.pluggable.logger.api;

import com.talvevik.pluggable.logger.alarms.AppAlarm;

import java.util.Map;

public class LogManager {
	public final LogPrinter out;
	private final Map<String, AppAlarm> alarms;

	LogManager(PluggableLogConnectorAdapter adapter, Map<String, AppAlarm> alarms) {
		this.alarms = alarms;
		this.out = new LogPrinter(adapter, this);
	}

	public AppAlarm getAlarm(String alarmId) {
		return alarms.get(alarmId);
	}
}
