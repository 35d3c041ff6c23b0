// Stand-in for the Spartan pluggable logger framework, which can't be had: an alarm of the catalogue.
package com.talvevik.pluggable.logger.alarms;

public class AppAlarm {
	private final String alarmID;
	private final String messagePattern;
	private final String boundedContextId;
	private final String domainId;
	private final int alarmContext;
	private final int severity;
	private final int appLayer;
	private final int eventAction;
	private final int alarmStatus;

	public AppAlarm(String alarmID, String messagePattern, String boundedContextId, String domainId,
			int alarmContext, int severity, int appLayer, int eventAction, int alarmStatus) {
		this.alarmID = alarmID;
		this.messagePattern = messagePattern;
		this.boundedContextId = boundedContextId;
		this.domainId = domainId;
		this.alarmContext = alarmContext;
		this.severity = severity;
		this.appLayer = appLayer;
		this.eventAction = eventAction;
		this.alarmStatus = alarmStatus;
	}

	public String getAlarmID() {
		return alarmID;
	}

	/** A java.text.MessageFormat pattern, formatted with the params of each println. */
	public String getMessagePattern() {
		return messagePattern;
	}

	public String getBoundedContextId() {
		return boundedContextId;
	}

	public String getDomainId() {
		return domainId;
	}

	public int getAlarmContext() {
		return alarmContext;
	}

	public int getSeverity() {
		return severity;
	}

	public int getAppLayer() {
		return appLayer;
	}

	public int getEventAction() {
		return eventAction;
	}

	public int getAlarmStatus() {
		return alarmStatus;
	}
}
