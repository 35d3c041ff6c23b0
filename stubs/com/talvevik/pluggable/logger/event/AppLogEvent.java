// Stand-in for the Spartan pluggable logger framework, which can't be had: one log event.
package com.talvevik.pluggable.logger.event;

import com.talvevik.pluggable.logger.alarms.AppAlarm;

import java.sql.Timestamp;

public class AppLogEvent {
	private final Timestamp eventDate = new Timestamp(System.currentTimeMillis());
	private final AppAlarm appAlarm;
	private final RuntimeLogUserInfo userInfo;
	private final String sessionId;
	private final String requestId;
	private final String className;
	private final String methodName;
	private final String formattedMessage;
	private final Throwable throwable;

	public AppLogEvent(AppAlarm appAlarm, RuntimeLogUserInfo userInfo, String sessionId, String requestId,
			String className, String methodName, String formattedMessage, Throwable throwable) {
		this.appAlarm = appAlarm;
		this.userInfo = userInfo;
		this.sessionId = sessionId;
		this.requestId = requestId;
		this.className = className;
		this.methodName = methodName;
		this.formattedMessage = formattedMessage;
		this.throwable = throwable;
	}

	public AppAlarm getAppAlarm() {
		return appAlarm;
	}

	public RuntimeLogUserInfo getUserInfo() {
		return userInfo;
	}

	public Timestamp getEventDate() {
		return eventDate;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getFormattedMessage() {
		return formattedMessage;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public int getEventSeverity() {
		return appAlarm.getSeverity();
	}

	/**
	 * The line a log file gets: event time, severity, alarm id, customer, user, session, request,
	 * class, method and message.
	 */
	public String createEvent() {
		return String.join(" | ", String.valueOf(eventDate), String.valueOf(getEventSeverity()),
				appAlarm.getAlarmID(), userInfo.getCustomerId(), userInfo.getUserId(), sessionId, requestId,
				className, methodName, formattedMessage);
	}
}
