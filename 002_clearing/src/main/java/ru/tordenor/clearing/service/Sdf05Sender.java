/*
 * Builds one SDf05 record per call, stores it in the "Map_SDf05" grid map, and then publishes an
 * ExportToFileRequest on the "export-process" queue that names the record's generation id and the
 * table "DF-05". The record is inserted before the request is sent, so a consumer that looks up
 * that group id can already find the stored row. Only pr comes from the caller; every other field
 * is generated here.
 */
package ru.tordenor.clearing.service;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.sdf.SDf05;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Component
public class Sdf05Sender {

    private final ImdgId idGenerator;

    private final Imdg<SDf05> sDf05Imdg;

    private final KafkaSender kafkaSender;

    /**
     * Formats the time as 24-hour hours, minutes and seconds joined by colons. The formatter is
     * immutable, so one static instance can be shared by all calls.
     */
    private static DateTimeFormatter tmTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    public Sdf05Sender(ImdgProvider imdgProvider, KafkaSender kafkaSender) {
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.sDf05Imdg = imdgProvider.getImdg("Map_SDf05", SDf05.class);
        this.kafkaSender = kafkaSender;
    }

    public void sendSdf05(String pr) {
        SDf05 sdf05 = new SDf05();
        sdf05.setId(idGenerator.nextId());

        sdf05.setTp(BigDecimal.ZERO);
        // Date and time are read from the clock in two separate calls, in the JVM default zone,
        // and tm is stored as text rather than as a LocalTime.
        sdf05.setDt(LocalDate.now());
        sdf05.setTm(LocalTime.now().format(tmTimeFormatter));
        sdf05.setPr(pr);
        sdf05.setGenerationTime(Instant.now());

        // This is a second nextId call, so generationId differs from id. The export request below
        // refers to the record by this value, not by id.
        sdf05.setGenerationId(idGenerator.nextId());
        sDf05Imdg.insert(sdf05);

        ExportToFileRequest exportRequest = new ExportToFileRequest();
        exportRequest.setSdfGroupId(sdf05.getGenerationId());
        exportRequest.setNameOfTable("DF-05");
        kafkaSender.sendRequestToQueue("export-process", exportRequest);
        log.info("created sdf05.id {}, sent request to export", sdf05.getId());
    }
}
