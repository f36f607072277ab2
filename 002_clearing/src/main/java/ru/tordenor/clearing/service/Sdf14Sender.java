/*
 * Creates an SDf14 record with result OK, stores it in the "Map_SDf14" grid map, and then sends an
 * SwtExporterRequest on the "swt-exporter" queue. The request carries the record's generation id
 * as group id, the SDF_14 table key, and the caller's session id. The insert comes before the
 * send, so the stored row exists when the request goes out. Both the record id and the generation
 * id come from the shared grid id generator.
 */
package ru.tordenor.clearing.service;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.sdf.SDf14;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.SdfResult;
import ru.tordenor.platform.enumeration.SwtTable;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Component
public class Sdf14Sender {

    private final ImdgId idGenerator;

    private final Imdg<SDf14> sDf14Imdg;

    private final KafkaSender kafkaSender;

    private static DateTimeFormatter tmTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    public Sdf14Sender(ImdgProvider imdgProvider, KafkaSender kafkaSender) {
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.sDf14Imdg = imdgProvider.getImdg("Map_SDf14", SDf14.class);
        this.kafkaSender = kafkaSender;
    }

    public void sendSdf14(Long sessionId) {
        SDf14 sdf14 = new SDf14();
        sdf14.setId(idGenerator.nextId());
        // The result is always set to the OK key.
        sdf14.setResult(SdfResult.OK.getKey());
        sdf14.setGenerationTime(Instant.now());

        // A second nextId call gives a generationId different from id, and the exporter request
        // groups by this value.
        sdf14.setGenerationId(idGenerator.nextId());
        sDf14Imdg.insert(sdf14);

        SwtExporterRequest swtReq = new SwtExporterRequest();
        swtReq.setGroupId(sdf14.getGenerationId());
        swtReq.setType(SwtTable.SDF_14.getKey());
        // The session id is passed through unchanged from the caller.
        swtReq.setSessionId(sessionId);
        kafkaSender.sendRequestToQueue("swt-exporter", swtReq);
        log.info("created sdf14.id {}, sent request to export", sdf14.getId());
    }
}
