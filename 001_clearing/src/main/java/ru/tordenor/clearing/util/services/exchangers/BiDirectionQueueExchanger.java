/*
 * Turns a pair of Kafka topics into a blocking request-reply call. A request goes out on one
 * topic, and the caller waits until a reply id arrives on the other. The constructor validates its
 * arguments and registers continueWaiting as the reply callback for inQueue. It then creates the
 * monitor object that exchange waits on. continueWaiting stores each reply id in lastResponseId
 * and wakes the waiters, and exchange compares that id with the one it sent. close marks the
 * exchanger terminated, wakes a pending waiter and drops the monitor, after which exchange throws
 * IllegalStateException.
 */
package ru.tordenor.clearing.util.services.exchangers;

import java.io.Closeable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.utils.log.ExceptionUtils;

/**
 * Обномен сообщениями двухсторонней очереди
 * @param <TOut> агрумент из {@link BaseRequest}
 */
public class BiDirectionQueueExchanger<TOut extends BaseRequest<?>> extends QueueConsumer implements Closeable {

    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected String outQueue;
    protected String inQueue;
    /**
     * Wait limit in milliseconds. Zero, including any negative value passed in, means waiting
     * without a limit.
     */
    protected long timeout;
    private Producer<String, Object> producer;

    /**
     * Set by close and read by the waiting thread after it wakes.
     */
    protected volatile boolean isTerminated;
    protected Object syncObject;
    protected Long lastSentRequestId;
    /**
     * Written by the consumer callback and read by the waiter. Only the latest reply id is kept,
     * so earlier ones are overwritten.
     */
    protected volatile Long lastResponseId;
    /**
     * When true, replies with another id are skipped and waiting goes on. When false, the first
     * wake-up ends the wait, and a mismatched id is an error.
     */
    protected boolean ignoreOtherResponse = true;

    public BiDirectionQueueExchanger(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer, String outQueue, String inQueue, boolean ignoreOtherResponse, long timeout) {
        // The super call must come first in Java, so kafkaQueue reaches QueueConsumer before the
        // null checks below.
        super(kafkaQueue);
        this.producer = kafkaProducer;
        if(kafkaQueue == null) {
            throw new IllegalArgumentException("kafkaQueue is empty");
        }
        if(kafkaProducer == null) {
            throw new IllegalArgumentException("kafkaProducer is empty");
        }
        if(StringUtils.isEmpty(outQueue)) {
            throw new IllegalArgumentException("outQueue is empty");
        }
        this.outQueue = outQueue;
        if(StringUtils.isEmpty(inQueue)) {
            throw new IllegalArgumentException("inQueue is empty");
        }
        this.inQueue = inQueue;
        if(timeout < 0) {
            timeout = 0;
        }
        this.timeout = timeout;
        this.ignoreOtherResponse = ignoreOtherResponse;
        // Called last, so inQueue and outQueue are already set when the listener is registered.
        initReplyListener();
    }

