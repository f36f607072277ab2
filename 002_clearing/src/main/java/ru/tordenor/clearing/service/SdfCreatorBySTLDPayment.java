/*
 * Turns payment instructions in stld status into SDf03 or SDf11 records, notifies processing
 * queues, then moves the instructions to a new status. createSdfFromPaymentInstructionSTLD drives
 * the run. It draws one generation id and buckets the instructions with group. It builds and
 * inserts records for each sender batch through saveSdfBeforeSendToKafka, sends one request per
 * distinct queue, and only afterwards rewrites each instruction's transactionStatus. The grid maps
 * opened in the constructor are the shared state, and the records and queue requests are tied
 * together by the same generation id.
 */
package ru.tordenor.clearing.service;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.sdf.SDf11;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SdfClearingRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.builder.Sdf03Builder;
import ru.tordenor.clearing.service.builder.Sdf11Builder;
import ru.tordenor.clearing.service.order.PaymentInstructionSorter;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.TransactionStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

@Component
public class SdfCreatorBySTLDPayment {
    private Logger log = LoggerFactory.getLogger(this.getClass());

    private final Imdg<PaymentInstruction> paymentImdgs;
    private final Imdg<ClearingMemberCategory> clearingMemberCategoryImdg;
    private final Imdg<Company> companyImdg;
    private final ImdgId idGenerator;
    private final PaymentInstructionSorter senderGroupSorter;
    private final Imdg<SDf03> sdf03Imdg;
    private final Imdg<SDf11> sdf11Imdg;
    private final KafkaSender kafkaSender;

