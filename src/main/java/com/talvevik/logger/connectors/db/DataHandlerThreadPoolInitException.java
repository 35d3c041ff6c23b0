package com.talvevik.logger.connectors.db;

/**
 * Thrown when the pool cannot be built, such as for an empty statement list; every message carries
 * a fixed prefix.
 */
public class DataHandlerThreadPoolInitException
		extends
			Exception {
	private static final long serialVersionUID = -2544176032944513082L ;

	/**
	 * Default Constructor of Data Handler Thread Pool Init Exception.
	 */
	public DataHandlerThreadPoolInitException() {
		super( "Unable to Initialize DataHandler Thread Pool." ) ;
	}

	/**
	 * Constructor of Data Handler Thread Pool Init Exception to pass specific
	 * exception message.
	 * 
	 * @param _msg
	 */
	public DataHandlerThreadPoolInitException(String _msg ) {
		// Produces e.g. "Unable to Initialize DataHandler Thread Pool.. INVALID (null or Zero)
		// PreparedStatements Array".
		super( "Unable to Initialize DataHandler Thread Pool.. " + _msg ) ;
	}

	/**
	 * Constructor of Data Handler Thread Pool Init Exception to pass specific
	 * exception reference.
	 * 
	 * @param t
	 */
	public DataHandlerThreadPoolInitException(Throwable t ) {
		super( "Unable to Initialize DataHandler Thread Pool.", t ) ;
	}

	/**
	 * Constructor of Data Handler Thread Pool Init Exception to pass exception
	 * message and exception reference both.
	 * 
	 * @param _msg
	 * @param t
	 */
	public DataHandlerThreadPoolInitException(String _msg, Throwable t ) {
		super( "Unable to Initialize DataHandler Thread Pool.. " + _msg, t ) ;
	}
}
