/*
 * Runs the balance-reconciliation steps of a clearing session. submit picks one of five handlers
 * by task type. Two handlers build an SDf51 or SDf56 record, insert it into its grid map and
 * publish a request carrying its generation id to a Kafka queue. The other three work on Registry
 * entries: one copies amounts from pending full statements into check and difference balances, one
 * copies the actual balance into the plan balance, and one compares the two and fails the stage
 * with a high-priority notification when any differ. Every grid map is looked up once in the
 * constructor and then shared by all handlers.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf51;
import ru.zennonia.classes.statics.data.sdf.SDf56;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SdfClearingRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.StatementType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.StatementRevisePredicate;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Prototype scope gives each injection point its own instance, so the map handles and the id
 * generator are not shared between stage objects.
 */
@Service
@Scope("prototype")
public class BalanceRevise implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private ImdgProvider imdgProvider;

    private ImdgId idGenerator;

    private Imdg<Statement> statementImdg;
    private Imdg<Registry> registryImdg;
    private Imdg<Currency> currencyImdg;
    private Imdg<SDf51> sDf51Imdg;
    private Imdg<SDf56> sDf56Imdg;

    private KafkaSender kafkaSender;

    /**
     * Map names are fixed strings resolved at construction time, so every handler reuses the same
     * handles and generator instead of looking them up per task.
     */
    @Autowired
    public BalanceRevise(ImdgProvider imdgProvider, KafkaSender kafkaSender) {
        this.imdgProvider = imdgProvider;
        idGenerator = imdgProvider.getImdgIdGenerator();
        statementImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
        currencyImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        sDf51Imdg = imdgProvider.getImdg("Map_sDf51", SDf51.class);
        sDf56Imdg = imdgProvider.getImdg("Map_sDf56", SDf56.class);
        this.kafkaSender = kafkaSender;
    }

    /**
     * StartRevise and FormingPaymentInstruction share the SDf56 path. The task data is used as a
     * start time only when it is a LocalTime; any other payload, including null, falls back to the
     * statement-based start in sendSdfs56. Any task type without a case throws
     * IllegalStateException.
     */
    @Override
    public StageResult<?> submit(Task<?> task) {
        switch (task.getTaskType()) {
            case SDF51:
                return sendSdfs51();
            case StartRevise:
            case FormingPaymentInstruction:
                LocalTime fromTime = null;
                if (task.getData() instanceof LocalTime) {
                    fromTime = (LocalTime) task.getData();
                }
                return sendSdfs56(fromTime);
            case ContinueRevise: return revise();
            case StartRevisePart1: return reviseStage1();
            case AgainRevise: return reviseStage3();
            default:
                throw new IllegalStateException("unknown task " + task.getTaskType());
        }
    }

    /**
     * Resolves the start of the SDf56 window in three steps. An explicit time is placed on today's
     * date, so 09:30 becomes today 09:30 in epoch millis. Without one, the latest created time
     * among statements matched by the revise predicate is used. If no statement matches, null is
     * passed on and newSDf56 falls back to one day before now.
     */
    private StageResult<?> sendSdfs56(LocalTime fromTime) {
        Long millis = null;
        if (fromTime != null) {
            log.debug("sendSdf 56, parameter fromTime={}", fromTime);
            Instant fromInstant = TimeUtil.localDateTimeToInstant(LocalDateTime.of(LocalDate.now(), fromTime));
            millis = fromInstant.toEpochMilli();
        } else {
            // The ids of all currencies restrict the statement search to statements the revise
            // predicate links to those currencies.
            Collection<Long> currencies = currencyImdg.projectSingleAttribute("id");
            Statement statement = statementImdg.aggregateByMax("created", StatementRevisePredicate.get(statementImdg, currencies));
            if (statement != null) {
                log.debug("sendSdf 56, parameter fromTime not set, use max(statement.created)={}", statement.getCreated());
                millis = statement.getCreated().toEpochMilli();
            } else {
                log.debug("sendSdf 56, parameter fromTime not set, and statement's not found.");
            }
        }
        newSDf56(millis);
        return new StageResult<>(null, true);
    }

    private StageResult<?> sendSdfs51() {
        newSDf51();
        return new StageResult<>(null, true);
    }

    /**
     * For each pending, full statement of inOutSDfType type1, finds the matching A/M/T registry by
     * account and security. It stores the statement amount as the check balance and balance minus
     * check balance as the difference. For example, a balance of 100 and a statement amount of 90
     * give a difference of 10. Statement status is not changed here.
     */
    private StageResult<?> revise() {
        String statementSQL = String.format("inOutSDfType = %s and operationStatus = %s and statementType = %s",
                InOutSDfType.type1.getKey(),
                OperationStatus.Pending.getKey(),
                StatementType.full.getKey());
        Collection<Statement> stmts = statementImdg.getCollectionObjectsBySQL(statementSQL);
        for (Statement stmt : stmts) {

            RegistryTradingParams registryAMT = new RegistryTradingParams(RegistryDesignation.A, RegistryInstrumentType.M, null, RegistryUnit.T);
            // The account is quoted as a string literal and the security id is inserted as a
            // number, added after the registry code condition built from the A/M/T parameters.
            String registrySqlAMT = String.format("%s and account = '%s' and securityId = %d",
                    RegistryCodeSqlBuilder.getInstance(registryAMT).build(),
                    stmt.getAccount(),
                    stmt.getSecurityId());

            Registry rgsAMT = registryImdg.getFirstObjectBySQL(registrySqlAMT);
            rgsAMT.setCheckBalance(stmt.getAmount());
            rgsAMT.setDiffBalance(
                BigDecimalUtil.safeBD(rgsAMT.getBalance())
                    .subtract(BigDecimalUtil.safeBD(rgsAMT.getCheckBalance()))
            );
            registryImdg.update(rgsAMT);
        }

        return new StageResult<>(null, true);
    }

    /**
     * Makes every A__T registry's plan balance equal to its actual balance. Registries with a null
     * balance are skipped and logged. Only registries whose plan value differs are written back,
     * and the count of writes is logged against the number selected.
     */
    private StageResult<?> reviseStage1() {
        String sql = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.A__T).build();
        Collection<Registry> regsAT = registryImdg.getCollectionObjectsBySQL(sql);
        log.trace("Select {} registry's by query \"{}\" for revision step 1", regsAT.size(), sql);
        // One timestamp is taken before the loop, so every registry updated in this run gets the
        // same updated time.
        Instant now = Instant.now();
        int updateCount = 0;
        for (Registry reg : regsAT) {
            if (reg.getBalance() == null) {
                log.debug("Registry[{}] with null balance", reg.getId());
                continue;
            }

            if (!Objects.equals(reg.getPlanBalance(), reg.getBalance())) {
                reg.setPlanBalance(reg.getBalance());
                reg.setUpdated(now);
                registryImdg.update(reg);
                updateCount++;
            }
        }
        log.debug("At revision stage 1 do updated {} of {} registers {}", updateCount, regsAT.size(), sql);
        return new StageResult<>(null, true);
    }

    /**
     * Checks A__T registries of account type Clrn, Info or Depo for a mismatch between the actual
     * and plan balance. When both are null the entry is skipped. When only one is null it is
     * logged as a warning and still compared through safeBD. compareTo ignores BigDecimal scale,
     * so 1.0 and 1.00 count as equal.
     */
    private StageResult<?> reviseStage3() {
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate prdct = pb.and(
                pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.A__T).build()),
                pb.or(
                        pb.equals("accountType", AccountType.Clrn.getKey()),
                        pb.equals("accountType", AccountType.Info.getKey()),
                        pb.equals("accountType", AccountType.Depo.getKey())
                )
        );

        Collection<Registry> regsAT = registryImdg.getCollectionObjectsByPredicate(prdct);
        log.trace("Select {} registry's by query \"{}\" for revision step 3", regsAT.size(), prdct);

        int errorRegs = 0;
        for (Registry reg : regsAT) {
            if (reg.getBalance() == null && reg.getPlanBalance() == null) {
                log.debug("Can not verify registry[{}] with null balance and planBalance", reg.getId());
                continue;
            }
            if (reg.getBalance() == null || reg.getPlanBalance() == null) {
                log.warn("Can not verify registry[{}] with null balance xor planBalance", reg.getId());
            }
            if (BigDecimalUtil.safeBD(reg.getBalance()).compareTo(BigDecimalUtil.safeBD(reg.getPlanBalance())) != 0) {
                log.info("Revision: registry id={}, companyId={}, balance={}, plannedBalance={}", reg.getId(), reg.getCompanyId(), reg.getBalance(), reg.getPlanBalance());
                errorRegs++;
            }
        }

        // A single mismatch is enough to send a high-priority registry notification to the
        // notification-new queue and return a failed result carrying PlanBalanceReviseError;
        // otherwise the stage succeeds with no payload.
        if (errorRegs > 0) {
            log.warn("После сверки обнаружена разница между плановым и фактическим балансом. Всего {} регистров не совпали.", errorRegs);

            NotificationNewRequest nRequest = new NotificationNewRequest();
            nRequest.setObjectType(ObjectType.rgst.getKey());
            nRequest.setPriority(Priority.HIGH.getKey());
            nRequest.setComment("Сверка по результатам клиринговой сессии завершена с ошибками.");
            kafkaSender.sendRequestToQueue("notification-new", nRequest);

            return new StageResult<>(new EnumMessage(ClearingError.PlanBalanceReviseError), false);

        } else {
            return new StageResult<>(null, true);
        }
    }

    /**
     * Draws two separate ids from the generator, one for the record number and one for the
     * generation id. The window runs from the given millis, or now minus one day when millis is
     * null, to now. Both ends are stored as epoch-millisecond strings.
     */
    private void newSDf56(Long millis) {
        log.debug("creating sdf56");
        SDf56 sDf56 = new SDf56();
        sDf56.setNumber(idGenerator.nextId().toString());
        Instant now = Instant.now();
        String startTime = String.valueOf(millis != null ? millis : now.minus(1, ChronoUnit.DAYS).toEpochMilli());
        sDf56.setStart_datetime(startTime);
        sDf56.setEnd_datetime(String.valueOf(now.toEpochMilli()));
        sDf56.setGenerationTime(now);
        sDf56.setGenerationId(idGenerator.nextId());

        // The record is inserted before the request is published, so it is already in the grid
        // when the message carrying its generation id goes out.
        sDf56Imdg.insert(sDf56);
        SdfClearingRequest requestForExporter = new SdfClearingRequest();
        requestForExporter.setGroupId(sDf56.getGenerationId());
        kafkaSender.sendRequestToQueue("sdf56-process", requestForExporter);
        log.debug("successfully processed, new id {}", sDf56.getId());
    }

    /**
     * Unlike SDf56, one generated id serves as both the record number and the generation id. A
     * number longer than 10 characters is only logged; the record is still stored and the request
     * still sent to sdf51-process.
     */
    private void newSDf51() {
        log.debug("creating sdf51");
        SDf51 sDf51 = new SDf51();
        Instant now = Instant.now();
        Long numberId = idGenerator.nextId();
        sDf51.setNumber(numberId.toString());
        if(sDf51.getNumber().length() > 10){
            log.warn("SDf51 number='{}' too large that 10 symbols", sDf51.getNumber());
        }
        // The timestamp is stored as epoch milliseconds in string form, taken from the same
        // instant as the generation time.
        String datetime = String.valueOf(now.toEpochMilli());
        sDf51.setDatetime(datetime);
        sDf51.setGenerationTime(now);
        sDf51.setGenerationId(numberId);
        sDf51Imdg.insert(sDf51);
        SdfClearingRequest requestForExporter = new SdfClearingRequest();
        requestForExporter.setGroupId(sDf51.getGenerationId());
        kafkaSender.sendRequestToQueue("sdf51-process", requestForExporter);
        log.debug("successfully processed, new id {}", sDf51.getId());
    }
}
