// Stand-in for the Spartan pluggable logger framework, which can't be had: the adapter the host loads.
package com.talvevik.pluggable.logger.api;

import com.talvevik.pluggable.logger.config.model.AppLogConfig;
import com.talvevik.pluggable.logger.event.AppLogEvent;

import java.io.Serializable;

/**
 * Base of the configured adapter class; the host hands it the configuration before it calls
 * initialize().
 */
public abstract class PluggableLogConnectorAdapter implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient AppLogConfig appLogConfig;

	public AppLogConfig getAppLogConfig() {
		return appLogConfig;
	}

	void setAppLogConfig(AppLogConfig appLogConfig) {
		this.appLogConfig = appLogConfig;
	}

	public abstract boolean initialize() throws SpartanLoggerException;

	public abstract void printEvent(String message);

	public abstract void printEvent(AppLogEvent event);
}
