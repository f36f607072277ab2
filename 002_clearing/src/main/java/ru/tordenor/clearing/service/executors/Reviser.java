/*
 * Reconciles balances for one generation of SDf01 records in the in-memory grid and reports the
 * outcome as a single notification. Each record is mapped to its statement by inbound id and type,
 * then to a registry entry by account and company, and that entry's balance difference must be
 * zero. Records lacking a statement or registry entry are skipped without affecting the outcome.
 */
package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

@Component
public class Reviser {

    private final Logger log = LoggerFactory.getLogger(Reviser.class);

    /**
     * Notification texts: the first is sent when any checked registry entry has a non-zero
     * difference, the second otherwise.
     */
    private static final String reviseFailedMessage = "После сверки обнаружена разница между сверочным и фактическим балансом.";
    private static final String reviseSuccessMessage = "Ошибок после получения остатков не обнаружено.";

    private final Imdg<Registry> registryImdg;
    private final Imdg<Statement> statementImdg;
    private final Imdg<SDf01> sdf01Imdg;
    private final KafkaSender kafkaSender;


    public Reviser(ImdgProvider imdgProvider,
                   KafkaSender kafkaSender) {
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.statementImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
        this.sdf01Imdg = imdgProvider.getImdg("Map_SDf01", SDf01.class);
        this.kafkaSender = kafkaSender;
    }

    public void doRevise(Long sdf01Group) {
        Collection<SDf01> sdfs = findSdf01ByGroupId(sdf01Group);
        log.info("doing revise for {} sdfs", sdfs.size());
        // Set on the first non-zero difference and never reset, so one mismatch marks the whole
        // group as failed while the loop still logs every other record.
        boolean reviseFailed = false;
        for (SDf01 sdf : sdfs) {
            Optional<Statement> statement = statementsBySdf01(sdf);
            if (statement.isEmpty()) {
                log.trace("no statement for sdf01.id={}", sdf.getId());
                continue;
            }
            Optional<Registry> registry = findReg(statement.get());
            if (registry.isEmpty()) {
                log.trace("no registry for sdf01.id={} statement.id={}",
                        sdf.getId(), statement.get().getId());
                continue;
            }
            if (!checkDiffBalance(registry.get().getDiffBalance())) {
                log.info("sdf01.id={}, stmt.id={}, registry.id={} diffBalance is not zero: {}",
                        sdf.getId(), statement.get().getId(), registry.get().getId(),
                        registry.get().getDiffBalance());
                reviseFailed = true;
            }
            log.trace("revise ok for sdf01.id={}, stmt.id={}, registry.id={}",
                    sdf.getId(), statement.get().getId(), registry.get().getId());
        }

        // Sent even when the group is empty or every record was skipped; reviseFailed then stays
        // false, so the success text goes out with low priority.
        NotificationNewRequest reviseNotification = new NotificationNewRequest();
        reviseNotification.setObjectType(ObjectType.diff.getKey());
        reviseNotification.setComment(reviseFailed ? reviseFailedMessage : reviseSuccessMessage);
        reviseNotification.setPriority(reviseFailed ? Priority.HIGH.getKey() : Priority.LOW.getKey());
        kafkaSender.sendRequestToQueue("notification-new", reviseNotification);
        log.info("revise notification sent (revise {})", reviseFailed ? "error" : "success");

    }

    /**
     * The difference goes through safeBD before comparing, and compareTo rather than equals makes
     * values such as 0.00 and 0 both count as zero.
     */
    private boolean checkDiffBalance(BigDecimal diffBalance) {
        return BigDecimalUtil.safeBD(diffBalance).compareTo(BigDecimal.ZERO) == 0;
    }

    private Collection<SDf01> findSdf01ByGroupId(Long groupId) {
        // The condition is built by string concatenation, so group 42 gives "generationId = 42"
        // and a null id gives "generationId = null".
        return sdf01Imdg.getCollectionObjectsBySQL("generationId = " + groupId);
    }

    private Optional<Statement> statementsBySdf01(SDf01 sdf01) {
        ImdgPredicateBuilder predicateBuilder = statementImdg.predicateBuilder();
        // Matches statements whose inbound SDf id equals this record's id and whose in/out type is
        // type1; a missing single result becomes an empty Optional.
        ImdgPredicate stmtPredicate = predicateBuilder.and(
                predicateBuilder.equals("inSDfId", sdf01.getId()),
                predicateBuilder.equals("inOutSDfType", InOutSDfType.type1.getKey())
        );
        return Optional.ofNullable(statementImdg.getSingleObjectByPredicate(stmtPredicate));
    }

    private Optional<Registry> findReg(Statement statement) {
        // One fixed parameter set (A, M, no third value, T) feeds the code filter, so every lookup
        // uses the same SQL fragment and only account and company vary per statement.
        RegistryTradingParams registryTradingParams = new RegistryTradingParams(
                RegistryDesignation.A, RegistryInstrumentType.M, null, RegistryUnit.T
        );

        String sql = RegistryCodeSqlBuilder.getInstance(new RegistryTradingParams[]{registryTradingParams}).build();

        ImdgPredicateBuilder predicateBuilder = registryImdg.predicateBuilder();
        // The entry must satisfy the code filter, match the statement's account id, and have the
        // statement's addressee as its company id.
        ImdgPredicate registryPredicate = predicateBuilder.and(new ImdgPredicate[]{
                predicateBuilder.sql(sql),
                predicateBuilder.sql(sql),
                predicateBuilder.equals("accountId", statement.getAccountId()),
                predicateBuilder.equals("companyId", statement.getAddresseeId())
        });

        // A missing entry yields an empty Optional, which doRevise treats as a skip rather than a
        // failure.
        return Optional.ofNullable(registryImdg.getSingleObjectByPredicate(registryPredicate));
    }
}
