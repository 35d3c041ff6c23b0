package com.talvevik.logger.connectors.db;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages all Worker Threads who are writing data in Database
 * 
 */
public final class DataHandlerThreadPool {

	private final DataHandlerWorkerThread[] dataHandlers ;
	private final int batchMaxSize ;
	private final ArrayList<PreparedStatement> psStatements ;
	private final ReentrantLock dataManagerLock ;
	private final Condition handlerState ;
	private int poolCurrentIndex = 0 ;

	private final int threadTimeout ;

	/**
	 * Create Data Handler Worker Threads based on Arrays Size for every worker
	 * thread will have his own Prepared Statement.
	 * 
	 * @param _batchMaxSize
	 * @param _psStatements
	 * @param threadTimeout
	 * @throws DataHandlerThreadPoolInitException
	 */
	public DataHandlerThreadPool(int _batchMaxSize, ArrayList<PreparedStatement> _psStatements,
			int threadTimeout )
					throws DataHandlerThreadPoolInitException {
		// Zero is kept as given; with a max of 0 every added event immediately reaches the flush
		// threshold.
		this.batchMaxSize = _batchMaxSize < 0 ? DataHandlerWorkerThread.BATCH_MIN_SIZE : _batchMaxSize ;
		this.threadTimeout = threadTimeout <= 0 ? DataHandlerWorkerThread.THREAD_TIMEOUT : threadTimeout ;

		// The pool size equals the statement count, so an empty list would leave no worker to hand
		// out.
		if (_psStatements.size() < 1) {
			throw new DataHandlerThreadPoolInitException( "INVALID (null or Zero) PreparedStatements Array" ) ;
		}
		this.psStatements = _psStatements ;

		this.dataHandlers = new DataHandlerWorkerThread[this.psStatements.size()] ;
		this.dataManagerLock = new ReentrantLock() ;
		this.handlerState = dataManagerLock.newCondition() ;
	}

	public int getBatchMaxSize() {
		return this.batchMaxSize ;
	}

	public ArrayList<PreparedStatement> getPrepareStatementsArray() {
		return this.psStatements ;
	}

	/**
	 * Create All The Worker Threads and start them to complete Batches
	 */
	public void init()
			throws WorkerThreadInitException {
		// Workers are started in index order and each is bound to the statement at the same index.
		for (int i = 0 ; i < this.dataHandlers.length ; i++) {
			this.dataHandlers[i] = new DataHandlerWorkerThread( this.threadTimeout, getBatchMaxSize(),
					this.psStatements.get( i ), this ) ;
			this.dataHandlers[i].start() ;
		}
	}

	/**
	 * Stops every worker once it has flushed its batch.
	 */
	public void shutdown()
			throws InterruptedException {
		for (DataHandlerWorkerThread dataHandler : this.dataHandlers) {
			dataHandler.stopWorker() ;
		}
	}

	/**
	 * Use Round Robin Algorithm to fetch each worker thread one by one in a
	 * loop and current index pointer moves forward always if worker thread is
	 * unable to find.: Use Timeout of 120 Seconds.
	 * 
	 * @return Reference of worker thread.
	 */
	public DataHandlerWorkerThread getWorkerThread() {
		DataHandlerWorkerThread dataHandler = null ;
		// Loops until some worker is free; it never returns null, and waits for a notifyHandler
		// signal or 120 s before rescanning.
		while (true) {
			dataHandler = getDataHandlerInRoundRobin() ;
			if (dataHandler != null) {
				// Reserve the worker before the caller adds data to its batch.
				dataHandler.setBusy() ;
				return dataHandler ;
			} else {
				this.dataManagerLock.lock() ;
				try {
					// Signals sent while no caller is waiting are lost, so the timeout bounds how
					// long a missed signal can stall a caller.
					this.handlerState.await( 120, TimeUnit.SECONDS ) ;
				} catch (InterruptedException e) {
					e.printStackTrace() ;
				} catch (Exception ee) {
					ee.printStackTrace() ;
				} finally {
					this.dataManagerLock.unlock() ;
				}
			}
		}
	}

	/**
	 * Implementation of Round Robin Algorithm Which is fetching one by one
	 * worker thread in the Arrays of Worker Threads. If Worker Thread is free
	 * then return else return null.
	 * 
	 * @return Data Handler Worker Thread Reference.
	 */
	private DataHandlerWorkerThread getDataHandlerInRoundRobin() {
		DataHandlerWorkerThread dataHandler = null ;
		// Scans at most one full lap starting from the last position, e.g. with 3 workers and
		// index 2 it checks 2, 0, 1.
		for (int i = 0 ; i < this.dataHandlers.length ; i++) {
			dataHandler = this.dataHandlers[this.poolCurrentIndex] ;
			this.poolCurrentIndex++ ;
			if (this.poolCurrentIndex >= this.dataHandlers.length) {
				this.poolCurrentIndex = 0 ;
			}

			if (dataHandler.isFree()) {
				return dataHandler ;
			}
		}
		return null ;
	}

	/**
	 * Called by a worker after each flush or timeout; threadId is not used to pick whom to wake.
	 */
	protected void notifyHandler( int threadId ) {
		this.dataManagerLock.lock() ;
		try {
			this.handlerState.signal() ;
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		this.dataManagerLock.unlock() ;
	}

	private String getLogPrefix() {
		return new Date() + "|DH-TP|***.***.***|" ;
	}
}
