/*
 * Holds one stamp per order event, each a long with only a getter. To tell whether an event
 * happened a reader tests for non-zero, e.g. cancellationTime 0 means no cancellation was stamped,
 * and a duration such as submissionTime minus receivedTime holds only when both are set.
 */
package com.galtaren.model.dealing;

/** Times (milliseconds since the epoch, 0 when not recorded) in the life of an order. */
public class OrderRequestEventTimes {
    private long sentByConsumer;
    private long receivedTime;
    private long submissionTime;
    private long availableForMatchingTime;
    private long triggerReachedAtTime;
    private long cancellationTime;
    private long expirationTime;
    private long completedTime;

    public long getSentByConsumer() {
        return sentByConsumer;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public long getSubmissionTime() {
        return submissionTime;
    }

    public long getAvailableForMatchingTime() {
        return availableForMatchingTime;
    }

    public long getTriggerReachedAtTime() {
        return triggerReachedAtTime;
    }

    public long getCancellationTime() {
        return cancellationTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public long getCompletedTime() {
        return completedTime;
    }
}
