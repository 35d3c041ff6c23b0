package com.talvevik.logger.connectors.db;

/**
 * Thrown when a worker is built with a null statement or null pool; messages carry a fixed prefix.
 */
public class WorkerThreadInitException
		extends
			Exception {
	private static final long serialVersionUID = 7740393916091676766L ;

	/**
	 * Default Constructor of Data Handler Worker Thread Init Exception.
	 */
	public WorkerThreadInitException() {
		super( "Unable to Initialize Worker Thread." ) ;
	}

	/**
	 * Constructor of Data Handler Worker Thread Init Exception to pass specific
	 * exception message.
	 * 
	 * @param _msg
	 */
	public WorkerThreadInitException(String _msg ) {
		// Produces e.g. "Unable to Initialize Worker Thread.. INVALID (NULL) PreparedStatement."
		super( "Unable to Initialize Worker Thread.. " + _msg ) ;
	}

	/**
	 * Constructor of Data Handler Worker Thread Init Exception to pass specific
	 * exception reference.
	 * 
	 * @param t
	 */
	public WorkerThreadInitException(Throwable t ) {
		super( "Unable to Initialize Worker Thread.", t ) ;
	}

	/**
	 * Constructor of Data Handler Worker Thread Init Exception to pass
	 * exception message and exception reference both.
	 * 
	 * @param _msg
	 * @param t
	 */
	public WorkerThreadInitException(String _msg, Throwable t ) {
		super( "Unable to Initialize Worker Thread.. " + _msg, t ) ;
	}
}
