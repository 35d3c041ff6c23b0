/*
 * Adapts the pluggable logger to a background queue: initialize builds a QueueManager from the
 * adapter's log config, which starts its consumer thread, and later events are queued for that
 * thread until shutdown stops it.
 */
package com.talvevik.logger.core;

import com.talvevik.logger.core.queue.QueueManager;
import com.talvevik.pluggable.logger.api.PluggableLogConnectorAdapter;
import com.talvevik.pluggable.logger.api.SpartanLoggerException;
import com.talvevik.pluggable.logger.event.AppLogEvent;

import javax.annotation.PreDestroy;

/**
 * Log connector adapter that hands application log events to a queue
 * whose kind is chosen by the event queue type setting.
 * 
 */
@SuppressWarnings("serial")
public final class LogMessenger extends PluggableLogConnectorAdapter{
    
    private QueueManager queueManager;
    
    /* (non-Javadoc)
     * @see com.talvevik.pluggable.logger.api.PluggableLogConnectorAdapter#initialize()
     */
    public boolean initialize() throws SpartanLoggerException{
                // Must run before any event is printed or the queue is stopped, since both use
                // queueManager.
                initQueueManager();
        return true;
    }
    
    public void initQueueManager()throws SpartanLoggerException{
        queueManager = new QueueManager(getAppLogConfig());
    }
    
    public void stopLogQueue(){
        queueManager.stopConsumer();
    }
    
    @Override
    public void printEvent(String _message) {
    }

    @Override
    public void printEvent(AppLogEvent _event) {
        // Null events are dropped here; others wait up to 3 seconds for room in the queue.
        if(null != _event)
            queueManager.produceLog(_event);
    }
    
    @PreDestroy
    public void shutdown(){
        stopLogQueue();
    }
	
}
