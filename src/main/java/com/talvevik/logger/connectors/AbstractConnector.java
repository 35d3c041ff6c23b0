/*
 * Defines the base for log connectors. The constructor keeps the connector configuration, and
 * getConnectorConfig returns it, while subclasses supply setup, log writing, shutdown and a
 * key-value map contract.
 */
package com.talvevik.logger.connectors;

import com.talvevik.pluggable.logger.api.SpartanLoggerException;
import com.talvevik.pluggable.logger.config.model.Connector;
import com.talvevik.pluggable.logger.event.AppLogEvent;

public abstract class AbstractConnector {

	private final Connector connectorConfig ;

	/**
	 * Constructor of Connectors taking the Connector Config Object
	 * 
	 * @param _connectorConfig Connector Configuration Object Reference.
	 * @throws SpartanLoggerException
	 * @throws Exception
	 */
	public AbstractConnector( Connector _connectorConfig )
			throws SpartanLoggerException, Exception {
		this.connectorConfig = _connectorConfig ;
	}

	/**
	 * Subclasses read their settings through getConnectorConfig here, which works because the
	 * constructor has already stored the configuration.
	 */
	public abstract void prepareConnector()
			throws Exception ;

	public abstract void writeLog( AppLogEvent _appLogEvent ) ;

	public abstract void shutdownConnector() ;

	public abstract void addInMap( String _key, Object _value ) ;

	public abstract void removeFromMap( String _key ) ;

	public abstract boolean checkExistInMap( String _key ) ;

	public abstract Object getFromMap( String _key ) ;

	public Connector getConnectorConfig() {
		return connectorConfig ;
	}

}
