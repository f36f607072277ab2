package ru.tordenor.clearing.platform.messaging.service;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.errors.WakeupException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;

import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.serialization.MessageMapper;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Reads Kafka topics and hands each message, as a {@code BaseRequest} whose payload is bound to the class
 * given in {@link #callback(Class)}, to the callback registered for its topic. A subclass registers its
 * callbacks with {@code callback(X.class).setFunction(..).forDestination(topic, callbacks::put)} and then
 * calls {@link #init()}, which starts one polling thread.
 * <p>
 * The answer of a {@code setFunction} callback is sent to {@value #REPLY_TOPIC} through the producer given to
 * the constructor: the returned {@link RequestInfoUpdate}, or {@link Status#Success} for the request id when it
 * returns null, or {@link Status#Error} when it throws.
 */
public class QueueConsumer implements DisposableBean {

    public static final String REPLY_TOPIC = "request-info-update";

    private static final Logger queueLog = LoggerFactory.getLogger(QueueConsumer.class);
    private static final Duration POLL_TIMEOUT = Duration.ofMillis(500);

    /** Callbacks by topic. */
    protected final Map<String, Callback<?>> callbacks = new ConcurrentHashMap<>();

    private final Consumer<String, Object> kafkaQueue;
    private final Producer<String, Object> kafkaProducer;
    private volatile boolean running;
    private Thread pollThread;

    public QueueConsumer(Consumer<String, Object> kafkaQueue) {
        this(kafkaQueue, null);
    }

    public QueueConsumer(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer) {
        this.kafkaQueue = kafkaQueue;
        this.kafkaProducer = kafkaProducer;
    }

    /**
     * Starts a callback whose messages carry a payload of class {@code payloadClass}.
     */
    protected <T> Callback<T> callback(Class<T> payloadClass) {
        return new Callback<>(payloadClass);
    }

    /**
     * Subscribes to the topics of the registered callbacks and starts reading them on a thread of its own.
     */
    public synchronized void init() {
        if (pollThread != null) {
            throw new IllegalStateException(getClass().getSimpleName() + " already started");
        }
        if (callbacks.isEmpty()) {
            queueLog.warn("{}: no callbacks registered, nothing to read", getClass().getSimpleName());
            return;
        }
        kafkaQueue.subscribe(new ArrayList<>(callbacks.keySet()));
        running = true;
        pollThread = new Thread(this::pollLoop, getClass().getSimpleName() + "-kafka");
        // not a daemon: a program that only listens stays up until its context closes (destroy)
        pollThread.setDaemon(false);
        pollThread.start();
        queueLog.info("{} listens to {}", getClass().getSimpleName(), callbacks.keySet());
    }

    @Override
    public void destroy() {
        running = false;
        if (pollThread != null) {
            kafkaQueue.wakeup();
        }
    }

    /**
     * Validates the payload with the validator that {@code validatorBuilder} makes for it.
     *
     * @return null when the payload is valid or no builder is given, else an {@link Status#Error} answer with
     *         the first error, resolved by {@code messageResolver}
     */
    protected <R> RequestInfoUpdate validate(BaseRequest<R> userRequest, Function<R, IValidator> validatorBuilder,
                                             IMessageResolver messageResolver) {
        if (validatorBuilder == null) {
            return null;
        }
        Optional<EnumMessage> error = validatorBuilder.apply(userRequest.getRequestPayload()).tillFirstError();
        if (error.isEmpty()) {
            return null;
        }
        String message = messageResolver.resolve(error.get());
        queueLog.warn("validation error for request id={}: {}", userRequest.getId(), message);
        return new RequestInfoUpdate(userRequest.getId(), Status.Error, message);
    }

    private void pollLoop() {
        try {
            while (running) {
                try {
                    ConsumerRecords<String, Object> records = kafkaQueue.poll(POLL_TIMEOUT);
                    for (ConsumerRecord<String, Object> record : records) {
                        Callback<?> callback = callbacks.get(record.topic());
                        if (callback == null) {
                            queueLog.warn("no callback for topic {}", record.topic());
                        } else if (record.value() == null) {
                            queueLog.warn("empty message in topic {}, offset {}", record.topic(), record.offset());
                        } else {
                            callback.handle(record.topic(), record.value());
                        }
                    }
                    if (!records.isEmpty()) {
                        kafkaQueue.commitSync();
                    }
                } catch (WakeupException e) {
                    throw e;
                } catch (RuntimeException e) {
                    queueLog.error("{}: error reading {}", getClass().getSimpleName(), callbacks.keySet(), e);
                    Thread.sleep(POLL_TIMEOUT.toMillis());
                }
            }
        } catch (WakeupException e) {
            queueLog.debug("{} stopped", getClass().getSimpleName());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            kafkaQueue.close();
        }
    }

    private void reply(BaseRequest<?> request, RequestInfoUpdate answer) {
        if (answer.getId() == null) {
            answer.setId(request.getId());
        }
        if (answer.getId() == null) {
            queueLog.debug("no request id, answer {} not sent", answer);
            return;
        }
        if (kafkaProducer == null) {
            queueLog.debug("no producer, answer {} not sent", answer);
            return;
        }
        BaseRequest<RequestInfoUpdate> message = new BaseRequest<>();
        message.setId(answer.getId());
        message.setActionType(ActionType.SYSTEM);
        message.setUserId(request.getUserId());
        message.setCorrelationId(request.getCorrelationId());
        message.setRequestPayload(answer);
        kafkaProducer.send(new ProducerRecord<>(REPLY_TOPIC, message), (metadata, e) -> {
            if (e != null) {
                queueLog.error("answer {} not sent to {}", answer, REPLY_TOPIC, e);
            }
        });
    }

    /**
     * A handler of one topic: reads its messages as {@code BaseRequest<T>}.
     */
    public class Callback<T> {
        private final Class<T> payloadClass;
        private final JavaType requestType;
        private Function<BaseRequest<T>, RequestInfoUpdate> function;
        private java.util.function.Consumer<BaseRequest<T>> consumer;

        Callback(Class<T> payloadClass) {
            this.payloadClass = payloadClass;
            this.requestType = MessageMapper.MAPPER.getTypeFactory().constructParametricType(BaseRequest.class, payloadClass);
        }

        /** The handler answers each request; see {@link QueueConsumer}. */
        public Callback<T> setFunction(Function<BaseRequest<T>, RequestInfoUpdate> function) {
            this.function = function;
            this.consumer = null;
            return this;
        }

        /** The handler takes each request and sends no answer. */
        public Callback<T> setConsumer(java.util.function.Consumer<BaseRequest<T>> consumer) {
            this.consumer = consumer;
            this.function = null;
            return this;
        }

        /** Registers this callback for {@code topic}, e.g. {@code forDestination("topic", callbacks::put)}. */
        public void forDestination(String topic, BiConsumer<String, Callback<?>> registry) {
            registry.accept(topic, this);
        }

        void handle(String topic, Object value) {
            BaseRequest<T> request;
            try {
                request = read(value);
            } catch (Exception e) {
                queueLog.error("can't read {} from topic {}: {}", payloadClass.getSimpleName(), topic, value, e);
                return;
            }
            if (consumer != null) {
                try {
                    consumer.accept(request);
                } catch (Exception e) {
                    queueLog.error("error at handling request id={} from topic {}", request.getId(), topic, e);
                }
            } else if (function != null) {
                RequestInfoUpdate answer;
                try {
                    answer = function.apply(request);
                    if (answer == null) {
                        answer = new RequestInfoUpdate(request.getId(), Status.Success, null);
                    }
                } catch (Exception e) {
                    queueLog.error("error at handling request id={} from topic {}", request.getId(), topic, e);
                    answer = new RequestInfoUpdate(request.getId(), Status.Error, e.getMessage());
                }
                reply(request, answer);
            }
        }

        @SuppressWarnings("unchecked")
        private BaseRequest<T> read(Object value) throws java.io.IOException {
            if (value instanceof BaseRequest) {
                BaseRequest<T> request = (BaseRequest<T>) value;
                Object payload = request.getRequestPayload();
                if (payload != null && !payloadClass.isInstance(payload)) {
                    ((BaseRequest<Object>) request).setRequestPayload(MessageMapper.MAPPER.convertValue(payload, payloadClass));
                }
                return request;
            }
            JsonNode tree;
            if (value instanceof JsonNode) {
                tree = (JsonNode) value;
            } else if (value instanceof byte[]) {
                tree = MessageMapper.MAPPER.readTree((byte[]) value);
            } else {
                tree = MessageMapper.MAPPER.readTree(value.toString());
            }
            return MessageMapper.MAPPER.readerFor(requestType).readValue(tree);
        }
    }
}
