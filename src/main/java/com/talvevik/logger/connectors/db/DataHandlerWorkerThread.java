package com.talvevik.logger.connectors.db;

import com.talvevik.pluggable.logger.alarms.AppAlarm;
import com.talvevik.pluggable.logger.event.AppLogEvent;
import com.talvevik.pluggable.logger.event.RuntimeLogUserInfo;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Owns one prepared statement and accumulates events into its JDBC batch, flushing when the batch
 * is full or the wait times out.
 */
public final class DataHandlerWorkerThread
		extends
			Thread {

	public static final int BATCH_MIN_SIZE = 10 ;
	public static final int THREAD_TIMEOUT = 120 ;
	private final PreparedStatement psStatement ;
	private int batchSize = 0 ;
	@SuppressWarnings( "unused" )
	private int counter = 0 ;
	private final int batchMaxSize ;
	private final int threadTimeOut ;
	private final ReentrantLock workerLock ;
	private final Condition dataState ;
	private final int threadId ;
	/**
	 * Ids start at 101 and increase per constructed worker; the increment is not synchronised.
	 */
	private static int threadIdCounter = 101 ;
	private boolean busyFlag = false ;
	private boolean running = true ;
	private final DataHandlerThreadPool threadPool ;

	/**
	 * Constructor of DataHandlerWorkerThread taking Batch Max Size and
	 * Prepared Statement Reference.
	 * 
	 * @param _batchMaxSize
	 * @param _psStatement
	 * @param _dataManager
	 * @throws WorkerThreadInitException
	 */
	public DataHandlerWorkerThread(int _batchMaxSize, PreparedStatement _psStatement,
			DataHandlerThreadPool _dataManager )
					throws WorkerThreadInitException {
		this( DataHandlerWorkerThread.THREAD_TIMEOUT, _batchMaxSize, _psStatement, _dataManager ) ;
	}

	/**
	 * Constructor of DataHandlerWorkerThread taking Thread Timeout, Batch Max
	 * Size, Prepared Statement Reference and Thread Pool Reference.
	 * 
	 * @param _threadTimeOut
	 * @param _batchMaxSize
	 * @param _psStatement
	 * @param _dataManager
	 * @throws WorkerThreadInitException
	 */
	public DataHandlerWorkerThread(int _threadTimeOut, int _batchMaxSize, PreparedStatement _psStatement,
			DataHandlerThreadPool _dataManager )
					throws WorkerThreadInitException {
		// Here a timeout of 0 is kept, unlike the pool, which replaces 0 with THREAD_TIMEOUT.
		this.batchMaxSize = _batchMaxSize < 0 ? DataHandlerWorkerThread.BATCH_MIN_SIZE : _batchMaxSize ;
		this.threadTimeOut = _threadTimeOut < 0 ? DataHandlerWorkerThread.THREAD_TIMEOUT : _threadTimeOut ;

		if (_psStatement == null) {
			throw new WorkerThreadInitException( "INVALID (NULL) PreparedStatement." ) ;

		}
		if (_dataManager == null) {
			throw new WorkerThreadInitException( "INVALID (NULL) DataHandlerThreadPool Reference." ) ;
		}

		this.psStatement = _psStatement ;
		this.threadPool = _dataManager ;
		this.workerLock = new ReentrantLock() ;
		this.dataState = workerLock.newCondition() ;
		// Ids are only unique if workers are constructed from one thread at a time.
		this.threadId = DataHandlerWorkerThread.threadIdCounter++ ;
	}

	/**
	 * This methods make this worker thread busy for further request.
	 */
	protected void setBusy() {
		this.workerLock.lock() ;
		this.busyFlag = true ;
		this.workerLock.unlock() ;
	}

	/**
	 * Asks run to flush what is batched and end, and waits until it has.
	 */
	protected void stopWorker()
			throws InterruptedException {
		this.workerLock.lock() ;
		this.running = false ;
		this.dataState.signal() ;
		this.workerLock.unlock() ;
		this.join() ;
	}

	/**
	 * Add AppLogEvent in the Batch Array for Pushing in Database Batch with
	 * same prepare statement.
	 * 
	 * @param _appLogEvent
	 */
	public void addData( AppLogEvent _appLogEvent ) {
		// Held while binding parameters so run cannot execute or clear the batch halfway through
		// an event.
		this.workerLock.lock() ;
		this.busyFlag = true ;
		this.batchSize++ ;
		this.counter++ ;

		try {
			this.addDataInPrepareStatement( _appLogEvent ) ;
			// Reaching the limit wakes run to flush and leaves the worker busy until that flush
			// finishes; below the limit it is freed for the next event.
			if (this.batchSize >= this.batchMaxSize) {
				this.dataState.signal() ;
			} else {
				this.busyFlag = false ;
			}
		} catch (Exception e) {
			System.err.println( e ) ;
		}
		this.workerLock.unlock() ;
	}

	private void addDataInPrepareStatement( AppLogEvent _appLogEvent )
			throws SQLException {

		// (logeventId, eventDateTime, eventDate, alarmId, multiTenantId, userId,
		// userIpAddress, userPort, geoLatitude, geoLongitude, sessionId,
		// requestId, boundedContextId, domainId,
		// className, methodName, message, exception, context, severity,
		// layerId, eventAction, alarmStatus)

		final AppAlarm alarm = _appLogEvent.getAppAlarm() ;
		final RuntimeLogUserInfo userInfo = _appLogEvent.getUserInfo() ;
		// A fresh uppercase UUID per row, so retried or duplicate events never share a key.
		this.psStatement.setString( 1, UUID.randomUUID().toString().toUpperCase() ) ;
		this.psStatement.setTimestamp( 2, _appLogEvent.getEventDate() ) ;
		this.psStatement.setDate( 3, new Date( _appLogEvent.getEventDate().getTime() ) ) ;
		// getAppAlarm and getUserInfo must not return null, or binding fails with a
		// NullPointerException.
		this.psStatement.setString( 4, _appLogEvent.getAppAlarm().getAlarmID() ) ;
		this.psStatement.setString( 5, userInfo.getCustomerId() ) ;
		this.psStatement.setString( 6, userInfo.getUserId() ) ;
		this.psStatement.setString( 7, userInfo.getUserIPAddress() ) ;
		this.psStatement.setInt( 8, userInfo.getUserPortNumber() ) ;
		this.psStatement.setDouble( 9, userInfo.getLatitude() ) ;
		this.psStatement.setDouble( 10, userInfo.getLongitude() ) ;
		this.psStatement.setString( 11, _appLogEvent.getSessionId() ) ;
		this.psStatement.setString( 12, _appLogEvent.getRequestId() ) ;
		this.psStatement.setString( 13, _appLogEvent.getAppAlarm().getBoundedContextId() ) ;
		this.psStatement.setString( 14, _appLogEvent.getAppAlarm().getDomainId() ) ;
		this.psStatement.setString( 15, _appLogEvent.getClassName() ) ;
		this.psStatement.setString( 16, _appLogEvent.getMethodName() ) ;
		this.psStatement.setString( 17, _appLogEvent.getFormattedMessage() ) ;
		this.psStatement.setString( 18,
				_appLogEvent.getThrowable() == null ? "" : _appLogEvent.getThrowable().getMessage() ) ;
		this.psStatement.setInt( 19, alarm.getAlarmContext() ) ;
		this.psStatement.setInt( 20, _appLogEvent.getAppAlarm().getSeverity() ) ;
		this.psStatement.setInt( 21, alarm.getAppLayer() ) ;
		this.psStatement.setInt( 22, alarm.getEventAction() ) ;
		this.psStatement.setInt( 23, _appLogEvent.getAppAlarm().getAlarmStatus() ) ;
		this.psStatement.addBatch() ;
	}

	/**
	 * Check if this worker thread is busy or free. If free then use for further
	 * work.
	 * 
	 * @return Return TRUE if free.
	 */
	public boolean isFree() {
		return !this.busyFlag ;
	}

	/**
	 * This methods returns the size of the current batch size need to push in
	 * Database.
	 * 
	 * @return Batch Size.
	 */
	public int getBatchSize() {
		return this.batchSize ;
	}

	/**
	 * Return Assigned Thread ID.
	 * 
	 * @return Thread ID
	 */
	public int getThreadId() {
		return this.threadId ;
	}

	@Override
	public void run() {
		// Flushes each time it is signalled or the timeout expires, so a partly filled batch waits
		// at most threadTimeOut seconds; once stopWorker has run, it flushes without waiting and ends.
		boolean stopping = false ;
		while (!stopping) {
			this.workerLock.lock() ;
			try {
				stopping = !this.running ;
				if (!stopping) {
					this.dataState.await( this.threadTimeOut, TimeUnit.SECONDS ) ;
				}
				// Busy during the flush so the pool does not hand this worker out mid-execute.
				this.busyFlag = true ;

				if (this.batchSize > 0) {
					this.psStatement.executeBatch() ;
					// Commits on the shared connection; on failure the batch contents are not
					// retried and the count is reset below.
					this.psStatement.getConnection().commit() ;
					this.psStatement.clearBatch() ;
				}
			} catch (InterruptedException e) {
				e.printStackTrace() ;
			} catch (Exception ee) {
				ee.printStackTrace() ;
			} finally {
				// Reset in finally so a failed flush still frees the worker and wakes a waiting
				// caller.
				this.batchSize = 0 ;
				this.busyFlag = false ;
				this.threadPool.notifyHandler( getThreadId() ) ;
				this.workerLock.unlock() ;
			}
		}
	}

	private String getLogPrefix() {
		return new java.util.Date().toString() + "|DH-WT|***[" + this.threadId + "]***" ;
	}
}
