// Stand-in for the Spartan pluggable logger framework, which can't be had: one configured connector.
package com.talvevik.pluggable.logger.config.model;

import java.util.Map;

public class Connector {
	private final String connectorClass;
	private final boolean enabled;
	private final Map<String, String> properties;

	public Connector(String connectorClass, boolean enabled, Map<String, String> properties) {
		this.connectorClass = connectorClass;
		this.enabled = enabled;
		this.properties = properties;
	}

	public String getConnectorClass() {
		return connectorClass;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}
}
