package ru.tordenor.clearing.platform.messaging.service.sender;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.core.KafkaTemplate;

import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;

/**
 * Sends a payload to a topic as a {@code BaseRequest} with a new id and, unless switched off, first stores a
 * {@link RequestInfo} for that id. Built with {@code KafkaSender.setup()...build()}.
 */
public class KafkaSender {

    private static final Logger log = LoggerFactory.getLogger(KafkaSender.class);

    private final KafkaTemplate<String, Object> kafkaTemplate;
    private final Supplier<Long> idGenerator;
    private final Function<String, Consumer<RequestInfo>> imdgProvider;
    private final boolean saveRequestInfo;

    private KafkaSender(Builder builder) {
        this.kafkaTemplate = Objects.requireNonNull(builder.kafkaTemplate, "kafkaTemplate");
        this.idGenerator = Objects.requireNonNull(builder.idGenerator, "idGenerator");
        this.imdgProvider = builder.imdgProvider;
        this.saveRequestInfo = builder.saveRequestInfo;
    }

    public static <K, V> Builder setup() {
        return new Builder();
    }

    /**
     * Sends {@code payload} to {@code topic} and waits for the broker's acknowledgement.
     *
     * @return the id of the sent request, or null when it was not sent
     */
    public Long sendRequestToQueue(String topic, Object payload) {
        Long id = idGenerator.get();
        BaseRequest<Object> request = new BaseRequest<>();
        request.setId(id);
        request.setActionType(ActionType.SYSTEM);
        request.setRequestPayload(payload);
        try {
            if (saveRequestInfo && imdgProvider != null) {
                imdgProvider.apply(topic).accept(RequestInfo.create(id));
            }
            kafkaTemplate.send(topic, request).get();
            log.debug("Request id={} sent to \"{}\"", id, topic);
            return id;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error("Request id={} to \"{}\" not sent: interrupted", id, topic);
        } catch (ExecutionException e) {
            log.error("Request id={} to \"{}\" not sent", id, topic, e.getCause());
        } catch (RuntimeException e) {
            log.error("Request id={} to \"{}\" not sent", id, topic, e);
        }
        return null;
    }

    public static class Builder {
        private KafkaTemplate<String, Object> kafkaTemplate;
        private Supplier<Long> idGenerator;
        private Function<String, Consumer<RequestInfo>> imdgProvider;
        private boolean saveRequestInfo = true;

        public Builder setKafkaTemplate(KafkaTemplate<String, Object> kafkaTemplate) {
            this.kafkaTemplate = kafkaTemplate;
            return this;
        }

        /** Source of request ids. */
        public Builder idGenerator(Supplier<Long> idGenerator) {
            this.idGenerator = idGenerator;
            return this;
        }

        /** Gives, for a topic, where to store the {@link RequestInfo} of a request sent to it. */
        public Builder imdgProvider(Function<String, Consumer<RequestInfo>> imdgProvider) {
            this.imdgProvider = imdgProvider;
            return this;
        }

        public Builder saveRequestInfo(boolean saveRequestInfo) {
            this.saveRequestInfo = saveRequestInfo;
            return this;
        }

        public KafkaSender build() {
            return new KafkaSender(this);
        }
    }
}
