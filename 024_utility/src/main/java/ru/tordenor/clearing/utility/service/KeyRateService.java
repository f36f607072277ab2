/*
 * Applies key-rate requests taken from three Kafka destinations to the "Map_KeyRate" map: it
 * creates a rate, overwrites its fields, or deletes it by id. afterPropertiesSet runs after the
 * constructor has set the map. It puts each handler into callbacks under its destination name and
 * only then calls init().
 */
package ru.tordenor.clearing.utility.service;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.KeyRate;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.KeyRateNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.KeyRateUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Deprecated
@Service
public class KeyRateService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Map shared by all three handlers; it is looked up once in the constructor.
     */
    private final Imdg<KeyRate> keyRateMap;


    @Autowired
    public KeyRateService(Consumer<String, Object> kafkaQueue,
                          Producer<String, Object> kafkaProducer,
                          ImdgProvider imdgProvider) {
        super(kafkaQueue, kafkaProducer);

        keyRateMap = imdgProvider.getImdg("Map_KeyRate", KeyRate.class);
    }

    @Override
    public void afterPropertiesSet() {

        // Binds destination "key-rate-new" to newKeyRate, with KeyRateNewRequest as the expected
        // payload class.
        callback(KeyRateNewRequest.class)
                .setConsumer(this::newKeyRate)
                .forDestination("key-rate-new", callbacks::put);

        callback(KeyRateUpdateRequest.class)
                .setConsumer(this::updateKeyRate)
                .forDestination("key-rate-update", callbacks::put);

        // CommonDeleteRequest is a generic payload; only the "key-rate-delete" destination ties it
        // to key rates.
        callback(CommonDeleteRequest.class)
                .setConsumer(this::deleteKeyRate)
                .forDestination("key-rate-delete", callbacks::put);

        init();
    }

    private void newKeyRate(BaseRequest<KeyRateNewRequest> userRequest) {
        KeyRateNewRequest req = userRequest.getRequestPayload();
        log.debug("KeyRateNewRequest received");

        KeyRate keyRate = new KeyRate();
        keyRate.setEndDate(req.getEndDate());
        keyRate.setDocument(req.getDocument());
        keyRate.setRate(req.getKeyRate());
        keyRate.setStartDate(req.getStartDate());
        // The workflow status is set to Active only at creation; updateKeyRate leaves it
        // unchanged.
        keyRate.setWorkflowStatus(Status.Active.getKey());
        keyRateMap.insert(keyRate);
        // The id is read after insert, so the log shows whatever id the insert assigned to the
        // object.
        log.debug("successfully processed, new id {}", keyRate.getId());
    }

    private void updateKeyRate(BaseRequest<KeyRateUpdateRequest> userRequest) {
        KeyRateUpdateRequest req = userRequest.getRequestPayload();
        log.debug("KeyRateUpdateRequest received id = {}", req.getId());

        KeyRate keyRate = keyRateMap.getSingleObjectByID(req.getId());

        // All four fields are overwritten with the request's values, including any null ones, with
        // no merge.
        keyRate.setEndDate(req.getEndDate());
        keyRate.setDocument(req.getDocument());
        keyRate.setRate(req.getKeyRate());
        keyRate.setStartDate(req.getStartDate());
        keyRateMap.update(keyRate);
    }

    private void deleteKeyRate(BaseRequest<CommonDeleteRequest> userRequest) {
        CommonDeleteRequest req = userRequest.getRequestPayload();
        log.debug("CommonDeleteRequest received id = {}", req.getId());

        // The stored object is fetched first and then passed to delete, rather than deleting by
        // id.
        KeyRate keyRate = keyRateMap.getSingleObjectByID(req.getId());
        keyRateMap.delete(keyRate);
    }
}
