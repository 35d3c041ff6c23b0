// Stand-in for the Spartan pluggable logger framework, which can't be had: reads the configuration and starts the adapter.
package com.talvevik.pluggable.logger.api;

import com.talvevik.pluggable.logger.alarms.AppAlarm;
import com.talvevik.pluggable.logger.config.model.AppLogConfig;
import com.talvevik.pluggable.logger.config.model.Connector;
import com.talvevik.pluggable.logger.config.model.LogProperties;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each createMultiLogManager call reads the one XML file of its directory and keeps a separate
 * manager under a new id.
 */
public final class LogManagerFactory {
	private static final Map<String, LogManager> MANAGERS = new ConcurrentHashMap<>();

	private LogManagerFactory() {
	}

	public static String createMultiLogManager(String configDir) throws SpartanLoggerException {
		File[] files = new File(configDir).listFiles((dir, name) -> name.endsWith(".xml"));
		if (files == null || files.length != 1) {
			throw new SpartanLoggerException("No single logger XML configuration in " + configDir, null);
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(files[0])
					.getDocumentElement();
			Element queue = (Element) root.getElementsByTagName("eventQueue").item(0);
			LogProperties logProperties = new LogProperties(intOf(queue, "type"), intOf(queue, "size"));

			List<Connector> connectors = new ArrayList<>();
			NodeList connectorNodes = root.getElementsByTagName("connector");
			for (int i = 0; i < connectorNodes.getLength(); i++) {
				Element connector = (Element) connectorNodes.item(i);
				Map<String, String> properties = new HashMap<>();
				NodeList propertyNodes = connector.getElementsByTagName("property");
				for (int j = 0; j < propertyNodes.getLength(); j++) {
					Element property = (Element) propertyNodes.item(j);
					properties.put(property.getAttribute("name"), property.getAttribute("value"));
				}
				connectors.add(new Connector(connector.getAttribute("class"),
						Boolean.parseBoolean(connector.getAttribute("enabled")), properties));
			}

			Map<String, AppAlarm> alarms = new HashMap<>();
			NodeList alarmNodes = root.getElementsByTagName("alarm");
			for (int i = 0; i < alarmNodes.getLength(); i++) {
				Element alarm = (Element) alarmNodes.item(i);
				alarms.put(alarm.getAttribute("id"), new AppAlarm(alarm.getAttribute("id"),
						alarm.getAttribute("message"), alarm.getAttribute("boundedContextId"),
						alarm.getAttribute("domainId"), intOf(alarm, "context"), intOf(alarm, "severity"),
						intOf(alarm, "appLayer"), intOf(alarm, "eventAction"), intOf(alarm, "alarmStatus")));
			}

			String adapterClass = ((Element) root.getElementsByTagName("adapter").item(0)).getAttribute("class");
			PluggableLogConnectorAdapter adapter = (PluggableLogConnectorAdapter) Class.forName(adapterClass)
					.getConstructor().newInstance();
			adapter.setAppLogConfig(new AppLogConfig(logProperties, connectors));
			adapter.initialize();

			String id = UUID.randomUUID().toString();
			MANAGERS.put(id, new LogManager(adapter, alarms));
			return id;
		} catch (SpartanLoggerException e) {
			throw e;
		} catch (Exception e) {
			throw new SpartanLoggerException("Unable to read logger configuration " + files[0], e);
		}
	}

	private static int intOf(Element element, String attribute) {
		return Integer.parseInt(element.getAttribute(attribute));
	}

	public static LogManager getInstance(String id) {
		return MANAGERS.get(id);
	}
}
