// Stand-in for the Spartan pluggable logger framework, which can't be had: the user an event is for.
package com.talvevik.pluggable.logger.api;

import com.talvevik.pluggable.logger.event.RuntimeLogUserInfo;

public class RuntimeLogUserInfoBean implements RuntimeLogUserInfo {
	private final String customerId;
	private final String userId;
	private final String userIPAddress;
	private final int userPortNumber;
	private final double latitude;
	private final double longitude;

	public RuntimeLogUserInfoBean(String customerId, String userId, String userIPAddress, int userPortNumber,
			double latitude, double longitude) {
		this.customerId = customerId;
		this.userId = userId;
		this.userIPAddress = userIPAddress;
		this.userPortNumber = userPortNumber;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserIPAddress() {
		return userIPAddress;
	}

	public int getUserPortNumber() {
		return userPortNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
