package com.talvevik.logger.connectors.file;

import com.talvevik.pluggable.logger.config.model.Connector;
import com.talvevik.pluggable.logger.event.AppLogEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hold the log data and writes to the local file system.
 * --This class contains all method necessary to achieve user configurable logging.
 */ 
public class LogFileHandler extends TimerTask {

    /** Log file extension */
	private final String FILE_EXTENSION = ".log";

	/** Declare buffer size for writing */
	private int bufferSize;

	/** Set creation time */
	private Date creationTime = new Date();
	
	/** Buffered Writter */
	private BufferedWriter fileWriter;
	
	/** Main file */
	private File file;
	
	private Connector connectorConfig;

	private AppLogEvent logEvent;
	
	/** BackupFileHandler */
	private final BackupFileHandler backupFileHandler;

    /**
     * Runs as a daemon timer, so it does not keep the JVM alive.
     */
    private Timer timer = new Timer(true);

    private boolean isTimerStarted = false;

	/**
	 * Constructor
	 * 
	 * @param _connectorConfig
	 * @throws IOException when the log file cannot be opened, so no handler without a writer is kept
	 */
	public LogFileHandler(Connector _connectorConfig , AppLogEvent _appLogEvent) throws IOException {
		/** Create BackupFileHandler object */  
        backupFileHandler = new BackupFileHandler(_connectorConfig , _appLogEvent.getUserInfo());

        connectorConfig = _connectorConfig;

        logEvent = _appLogEvent;

		setBufferSize();
		
		prepareFile();
        createTimerForFlush();
	}

    private void createTimerForFlush() {
        int period = Integer.parseInt(connectorConfig
                .getProperty("flush.period"));
        // A period of zero or less falls back to 10 seconds; the first flush runs at once.
        if (period <= 0) {
            period = 10;
        }

        timer.schedule(this, new Date(), period * 1000);
        isTimerStarted = true;
    }



	private void setBufferSize() {
        bufferSize = Integer.parseInt(connectorConfig
                .getProperty("buffer.size"));
        // The buffer size is in characters; a value of zero or less falls back to 10.
        if (bufferSize <= 0) {
            bufferSize = 10;
        }
	}

	private void prepareFile() throws IOException {
		/**
		 * 1. If file exists in the output directory use that file.
		 *    else create a new file
		 */ 
		
		file = new File(getLogFilePath() + File.separator + getFileName());
		/** Set file to BackupFileHandler */
		backupFileHandler.setFile(file);
		
		// An existing file is reopened in append mode and its last-modified time stands in for
		// the creation time, so the rollover age carries over across restarts. An IOException goes
		// to the constructor's caller.
		if(file.exists()){
			/** Sets existing file*/
            setExistingFile();
			/** Check rollover */
			if(checkRollover()){
				// After a rollover the old file has been moved, so a fresh one is opened.
				createNewFile();
			}
		} else {
			createNewFile();
		}
	}
	
	private String getFileName(){
		return connectorConfig.getProperty("file.name") + FILE_EXTENSION;
	}
	
	/**
	 * With no customer id the path ends in a separator, and another separator is added before the
	 * file name.
	 */
	private String getLogFilePath(){
        if (logEvent.getUserInfo().getCustomerId()!= null && logEvent.getUserInfo().getCustomerId().length() > 0){
            return connectorConfig.getProperty("output.path") + File.separator + logEvent.getUserInfo().getCustomerId();
        } else{
            return connectorConfig.getProperty("output.path") + File.separator;
        }

	}

     private String getLogFileBackupPath(){
        if (logEvent.getUserInfo().getCustomerId()!= null && logEvent.getUserInfo().getCustomerId().length() > 0){
            return connectorConfig.getProperty("backup.path") + File.separator + logEvent.getUserInfo().getCustomerId();
        } else{
            return connectorConfig.getProperty("backup.path") + File.separator;
        }
	}
	
	private synchronized void setExistingFile() throws IOException{
	            fileWriter = new BufferedWriter(new FileWriter(file , true) , bufferSize);
                creationTime = new Date(file.lastModified());
		}
	
	private boolean isCustomerDirExists()
  {
          return new File(getLogFilePath()).exists();
  }

    private boolean isCustomerBackupDirExists()
    {
            return new File(getLogFileBackupPath()).exists();
    }

	/**
	 * Creates only the customer directory level, not the base output or backup directory, and
	 * reopens the same path in append mode.
	 */
	public synchronized void createNewFile() throws IOException{

        if (!isCustomerDirExists())
        {
          File dir = new File(getLogFilePath());
          dir.mkdir();
        }

        if (!isCustomerBackupDirExists()){
            File dir = new File(getLogFileBackupPath());
            dir.mkdir();
        }
        file = new File(getLogFilePath() + File.separator + getFileName());
        creationTime = new Date();
        fileWriter = new BufferedWriter(new FileWriter(file , true) , bufferSize);
	 }
	
/**
 * Closes the writer before the file is moved and then returns true, even if closing or moving
 * fails; the caller must open a new one before writing again.
 */
public synchronized boolean checkRollover(){
	boolean rolledOver = false;
	try {
		if(backupFileHandler.checkRollOver(creationTime, file.length()))
		{
			rolledOver = true;
			fileWriter.close();
			backupFileHandler.rollOverFile(file);
	  creationTime = new Date();
	  }
	} catch(Exception e) {
		System.err.println("Exception occured in fileRolling " + e.getMessage());
	}
	return rolledOver;
}


public synchronized void writeData(final AppLogEvent _appLogEvent) throws IOException {
    logEvent = _appLogEvent;
    // After rollover the new file is handed to the backup handler before pruning, because pruning
    // derives its name pattern from that file.
    if(checkRollover()){
        createNewFile();
        // Set created File to Backup File handler
        backupFileHandler.setFile(file);
        // Delete old files
        backupFileHandler.deleteBackupFiles();
    }

    fileWriter.write(logEvent.createEvent() + System.lineSeparator());
    writeStackTrace();
    // Flush immediately for severity 4 and above
    if (logEvent.getEventSeverity() >= 4) {
        flushData();
    }
}
 
private void writeStackTrace() throws IOException {
    if (logEvent.getThrowable() != null) {
        fileWriter.write(logEvent.getThrowable().getMessage() + System.lineSeparator());

        for (final StackTraceElement ste : logEvent.getThrowable().getStackTrace()) {
            fileWriter.write(ste.toString() + System.lineSeparator());
        }
    }
}

private void flushData()
{
    try {
        fileWriter.flush();
    } catch (IOException e) {
        e.printStackTrace();
    }
}

public void setConnectorConfig(Connector _connectorConfig) {
	   connectorConfig= _connectorConfig;
    backupFileHandler.setConnectorConfig(_connectorConfig);
}

    /**
     * Called on the timer thread; takes this handler's lock, so it never flushes a writer that a
     * rollover in writeData has closed.
     */
    @Override
    public synchronized void run() {
        flushData();
    }

    private void stopFileTimer() {
        if (isTimerStarted) {
            timer.cancel();
        }
    }

    public void  closeFileHandler() throws Exception {
        if (fileWriter != null) {
            try {
                flushData();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        stopFileTimer();
    }
}