    /**
     * Обмен сообщениями запрос-ответ
     * @param message - запрос
     * @return id запроса
     * @throws InterruptedException если во время обмена произошло внешнее прерывание
     */
    public Long exchange(TOut message) throws InterruptedException {
        // The monitor is null after close, so a closed exchanger refuses new exchanges.
        if (syncObject == null) {
            throw new IllegalStateException("Listener queue not initialized");
        }
        if(message.getId() == null) {
            throw new IllegalArgumentException("Required message " + message.getClass().getSimpleName() + ".id is null");
        }
        try {
            // Holding the monitor serialises exchanges on one instance. continueWaiting needs the
            // same monitor, so a reply is handled only once this thread has released it inside
            // wait.
            synchronized (syncObject) {
                Long sentRequestId = sendMessage(message);
                log.trace("sent request to kafka, requestId: {}", sentRequestId);
                lastSentRequestId = sentRequestId;
                long waitStart = System.currentTimeMillis();
                long waitTime = timeout;
                do {
                    try {
                        if (timeout > 0) {
                            syncObject.wait(waitTime);
                        } else {
                            syncObject.wait();
                        }
                    } catch (InterruptedException e) {
                        log.error(ExceptionUtils.getStackTrace(e));
                        throw e;
                    }
                    // The remaining time is measured from the first wait. With timeout 5000 and a
                    // wake-up at 1200 ms, the next wait lasts 3800 ms.
                    waitTime = timeout - (System.currentTimeMillis() - waitStart);
                    // close clears lastResponseId before notifying. A terminated waiter without a
                    // reply therefore leaves with InterruptedException.
                    if (isTerminated && lastResponseId == null) {
                        log.warn("Terminated waiter {} kafka at thread {}", this, Thread.currentThread().getName());
                        throw new InterruptedException(getClass().getSimpleName() + " closed");
                    }
                    if (ignoreOtherResponse && !sentRequestId.equals(lastResponseId)) {
                        log.debug("Ignore response id={}, we waiting {}.", lastResponseId, sentRequestId);
                    }
                } while (ignoreOtherResponse && !sentRequestId.equals(lastResponseId) && timeout > 0 && waitTime > 0);
                // A timeout, or a mismatched reply in either mode, throws instead of returning.
                if (!sentRequestId.equals(lastResponseId)) {
                    log.error("FATAL: last response from {} update from Kafka ID was {}, but sent ID was {}",
                            inQueue, lastResponseId, sentRequestId);
                    throw new IllegalStateException("Expected wait till requestId=" + sentRequestId + " but catch lastResponseId=" + lastResponseId);
                }
                return sentRequestId;
            }
        }
        finally {
            // Cleared even on failure, so close does not report a request that is no longer
            // awaited.
            lastSentRequestId = null;
        }
    }

    @Override
    public void close() {
        isTerminated = true;
        // A waiter needs waking only while a request is pending.
        if(lastSentRequestId != null) {
            log.warn("Finished before wait, lastSentRequestId={}", lastSentRequestId);
            if(syncObject != null) {
                synchronized (syncObject) {
                    lastResponseId = null;
                    syncObject.notifyAll();
                }
            }
        }
        syncObject = null;
        log.debug("Listener {} for async exchange {}-{} close", this, outQueue, inQueue);
    }

    protected void initReplyListener() {
        if(syncObject != null){
            throw new IllegalStateException("Already initialized");
        }
        // Replies are read as CommonIdRequest payloads, and their id is what exchange compares
        // with the sent id.
        callback(CommonIdRequest.class).setConsumer(this::continueWaiting).forDestination(inQueue, this.callbacks::put);
        init();
        // The monitor is created after init, and its presence is what exchange treats as ready.
        syncObject = new Object();
        isTerminated = false;
        log.debug("Listener {} for async exchange {}-{} ready", this, outQueue, inQueue);
    }

    protected Long sendMessage(TOut message) throws InterruptedException {
        Long sentRequestId = message.getId();
        if(sentRequestId == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getSimpleName() + " required id.");
        }
        try {
            Future<RecordMetadata> send = producer.send(new ProducerRecord<>(outQueue, message));
            // Blocks until Kafka acknowledges the record, so the reply wait starts only after a
            // confirmed send.
            send.get();
            return sentRequestId;
        } catch (InterruptedException e) {
            log.error("Interrupt when send message, {}", ExceptionUtils.getStackTrace(e));
            // Restores the interrupt flag before rethrowing, so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw e;
        } catch (ExecutionException e) {
            log.error("Error at send message, {} cause: {}", e.toString(), ExceptionUtils.getStackTrace(e.getCause()));
            // Rethrown unchecked with the underlying cause instead of the ExecutionException
            // wrapper.
            throw new RuntimeException("Send message error", e.getCause());
        } catch (Exception e) {
            log.error("Unexpected exception when send message: {}", ExceptionUtils.getStackTrace(e));
            throw new RuntimeException("Send message error", e);
        }
    }

    /**
     * Runs for each reply on inQueue and wakes every waiter. The waiting thread decides whether
     * the stored id is the one it sent.
     */
    protected void continueWaiting(BaseRequest<CommonIdRequest> event) {
        synchronized(syncObject) {
            CommonIdRequest requestPayload = event.getRequestPayload();
            log.debug("continueWaiting {} for id={}", inQueue, requestPayload.getId());
            lastResponseId = requestPayload.getId();
            syncObject.notifyAll();
        }
    }
}
