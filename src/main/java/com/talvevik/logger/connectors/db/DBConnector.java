/*
 * Writes log events to a database table through a pool of worker threads. prepareConnector must
 * run first: it builds the insert SQL from the configured table name, opens one connection,
 * prepares one statement per pool thread on it, and starts the pool. writeLog then hands each
 * event to a worker the pool reserves, and shutdownConnector stops the workers so they flush
 * before the connection closes.
 */
package com.talvevik.logger.connectors.db;

import com.talvevik.logger.connectors.AbstractConnector;
import com.talvevik.pluggable.logger.api.SpartanLoggerException;
import com.talvevik.pluggable.logger.config.model.Connector;
import com.talvevik.pluggable.logger.event.AppLogEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Database Connector To Push data in Database Asynchronously using Worker Threads. 
 * 
 */
public class DBConnector
		extends
			AbstractConnector {
	private Connection dbConnection = null ;
	private DataHandlerThreadPool dataManager ;

	private final String INSERT_SQL_TEMPLATE = "insert into {0} (logeventId, eventDateTime, eventDate, alarmId, multiTenantId, userId, userIpAddress, userPort, geoLatitude, geoLongitude, sessionId, requestId, boundedContextId, domainId, className, methodName, message, exception, context, severity, layerId, eventAction, alarmStatus) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" ;

	private String logEventTableName = "art_log_events_t" ;
	private String insertSql = "" ;

	/**
	 * Constructor of Connectors taking the Connector Config Object
	 * 
	 * @param _connectorConfig Connector Configuration Object Reference.
	 * @throws SpartanLoggerException
	 * @throws Exception
	 */
	public DBConnector(Connector _connectorConfig )
			throws SpartanLoggerException, Exception {
		super( _connectorConfig ) ;
	}

	@Override
	public void prepareConnector()
			throws Exception {
		logEventTableName = this.getConnectorConfig().getProperty( "table.name" ) ;
		// MessageFormat fills {0} with the table name, so table.name "app_logs" gives "insert into
		// app_logs (logeventId, ...) VALUES(?,...)".
		insertSql = MessageFormat.format( INSERT_SQL_TEMPLATE, logEventTableName ) ;
		this.prepareDBConnection() ;

		final ArrayList<PreparedStatement> psStatements = this.getPreparedStatements() ;

		// batch.size and thread.timeout must be integer text, or Integer.parseInt throws
		// NumberFormatException and dataManager stays null.
		final int batchSize = Integer.parseInt( this.getConnectorConfig().getProperty( "batch.size" ) ) ;
		final int threadTimeout = Integer.parseInt( this.getConnectorConfig().getProperty( "thread.timeout" ) ) ;

		this.dataManager = new DataHandlerThreadPool( batchSize, psStatements, threadTimeout ) ;
		this.dataManager.init() ;
	}

	private void prepareDBConnection()
			throws SQLException, ClassNotFoundException {
		Class.forName( getConnectorConfig().getProperty( "driver.name" ) ) ;

		this.dbConnection = DriverManager.getConnection( this.getConnectorConfig().getProperty( "database.url" ),
				getConnectorConfig().getProperty( "user.name" ),
				getConnectorConfig().getProperty( "password" ) ) ;
		// With auto-commit off, inserted rows become visible only when a worker calls commit after
		// executeBatch.
		this.dbConnection.setAutoCommit( false ) ;
	}

	private ArrayList<PreparedStatement> getPreparedStatements()
			throws SQLException {
		final int threadPoolSize = Integer.parseInt( getConnectorConfig().getProperty( "thread.pool.size" ) ) ;

		final ArrayList<PreparedStatement> preparedStatements = new ArrayList<PreparedStatement>() ;
		// All statements share the one connection, and their number sets the worker count:
		// thread.pool.size 4 gives 4 statements and 4 workers. A size of 0 gives an empty list,
		// which the pool constructor rejects.
		for (int counter = 0 ; counter < threadPoolSize ; counter++) {
			preparedStatements.add( this.dbConnection.prepareStatement( insertSql ) ) ;
		}

		return preparedStatements ;
	}

	@Override
	public void writeLog( AppLogEvent _appLogEvent ) {
		// Locking on this lets only one caller at a time find and fill a worker, and the call may
		// wait until a worker is free. An exception is printed and that event is not retried.
		synchronized (this) {
			try {
				this.dataManager.getWorkerThread().addData( _appLogEvent ) ;
			} catch (Exception e) {
				System.err.println( e ) ;
			}
		}
	}

	@Override
	protected void finalize()
			throws Throwable {
		this.closeDBConnection() ;
	}

	private void closeDBConnection() {
		try {
			if (this.dbConnection != null) {
				this.dbConnection.close() ;
				// Nulling the field means a later call from finalize or shutdownConnector skips
				// close.
				this.dbConnection = null ;
			}
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}

	/**
	 * There is no backing map: adds and removes do nothing, and lookups report absent and return
	 * null.
	 */
	@Override
	public void addInMap( String _key, Object _value ) {
	}

	@Override
	public void removeFromMap( String _key ) {
	}

	@Override
	public boolean checkExistInMap( String _key ) {
		return false ;
	}

	@Override
	public Object getFromMap( String _key ) {
		return null ;
	}

	@Override
	public void shutdownConnector() {
		// The pool is missing only when prepareConnector failed before building it.
		try {
			if (this.dataManager != null) {
				this.dataManager.shutdown() ;
			}
		} catch (InterruptedException e) {
			e.printStackTrace() ;
		}
		// The connection closes only after every worker has been joined, since each worker commits
		// through it while flushing.
		closeDBConnection() ;
	}
}
