package com.talvevik.logger.core.queue;

import com.talvevik.pluggable.logger.event.AppLogEvent;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class QueueProducer {
    private final BlockingQueue queue;
    private final int queueType;
    private long currentNanoTime;
    private final Timer timer = new Timer(true);
    
    private final AtomicLong runningNumber = new AtomicLong();

    public QueueProducer(BlockingQueue loggingQueue, int qType, final int qSize) {
        this.queue = loggingQueue;
        this.queueType = qType;
        createTimerForRunningNumber();
    }

    public boolean produceLog(final AppLogEvent appLogEvent){
        boolean status = false;
        try {
            // A full queue makes offer wait up to three seconds before giving up and returning
            // false.
            final int timeout = 3;
            // queue types 1 and 2 hold events wrapped in soft references
            if(queueType == 1 || queueType == 2){
                // Wrapping in a soft reference lets queued events be reclaimed under low memory;
                // the consumer then drops them.
                status = queue.offer(new SoftReference<AppLogEvent>(appLogEvent), timeout, TimeUnit.SECONDS);
            } else {
                status = queue.offer(appLogEvent, timeout, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // keeps the caller's interrupt status
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @SuppressWarnings("unused")
    private long getNextEventId(int customerId) {
        // For example, a running number of 1000 and customer id 5 gives 1005 and advances the
        // counter to 1001.
        return runningNumber.getAndIncrement() + customerId;
    }

    // resets the running number to the current nano time every 15 minutes
    private void createTimerForRunningNumber() {
        currentNanoTime = System.nanoTime();
        runningNumber.set(currentNanoTime);
        TimerTask task = new TimerTask() {
            public void run() {
                currentNanoTime = System.nanoTime();
                runningNumber.set(currentNanoTime);
            }
        };
        // Daemon timer, so it does not keep the JVM alive; it runs first at once, then every
        // 900000 ms, until stopTimer.
        timer.schedule(task, new Date(), 15 * 60 * 1000);
    }

    public void stopTimer() {
        timer.cancel();
    }
}
