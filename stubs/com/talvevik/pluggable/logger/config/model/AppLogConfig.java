// Stand-in for the Spartan pluggable logger framework, which can't be had: the logger configuration.
package com.talvevik.pluggable.logger.config.model;

import java.util.List;
import java.util.stream.Collectors;

public class AppLogConfig {
	private final LogProperties logProperties;
	private final List<Connector> connectors;

	public AppLogConfig(LogProperties logProperties, List<Connector> connectors) {
		this.logProperties = logProperties;
		this.connectors = connectors;
	}

	public LogProperties getLogProperties() {
		return logProperties;
	}

	public List<Connector> enabledConnectors() {
		return connectors.stream().filter(Connector::isEnabled).collect(Collectors.toList());
	}
}
