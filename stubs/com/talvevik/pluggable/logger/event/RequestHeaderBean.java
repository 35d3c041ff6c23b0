// Stand-in for the Spartan pluggable logger framework, which can't be had: the request an alarm comes from.
package com.talvevik.pluggable.logger.event;

public class RequestHeaderBean {
	private final RuntimeLogUserInfo userInfo;
	private final String sessionId;
	private final String requestId;

	public RequestHeaderBean(RuntimeLogUserInfo userInfo, String sessionId, String requestId) {
		this.userInfo = userInfo;
		this.sessionId = sessionId;
		this.requestId = requestId;
	}

	public RuntimeLogUserInfo getUserInfo() {
		return userInfo;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getRequestId() {
		return requestId;
	}
}
