/*
 * Records, in the PairSdf map, which incoming file was matched with which outgoing one, driven by
 * messages on the pair-sdf destination. processRequest picks the first Table value whose
 * canProcess accepts the request's table name. Tables present in Table.outTables take the OUT path
 * and every other recognised table takes the IN path. The IN path always inserts a new PairSdf
 * holding only the in side. The OUT path walks from the out record to its in record through the
 * table's TableProcessor, then fills in the out side of the PairSdf the IN path stored, or inserts
 * an out-only PairSdf when any link is missing, so the IN request for a generation must be
 * processed first for the two to share one record.
 */
package ru.tordenor.clearing.utility.service;

import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.register.PairSdf;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.PairSdfRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.utility.Enum.Table;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class PairSdfService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Handle to Map_PairSdf, the only map this service inserts into or updates; the out and in
     * tables are only read.
     */
    private final Imdg<PairSdf> pairSdfImdg;

    /**
     * Kept so processOut can open the out and in table maps per request, because which maps to
     * read depends on the request's table.
     */
    private final ImdgProvider imdgProvider;

    @Autowired
    public PairSdfService(Consumer<String, Object> kafkaQueue, Producer<String, Object> kafkaProducer,
                           ImdgProvider imdgProvider) {
        super(kafkaQueue, kafkaProducer);
        this.pairSdfImdg = imdgProvider.getImdg("Map_PairSdf", PairSdf.class);
        this.imdgProvider = imdgProvider;
    }

    @Override
    public void afterPropertiesSet() {
        // Registers processRequest for PairSdfRequest messages on pair-sdf; init() is called only
        // after the callback is in the callbacks map.
        callback(PairSdfRequest.class).setConsumer(this::processRequest)
                .forDestination("pair-sdf", callbacks::put);
        init();
    }

    public void processRequest(BaseRequest<PairSdfRequest> pairSdfNewRequestBaseRequest) {
        log.info("Starting BaseRequest<PairSdfRequest>={} processing...",
                LogFormatter.toString(pairSdfNewRequestBaseRequest));

        PairSdfRequest request = pairSdfNewRequestBaseRequest.getRequestPayload();

        // Table.values() order breaks ties: if several tables accept the name, the first declared
        // one wins. An unmatched name leaves the Optional empty, and the request is only logged
        // with no map change.
        Optional<Table> table = Arrays.stream(Table.values()).filter(t -> t.canProcess(request.getTableSDf()))
                .findFirst();

        if (table.isPresent()) {
            // Membership in outTables alone selects the OUT path; the Table value is passed on so
            // its processor and map name can be looked up.
            if (Table.outTables.containsKey(table.get())) {
                processOut(request, table.get());
            } else {
                processIn(request);
            }

            log.info("Request with BaseRequest<PairSdfRequest>.id={} successfully processed!",
                    pairSdfNewRequestBaseRequest.getId());
        } else {
            log.info("Request with BaseRequest<PairSdfRequest>.id={} not processed, because not supported table = {}!",
                    pairSdfNewRequestBaseRequest.getId(),
                    request.getTableSDf());
        }
    }


    /**
     * Inserts without looking for an existing pair, so a repeated IN request for the same
     * generation adds a second record rather than replacing the first.
     */
    private void processIn(PairSdfRequest request) {
        log.info("Process PairSdfRequest={} (by IN)!", LogFormatter.toString(request));
        // определяем текущую дату
        Instant currDt = Instant.now();

        PairSdf pairSdf = new PairSdf();
        pairSdf.setCreated(currDt);
        pairSdf.setUpdated(currDt);
        // The generation id is stored as text via String.valueOf, and processOut later matches
        // against this inSDfId field.
        pairSdf.setInSDfId(String.valueOf(request.getGenerationId()));
        pairSdf.setInSDf(request.getFileNameSDf());

        // добавляем
        pairSdfImdg.insert(pairSdf);
        log.info("Successfully inserted PairSdf={} in map!", LogFormatter.toString(pairSdf));
    }

    private void processOut(PairSdfRequest request, Table outTable) {
        log.info("Process PairSdfRequest={} (by OUT)!", LogFormatter.toString(request));

        // Supplies three things: inSdfId reads the in-record id from an out record, inTable names
        // where in records live, and inGenerationId reads the in record's generation id.
        Table.TableProcessor processor = Table.outTables.get(outTable);

        // поиск  пары
        PairSdf pairSdf = null;
        // есть ли ИД запроса
        if (request.getGenerationId() != null) {
            Imdg<? extends TordenorObjectBase> outMap = imdgProvider.getImdg(outTable.getHazelcastMapName(),
                    outTable.getEntityClass());

            // Finds the out record produced by the request's generation; if several match, only
            // the first one is followed.
            TordenorObjectBase outSdf = outMap.getFirstObjectByFieldValues(Map.of("generationId", request.getGenerationId()));

            // A missing out record or a null in link ends the search with pairSdf still null, so
            // control falls to the insert branch below.
            if (outSdf != null && processor.inSdfId.apply(outSdf) != null) {

                Imdg<? extends TordenorObjectBase> inMap = imdgProvider.getImdg(processor.inTable.getHazelcastMapName(),
                        processor.inTable.getEntityClass());

                // The link value read from the out record is used directly as the in record's ID.
                TordenorObjectBase inSdf = inMap.getSingleObjectByID(processor.inSdfId.apply(outSdf));

                if (inSdf != null && processor.inGenerationId.apply(inSdf) != null) {
                    // Joins on inSDfId, the field processIn fills from the IN request's generation
                    // id; no match also leaves pairSdf null.
                    pairSdf = pairSdfImdg.getFirstObjectByFieldValues(Map.of("inSDfId", processor.inGenerationId.apply(inSdf)));
                }
            }
        }

        // определяем текущую дату
        Instant currDt = Instant.now();

        // если нашли - обновляем
        if (pairSdf != null) {
            // Only updated changes on an existing pair; created and the in side set by processIn
            // are kept.
            pairSdf.setUpdated(currDt);

            pairSdf.setOutSDfId(String.valueOf(request.getGenerationId()));
            pairSdf.setOutSDf(request.getFileNameSDf());

            // обновляем
            pairSdfImdg.update(pairSdf);
            log.info("Successfully updated PairSdf {} in map!", LogFormatter.toString(pairSdf));

        } else {
            // иначе добавляем
            pairSdf = new PairSdf();
            pairSdf.setCreated(currDt);
            pairSdf.setUpdated(currDt);
            // This record has no in side, and processIn always inserts its own record, so a later
            // IN request never merges into this one.
            pairSdf.setOutSDfId(String.valueOf(request.getGenerationId()));
            pairSdf.setOutSDf(request.getFileNameSDf());

            // добавляем
            pairSdfImdg.insert(pairSdf);
            log.info("Not found PairSdf(IN), inserted PairSdf={} in map!",
                    LogFormatter.toString(pairSdf));
        }
    }

}