    @Autowired
    public SdfCreatorBySTLDPayment(
            ImdgProvider imdgProvider,
            PaymentInstructionSorter senderGroupSorter,
            @Qualifier("kafkaSender") KafkaSender kafkaSender) {
        // Each grid map is looked up once by name and kept for the component's lifetime.
        this.paymentImdgs = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
        this.clearingMemberCategoryImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
        this.sdf03Imdg = imdgProvider.getImdg("Map_SDf03", SDf03.class);
        this.sdf11Imdg = imdgProvider.getImdg("Map_SDf11", SDf11.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.senderGroupSorter = senderGroupSorter;
        this.kafkaSender = kafkaSender;
    }

    public void createSdfFromPaymentInstructionSTLD() {
        // One id per run; every SDf record built below and every queue request carries it.
        Long generationId = idGenerator.nextId();
        Collection<PaymentInstruction> paymentInstructionFound = paymentImdgs.getCollectionObjectsByFieldValues(
                Map.of("transactionStatus", TransactionStatus.stld.getKey()));
        log.info("Found {} PaymentInstruction by status {}", paymentInstructionFound.size(), TransactionStatus.stld.getKey());

        List<Map.Entry<GroupWrapper, Collection<List<PaymentInstruction>>>> allEntries =
                group(paymentInstructionFound);

        // A set, so a queue gets one request per run however many batches target it; a null from
        // an unmatched category lands here and is dropped at send time.
        Set<String> queueToSend = new HashSet<>();
        allEntries.forEach(entry -> {
            log.info("Group category {}, index {}", entry.getKey().category, entry.getKey().getSortIndex());
            GroupWrapper group = entry.getKey();
            Collection<List<PaymentInstruction>> bySenderGroups = entry.getValue();
            for ( List<PaymentInstruction> bySenderGroup : bySenderGroups )
            {
                // Lists produced by groupingBy hold at least one element, so next() always finds
                // one, and every element in the list shares this sender id.
                Long senderIdSpecificToGroup = bySenderGroup.iterator().next().getSenderId();
                log.info("Group senderId {}", senderIdSpecificToGroup);
                // The category passed is the one carried by the group key, not looked up again for
                // this sender.
                queueToSend.add(saveSdfBeforeSendToKafka(senderIdSpecificToGroup, group.category, bySenderGroup, generationId));
            }

        });
        log.info("Send command target queue: {}", queueToSend);

        // Requests go out before any status change, so if sending throws, the instructions are
        // never updated and keep their stld status.
        sendToKafkaSDFRequests(queueToSend, generationId);

        allEntries.forEach(entry -> {
            GroupWrapper group = entry.getKey();
            log.info("updating transactionStatus Group category {} index {}", group.category, group.getSortIndex());
            TransactionStatus stat;
            // Only I, V and B groups become sent; every other group becomes notSent, including the
            // sender-1 group when its category is none of these, although saveSdfBeforeSendToKafka
            // builds SDf03 records for sender 1.
            if (group.category.equals(ClearingCategory.I)
                    || group.category.equals(ClearingCategory.V)
                    || group.category.equals(ClearingCategory.B)) {
                stat = TransactionStatus.sent;
            } else {
                stat = TransactionStatus.notSent;
            }
            entry.getValue().forEach(
                    senderInstructions -> {
                        senderInstructions.forEach(
                                paymentInstruction -> {
                                    paymentInstruction.setTransactionStatus(stat.getKey());
                                    // Each instruction is written back on its own; the new status
                                    // keeps it out of the next stld query.
                                    paymentImdgs.update(paymentInstruction);
                                });
                    }
            );
        });
    }

    /**
     * Instructions with no sender are dropped. The rest are keyed by GroupWrapper, whose equality
     * depends only on sort index, so the instructions of two B senders fall into one bucket. The
     * map keeps whichever wrapper it saw first as the key, and that wrapper's category labels the
     * whole bucket. Each bucket is then split again by sender id, and buckets are sorted by index.
     */
    public List<Map.Entry<GroupWrapper, Collection<List<PaymentInstruction>>>> group(
            Collection<PaymentInstruction> payments
    ) {

        return payments.stream()
                .flatMap(paymentInstruction -> {
                    Long senderId = paymentInstruction.getSenderId();

                    if (senderId == null) {
                        return Stream.empty();
                    }

                    // One category lookup per instruction, so the grid is queried once for every
                    // instruction.
                    ClearingCategory clearingCategory = getClearingCategory(paymentInstruction);

                    return Stream.of(new Pair<>(new GroupWrapper(clearingCategory, senderId), paymentInstruction));
                })
                .collect(
                        Collectors.groupingBy(
                                Pair::getFirst,
                                Collectors.mapping(
                                        Pair::getSecond,
                                        Collectors.toList())
                        )
                ).entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .<Map.Entry<GroupWrapper, Collection<List<PaymentInstruction>>>>map(
                        entry -> {
                            // This second grouping restores the per-sender split that GroupWrapper
                            // equality merged away.
                            Collection<List<PaymentInstruction>> values = entry.getValue().stream()
                                    .collect(Collectors.groupingBy(PaymentInstruction::getSenderId))
                                    .values();
                            return new AbstractMap.SimpleEntry<>(
                                    entry.getKey(),
                                    values
                            );
                        }
                ).toList();
    }

    /**
     * Groups are identified and ordered by their sort index only.
     */
    public static class GroupWrapper implements Comparable<GroupWrapper> {
        private final Long senderId;
        private final ClearingCategory category;

        public GroupWrapper(ClearingCategory clearingCategory, Long senderId) {
            this.category = clearingCategory;
            this.senderId = senderId;
        }

        private Integer getSortIndex() {
            if (category == ClearingCategory.I) {
                return 0;
            } else if (senderId == 1) {
                return 1;
            } else if (category == ClearingCategory.V) {
                return 2;
            } else if (category == ClearingCategory.B) {
                return 3;
            } else {
                return 4;
            }
        }

        @Override
        public int compareTo(GroupWrapper o) {
            Integer thisIndex = getSortIndex();
            Integer otherIndex = o.getSortIndex();
            return thisIndex.compareTo(otherIndex);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GroupWrapper that = (GroupWrapper) o;
            // Wrappers with different senders or categories are equal when their indexes match,
            // which is what merges senders inside group.
            return Objects.equals(getSortIndex(), that.getSortIndex());
        }

        @Override
        public int hashCode() {
            // The index itself, 0 to 4, serves as the hash, consistent with equals.
            return getSortIndex();
        }
    }

    /**
     * Finds the sender's ClearingMemberCategory record by companyId and maps its key to a
     * ClearingCategory. A missing record is only logged at trace level, and the method still
     * resolves a category through getEnumByKeyOrUndefined.
     */
    ClearingCategory getClearingCategory(PaymentInstruction paymentInstruction) {
        ClearingMemberCategory category = clearingMemberCategoryImdg.getFirstObjectByFieldValues(
                Map.of("companyId", paymentInstruction.getSenderId()));

        if (category == null)
            log.trace("ClearingMemberCategory not found by paymentInstruction[{}].companyId={}",
                    paymentInstruction.getId(),
                    paymentInstruction.getSenderId());

        String categoryKey = category != null ? category.getClearingMemberCategory() : "";
        return IEnumKey.getEnumByKeyOrUndefined(ClearingCategory.class, categoryKey);
    }

    private String saveSdfBeforeSendToKafka(
            Long senderId,
            ClearingCategory category,
            List<PaymentInstruction> batch,
            Long generationId)
    {
        String queue = null;
        if (
            Sender.One.equalsById(senderId)
                || category.equals(ClearingCategory.I)
                || category.equals(ClearingCategory.V))
        {
            batch.stream()
                 .map(paymentInstruction -> (new Sdf03Builder(companyImdg)).buildSdf03(paymentInstruction, generationId))
                 .forEach(sdf03Imdg::insert);

            queue = "sdf03-process";
        }
        else if (category.equals(ClearingCategory.B))
        {
            batch.stream()
                 .map(paymentInstruction -> (new Sdf11Builder(companyImdg)).buildSdf11(paymentInstruction, generationId))
                 .forEach(sdf11Imdg::insert);

            queue = "sdf11-process";
        }
        else {
            log.error("Unknown action (sdf03/sdf11) senderId {}, generationId {}, category {}", senderId, generationId, category);
        }

        log.debug("Prepare send to kafka command, CategoryD={}, destination queue={}", category, queue);

        return queue;
    }

    /**
     * The message holds no records, only the generation id of this run.
     */
    private void sendToKafkaSDFRequests(Collection<String> queues, Long generationId)
    {
        for (String kQueue : queues) {
            if (kQueue == null) {
                log.trace("Ignore null queue destination");
                continue;
            }

            SdfClearingRequest kafkaMessage = new SdfClearingRequest();
            kafkaMessage.setGroupId(generationId);

            // The returned request id is only logged.
            Long requestId = kafkaSender.sendRequestToQueue(kQueue, kafkaMessage);
            log.debug("Send to kafka command, queue={}, requestId={}, generationId={}",
                    kQueue, requestId, generationId);
        }
    }
}
