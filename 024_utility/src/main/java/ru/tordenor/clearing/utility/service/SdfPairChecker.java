/*
 * Runs a daily completeness check each time a launcher command arrives on the checkSdfPair task
 * topic. checkOnDate collects SDf09 and SDf02 records whose generationTime falls within the
 * current day. If either collection is empty, it sends one high-priority notification request to
 * notification-new whose comment names the missing pair or pairs. Nothing is sent when both
 * collections have records. The incoming command is never read; only its arrival triggers the
 * check.
 */
package ru.tordenor.clearing.utility.service;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.sdf.SDf09;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.iml.hazelcast.adapter.predicate.ImdgPredicateBuilderHazelcast;
import ru.tordenor.platform.utils.time.TimeUtil;

@Service
public class SdfPairChecker extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<SDf02> sDf02Imdg;
    private final Imdg<SDf09> sDf09Imdg;
    private final ImdgProvider imdgProvider;
    /**
     * Publishes the notification request built in checkOnDate.
     */
    private final KafkaSender kafkaSender;


    @Autowired
    public SdfPairChecker(ImdgProvider imdgProvider, KafkaSender kafkaSender,
                          Producer<String, Object> kafkaProducer, Consumer<String, Object> kafkaQueue) {
        super(kafkaQueue, kafkaProducer);
        this.imdgProvider = imdgProvider;
        this.kafkaSender = kafkaSender;
        // Both maps are opened once here and queried on every check with the same predicate.
        this.sDf02Imdg = imdgProvider.getImdg("Map_SDf02", SDf02.class);
        this.sDf09Imdg = imdgProvider.getImdg("Map_SDf09", SDf09.class);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Binds checkOnDate to LauncherCommandRequest messages on the topic named by
        // Task.checkSdfPair; init() follows the registration.
        callback(LauncherCommandRequest.class).setConsumer(this::checkOnDate)
                .forDestination(Task.checkSdfPair.topic(), callbacks::put);
        init();
    }

    public void checkOnDate(BaseRequest<LauncherCommandRequest> authEvent) {
        ImdgPredicateBuilder builder = ImdgPredicateBuilderHazelcast.instance();
        Instant now = Instant.now();
        // The window runs from TimeUtil.startOfDay(now) to exactly 24 hours later, because
        // ChronoUnit.DAYS on an Instant adds 86400 seconds; a check at any time of day covers the
        // whole of that day.
        Instant tradingDayStart = TimeUtil.startOfDay(now);
        Instant tradingDayEnd = tradingDayStart.plus(1, ChronoUnit.DAYS);
        // Half-open range: a record generated exactly at the day start counts, one generated
        // exactly at the next day's start does not, so no record falls into two consecutive days.
        ImdgPredicate predicate = builder.and(
                builder.greatEqual("generationTime", tradingDayStart),
                builder.less("generationTime", tradingDayEnd));
        // Both maps are filtered on the same generationTime field, so the two counts cover the
        // identical window.
        Collection<SDf09> sdf09OnDate = sDf09Imdg.getCollectionObjectsByPredicate(predicate);
        Collection<SDf02> sdf02OnDate = sDf02Imdg.getCollectionObjectsByPredicate(predicate);
        log.debug("Found {} sdf09 records in range {} - {}", sdf09OnDate.size(), tradingDayStart, tradingDayEnd);
        log.debug("Found {} sdf02 records in range {} - {}", sdf02OnDate.size(), tradingDayStart, tradingDayEnd);
        String message = null;
        // Both-empty is tested first, so a day with no records of either kind yields one combined
        // message instead of two separate ones.
        if (sdf09OnDate.isEmpty() && sdf02OnDate.isEmpty()) {
            message = "Отсутствуют пары ДФ-01/ДФ-57 и ДФ-08/ДФ-21";
        } else if (sdf09OnDate.isEmpty()) {
            message = "Отсутствует пара ДФ-08/ДФ-21";
        } else if (sdf02OnDate.isEmpty()) {
            message = "Отсутствует пара ДФ-01/ДФ-57";
        }
        // A null message means both collections were non-empty, and no request is sent.
        if (message != null) {
            String destination = "notification-new";
            NotificationNewRequest request = new NotificationNewRequest();
            request.setObjectType("RGST");
            // The priority is sent as the enum's key, not the enum itself.
            request.setPriority(Priority.HIGH.getKey());
            request.setComment(message);
            log.debug("Send message to kafka \"{}\": {}", destination, LogFormatter.toStringWrapper(request));
            kafkaSender.sendRequestToQueue(destination, request);
        }
    }
}
