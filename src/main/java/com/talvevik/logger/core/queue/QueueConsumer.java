/*
 * Runs on its own thread, taking log events from a shared blocking queue and writing each one to
 * every enabled connector in the config. The queue type decides whether entries are events or soft
 * references to them. Connector objects are built by reflection on first use and kept in a map,
 * both for later events and for shutdownConnectors. Stopping takes a flag write plus an interrupt
 * of a blocked take, and connectors are shut down only once the loop has ended.
 */
package com.talvevik.logger.core.queue;

import com.talvevik.logger.connectors.AbstractConnector;
import com.talvevik.pluggable.logger.api.SpartanLoggerException;
import com.talvevik.pluggable.logger.config.model.AppLogConfig;
import com.talvevik.pluggable.logger.config.model.Connector;
import com.talvevik.pluggable.logger.event.AppLogEvent;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class QueueConsumer implements QueueConsumerIdentifierInterface, Runnable{
    /**
     * Raw type: holds AppLogEvent for type 0 and unknown types, and SoftReference<AppLogEvent> for
     * types 1 and 2, matching what QueueProducer offers.
     */
    private final BlockingQueue loggingQueue;
    private final int queueType;
    /**
     * Keyed by connector class name; filled in consumeAlarm on the consumer thread, then walked by
     * shutdownConnectors.
     */
    private final ConcurrentHashMap<String, AbstractConnector> mapConnector = new ConcurrentHashMap<String, AbstractConnector>();
    /**
     * Written by stopConsumerQueue from another thread; volatile, so the loop sees the stop at its
     * next check.
     */
    volatile Boolean isRunning = true;
    private AppLogConfig appLogConfig;
    
    public QueueConsumer(final AppLogConfig _appLogConfig, final BlockingQueue loggingQueue, final int qType) throws SpartanLoggerException{
        this.loggingQueue = loggingQueue;
        this.queueType = qType;
        this.appLogConfig =  _appLogConfig;
    }

    @SuppressWarnings("unchecked")
    public void run() {
        // take blocks while the queue is empty, so a stop is seen only after the next event or an
        // interrupt; events still queued when the loop ends are not written.
        while(isRunning) {
            try {
                AppLogEvent appLogEvent = null;
                switch (queueType) {
                case 0:
                    appLogEvent = (AppLogEvent) loggingQueue.take();
                    consumeAlarm(appLogEvent);
                    break;
                // queue types 1 and 2 hold events wrapped in soft references
                case 1:
                case 2:
                    SoftReference<AppLogEvent> logReference = (SoftReference<AppLogEvent>) loggingQueue.take();
                    // get returns null if the collector reclaimed the event under memory pressure,
                    // and that event is then skipped.
                    appLogEvent = logReference.get();
                    if(null != appLogEvent) consumeAlarm(appLogEvent);
                    else System.out.println("Log event dropped due to low memory "+appLogEvent);
                    break;
                default:
                    appLogEvent = (AppLogEvent) loggingQueue.take();
                    consumeAlarm(appLogEvent);
                }

            } catch (Exception e) {
                // An interrupt from stopConsumer lands here as InterruptedException; the loop then
                // rechecks isRunning and exits if it was cleared.
                System.err.println("Error in queue consumer ");
                e.printStackTrace();
            }
        }
        System.out.println("Sprinkler Queue consumer stopped");
    }
    
    private void consumeAlarm(final AppLogEvent _appLogEvent) throws SpartanLoggerException{
        try {
            List<Connector> connectors = appLogConfig.enabledConnectors();
            AbstractConnector absConnector = null;
            for(Connector connector : connectors) {
                // A connector that fails is reported on its own, and the others still get the event.
                try {
                    // Each connector class is instantiated once and cached by class name; later
                    // events reuse that instance. One whose preparation failed is not cached, so
                    // the next event tries it again.
                    if( !mapConnector.containsKey(connector.getConnectorClass()) ) {
                        absConnector = initialize(connector);
                        mapConnector.put(connector.getConnectorClass(), absConnector);
                    }
                    mapConnector.get(connector.getConnectorClass()).writeLog(_appLogEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @SuppressWarnings("unchecked")
    private AbstractConnector initialize(Connector _connector)throws Exception{
        // The connector class needs a public constructor taking one Connector; otherwise
        // getConstructor throws and consumeAlarm reports it.
        Constructor constructor = Class.forName(_connector.getConnectorClass()).getConstructor(new Class[] { Connector.class });
        AbstractConnector absConnector = (AbstractConnector) constructor.newInstance(new Object[] { _connector });
        absConnector.prepareConnector();
        return absConnector;
    }

    public void stopConsumerQueue() {
        isRunning = false;
    }

    /**
     * Call only after the consumer thread has ended, as QueueManager.stopConsumer does by joining
     * first, so no writeLog overlaps a shutdown.
     */
    public void shutdownConnectors() {
        Set<Map.Entry<String ,AbstractConnector>> set = mapConnector.entrySet();
        for( Map.Entry<String ,AbstractConnector> entry : set) {
            entry.getValue().shutdownConnector();
        }
    }
}
