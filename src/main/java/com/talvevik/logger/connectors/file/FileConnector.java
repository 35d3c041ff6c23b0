/*
 * Routes log events to one LogFileHandler per customer, creating the handler on first use and
 * reusing it afterwards. prepareConnector creates the output and backup directories. writeLog
 * serialises every write on this connector, looks up the handler by a key built from the customer
 * id and the configured file name, and hands the event to it. shutdownConnector flushes and closes
 * every cached handler.
 */
package com.talvevik.logger.connectors.file;

import com.talvevik.logger.connectors.AbstractConnector;
import com.talvevik.pluggable.logger.api.SpartanLoggerException;
import com.talvevik.pluggable.logger.config.model.Connector;
import com.talvevik.pluggable.logger.event.AppLogEvent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the {@link LogFileHandler} file handler
 */
public final class FileConnector extends AbstractConnector
{

    public FileConnector(Connector _connectorConfig) throws SpartanLoggerException, Exception {
        super(_connectorConfig);
    }

    /**
     * Map holding file handler for each different file based on customer id.
     */
    private final HashMap<String, LogFileHandler> mapFile = new HashMap<>();

    /**
     * The last handler used; it is reassigned on every write under the connector lock, so it
     * carries no meaning between calls.
     */
    private LogFileHandler logFileHandler = null;

    /**
     * Creates the output and backup paths with any missing parent directories.
     */
    @Override
    public  void prepareConnector()  throws Exception {
        String outputPath = getConnectorConfig().getProperty("output.path");
        String backupPath = getConnectorConfig().getProperty("backup.path");

        File outpathDir = new File(outputPath);
        // mkdirs also creates missing parent directories; a SecurityException is only printed, and
        // preparation goes on to the backup path.
        if (!outpathDir.exists()) {
            try{
                 outpathDir.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        File backupPathDir = new File(backupPath);
        if (!backupPathDir.exists()) {
            try{
                backupPathDir.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * All writes to every handler are serialised on this connector, and exceptions are printed
     * rather than passed on.
     */
    @Override
    public synchronized void writeLog(final AppLogEvent _appLogEvent) {
        synchronized (this) {
            try {
                writeData(_appLogEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void writeData(final AppLogEvent _appLogEvent) {

        try {
            final String fileName = getFileName(_appLogEvent);

   
            // If the handler constructor throws IOException, nothing is cached, so the next event
            // for that key tries to open the file again.
            if (!checkExistInMap(fileName)) {
            	logFileHandler = new LogFileHandler(getConnectorConfig() , _appLogEvent);
            	addInMap(fileName, logFileHandler);
            }
            else {
            	logFileHandler = getFromMap(fileName);
                // A cached handler is given the current connector config so that it and its backup
                // handler follow any change.
                logFileHandler.setConnectorConfig(getConnectorConfig());
            }
            logFileHandler.writeData(_appLogEvent);
           
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addInMap(String key, Object value) {
        // The cast means any value that is not a LogFileHandler throws ClassCastException.
        mapFile.put(key, (LogFileHandler) value);
    }

    @Override
    public void removeFromMap(String key) {
        mapFile.remove(key);
    }

    @Override
    public boolean checkExistInMap(String key) {
        return mapFile.containsKey(key);
    }

    @Override
    public LogFileHandler getFromMap(String key) {
        return mapFile.get(key);
    }

    private String getFileName(final AppLogEvent _appLogEvent ){
        StringBuffer sb = new StringBuffer();
        // Example: customer id c1 and file.name app give the key c1app.
        sb.append(_appLogEvent.getUserInfo().getCustomerId());
        sb.append(getConnectorConfig().getProperty("file.name"));
        return sb.toString();
    }

    @Override
    public void shutdownConnector() {
        // A failure closing one handler is printed, and the loop moves on to the rest.
        for (Map.Entry<String, LogFileHandler> entry : mapFile.entrySet()) {
            if (entry.getValue() != null) {
                try {
                    entry.getValue().closeFileHandler();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
