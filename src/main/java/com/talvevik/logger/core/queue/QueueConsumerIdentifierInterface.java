/*
 * Stop-and-release contract a queue consumer offers its owner.
 */
package com.talvevik.logger.core.queue;

public interface QueueConsumerIdentifierInterface {
    void stopConsumerQueue();
    void shutdownConnectors();
}
