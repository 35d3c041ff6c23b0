// Stand-in for the Spartan pluggable logger framework, which can't be had: the event queue settings.
package com.talvevik.pluggable.logger.config.model;

public class LogProperties {
	private final int eventQueueType;
	private final int eventQueueSize;

	public LogProperties(int eventQueueType, int eventQueueSize) {
		this.eventQueueType = eventQueueType;
		this.eventQueueSize = eventQueueSize;
	}

	public int getEventQueueType() {
		return eventQueueType;
	}

	public int getEventQueueSize() {
		return eventQueueSize;
	}
}
