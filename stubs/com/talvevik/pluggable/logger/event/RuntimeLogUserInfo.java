// Stand-in for the Spartan pluggable logger framework, which can't be had: the user an event is for.
package com.talvevik.pluggable.logger.event;

public interface RuntimeLogUserInfo {
	String getCustomerId();

	String getUserId();

	String getUserIPAddress();

	int getUserPortNumber();

	double getLatitude();

	double getLongitude();
}
