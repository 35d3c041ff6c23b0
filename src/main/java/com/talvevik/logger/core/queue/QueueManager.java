package com.talvevik.logger.core.queue;

import com.talvevik.pluggable.logger.api.SpartanLoggerException;
import com.talvevik.pluggable.logger.config.model.AppLogConfig;
import com.talvevik.pluggable.logger.event.AppLogEvent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class QueueManager {

    BlockingQueue queue;
    private final QueueConsumer qConsumer;
    private final QueueProducer qProducer;
    /**
     * Used only for type 2, so that queue is effectively unbounded.
     */
    private final int DEFAULT_Q_CAPACITY = Integer.MAX_VALUE;
    private Thread qConsumerThread;
    
    public QueueManager(final AppLogConfig _appLogConfig)throws SpartanLoggerException{
        // Type 0 and 1 use a bounded array queue of qSize; type 2 is unbounded. Any other type
        // gets the plain bounded queue, as producer and consumer treat it like type 0.
        final int qType = _appLogConfig.getLogProperties().getEventQueueType();
        final int qSize = _appLogConfig.getLogProperties().getEventQueueSize();

        switch (qType) {
        case 0:
            queue = new ArrayBlockingQueue(qSize);
            break;
        case 1:
            queue = new ArrayBlockingQueue(qSize);
            break;
        case 2:
            queue = new LinkedBlockingQueue(DEFAULT_Q_CAPACITY);
            break;
        default:
            queue = new ArrayBlockingQueue(qSize);
            break;
        }
        this.qProducer = new QueueProducer(queue, qType, qSize);
        this.qConsumer = new QueueConsumer(_appLogConfig, queue, qType);
        // The consumer thread starts inside the constructor, so events can be consumed as soon as
        // the manager exists.
        readyToConsumeItem();
    }

    public void produceLog(AppLogEvent appLogEvent) {
        try {
            qProducer.produceLog(appLogEvent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void readyToConsumeItem(){
        qConsumerThread = new Thread(qConsumer, "Sprinkler queue consumer");
        qConsumerThread.start();
    }
    
    public void stopConsumer(){
        if(null != qConsumer) {
            // Clearing the flag alone will not end a consumer blocked in take; the interrupt below
            // is what wakes it.
            qConsumer.stopConsumerQueue();
        }
        try {
            // wake the consumer if it is blocked waiting on the queue
            if(qConsumerThread.isAlive())
                qConsumerThread.interrupt();
            // the event being written is finished before the connectors are shut down
            qConsumerThread.join();
        } catch(Exception e) {
        }
        qConsumer.shutdownConnectors();
        qProducer.stopTimer();
    }

}
