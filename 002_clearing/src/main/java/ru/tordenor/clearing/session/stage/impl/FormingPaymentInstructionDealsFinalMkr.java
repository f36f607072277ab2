/*
 * Builds the final-day deal payment instructions for a clearing session, then optionally queues
 * settlement file records for export. For a FormingPaymentInstruction task it loads today's LM_T
 * and CM_T registries and groups them by group id. Each group holding both codes yields a pair of
 * instructions, built against the active transit account and stored in the payment-instruction
 * grid at once. Return instructions from the task payload are joined with the new deals into the
 * stage result. When the payload asks for it, each instruction becomes an SDF03 or SDF12 record by
 * its credit-leg account type, and each non-empty batch gets one generation id and one Kafka
 * export request.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.sdf.SDf12;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.Sdf03Creator;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilderFinalMkrDeals;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionDealsMkrPayload;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.enumeration.SimpleMessageResolver;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

/**
 * Prototype scope gives every lookup of this stage a fresh instance, so the grid handles and
 * services below belong to that one instance.
 */
@Service
@Scope("prototype")
public class FormingPaymentInstructionDealsFinalMkr implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private ImdgProvider imdgProvider;

    /**
     * Supplies the ids of new SDF12 records in newSDf12; the batch generation ids in sendSdfs are
     * drawn from the provider's generator separately.
     */
    private ImdgId idGenerator;
    private Imdg<Registry> registryImdg;
    private Imdg<PaymentInstruction> paymentInstructionImdg;
    private Imdg<Security> securityImdg;
    private Imdg<Account> accountImdg;
    private Imdg<Company> companyImdg;
    private Imdg<SDf03> sDf03Imdg;
    private Imdg<SDf12> sDf12Imdg;

    private final Sdf03Creator sdf03Creator;

    private KafkaSender kafkaSender;

    private final IMessageResolver msgResolver = new SimpleMessageResolver();
    private final RegistryManager rgsMng;

    /**
     * Resolves every grid map by name once, so the other methods reuse these handles rather than
     * looking maps up per call.
     */
    @Autowired
    public FormingPaymentInstructionDealsFinalMkr(ImdgProvider imdgProvider,
                                                  Sdf03Creator sdf03Creator,
                                                  KafkaSender kafkaSender,
                                                  RegistryManager rgsMng) {
        this.sdf03Creator = sdf03Creator;
        this.kafkaSender = kafkaSender;
        this.imdgProvider = imdgProvider;
        this.idGenerator = imdgProvider.getImdgIdGenerator();
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.securityImdg = imdgProvider.getImdg("Map_Security", Security.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.sDf03Imdg = imdgProvider.getImdg("Map_SDf03", SDf03.class);
        this.sDf12Imdg = imdgProvider.getImdg("Map_SDf12", SDf12.class);
        this.paymentInstructionImdg = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
        this.rgsMng = rgsMng;
    }

    /**
     * The payload is cast before the task type is checked, so data of another type fails with
     * ClassCastException even for an unknown task; any type but FormingPaymentInstruction ends in
     * IllegalStateException.
     */
    @Override
    public StageResult<?> submit(Task<?> task) {
        FormingPaymentInstructionDealsMkrPayload payload = (FormingPaymentInstructionDealsMkrPayload) task.getData();
        switch (task.getTaskType()) {
            case FormingPaymentInstruction:
                return formingPaymentInstructions(
                        payload.getSessionId(),
                        payload.getSection(),
                        payload.getPaymentInstructionReturns(),
                        payload.isSendSdfs());
            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    /**
     * The grid query keeps LM_T and CM_T registries settling on today's date in the JVM default
     * zone; the stream filter then drops any whose value date differs from the settlement date.
     */
    private Collection<Registry> selectRegistries() {
        ImdgPredicateBuilder rgsPb = registryImdg.predicateBuilder();
        RegistryCodeSqlBuilder registryCodeSqlBuilder = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.LM_T, RegistryTradingParams.CM_T);
        ImdgPredicate rgsCodePrdct = rgsPb.and(
                rgsPb.sql(registryCodeSqlBuilder.build()),
                rgsPb.equals("settlementDate", LocalDate.now())
        );
        Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(rgsCodePrdct);
        return registries.stream()
            .filter(rgs -> Objects.equals(rgs.getValueDate(), rgs.getSettlementDate()))
            .collect(Collectors.toList());
    }

    private StageResult<?> formingPaymentInstructions(
            Long sessionId,
            Section section,
            Collection<PaymentInstruction> paymentInstructionReturns,
            boolean sendSdfs) {
        final Collection<Registry> registries = selectRegistries();
        log.debug("found registries.size() = {}", registries.size());
        // The first active, processing-allowed transit account found by the query serves every
        // group built in this run.
        final Account tranAcc = accountImdg.getFirstObjectBySQL(
                "accountType = '%s' and status = '%s' and processingSign = '%s'"
                        .formatted(
                                AccountType.Tran.getKey(),
                                AccountStatus.ACTIVE.getKey(),
                                Allowed.ALLOWED.getKey()
                        )
        );
        // Without a transit account the stage fails with AccountNotPresent before any instruction
        // is built, so the payload's return instructions are neither returned nor sent.
        if (tranAcc == null)
            return new StageResult<>(
                    new EnumMessage(ClearingError.AccountNotPresent,
                            "accountType = " + AccountType.Tran.getKey()),
                    false);
        log.debug("found tranAcc.id = {}", tranAcc.getId());
        // Collectors.groupingBy throws NullPointerException if any registry has a null group id,
        // which aborts the whole stage.
        final Map<Long, List<Registry>> groups = registries.stream().collect(Collectors.groupingBy(Registry::getGroupId));
        log.debug("groups.size = {}", groups.size());
        final List<PaymentInstruction> paymentInstructionDeals = new ArrayList<>();
        for (Map.Entry<Long, List<Registry>> group : groups.entrySet()) {
            final Long groupId = group.getKey();
            // Picks the first registry in the group matching the code, or null; further registries
            // with the same code in that group are ignored.
            final Function<RegistryTradingParams, Registry> findByCode =
                    rgsCode -> group.getValue().stream().filter(rgs -> RegistryManager.equalsByCode(rgsCode, rgs)).findFirst().orElse(null);
            Registry cm_t = findByCode.apply(RegistryTradingParams.CM_T);
            Registry lm_t = findByCode.apply(RegistryTradingParams.LM_T);
            // A group missing either code is only logged and skipped, so the stage still reports
            // success without instructions for it.
            if (cm_t == null || lm_t == null) {
                log.error("groupId {} cmt_t {} lm_t {} - both must be present", groupId, cm_t, lm_t);
                continue;
            }
            log.trace("generating payment instruction for groupId {} cmt_t {} lm_t {}", groupId, cm_t.getId(), lm_t.getId());
            final String paymentPurpose;
            // The FOND section gets an empty purpose; any other section, null included, gets the
            // deposit text, e.g. contract C1 and registry R7 give "Размещение депозита C1 по ТКР
            // R7".
            if (section != null && section == Section.FOND)
                paymentPurpose = "";
            else
                paymentPurpose = "Размещение депозита " + lm_t.getContract() + " по ТКР " + lm_t.getTradingClearingRegistry();

            final Pair<PaymentInstruction, PaymentInstruction> pmtInstrs = PaymentInstructionBuilderFinalMkrDeals.builder(imdgProvider)
                    .cm_t(cm_t)
                    .lm_t(lm_t)
                    .tranAcc(tranAcc)
                    .sessionId(sessionId)
                    .paymentPurpose(paymentPurpose)
                    .build();
            // Both instructions of the pair are written to the grid as each group is processed, so
            // groups already handled stay stored if a later group throws.
            Pair.forEach(pmtInstrs, pmtInstr -> {
                paymentInstructionImdg.insert(pmtInstr);
                paymentInstructionDeals.add(pmtInstr);
            });
            log.trace("generated PaymentInstructions for groupId {}: pmtInstr1.id={} pmtInstr2.id={}",
                    groupId,
                    pmtInstrs.getFirst().getId(),
                    pmtInstrs.getSecond().getId()
            );
        }
        log.debug("PaymentInstructions return size {}, PaymentInstructions deals size {}. sending SDF03",
                paymentInstructionReturns.size(),
                paymentInstructionDeals.size()
        );
        // Returns come first, then deals in group order; the list from toList() cannot be
        // modified.
        List<PaymentInstruction> returnsAndDeals = Stream
                .concat(paymentInstructionReturns.stream(), paymentInstructionDeals.stream())
                .toList();
        // With sendSdfs false no SDF records are written and no export request is sent, but the
        // stage result is the same.
        if (sendSdfs) sendSdfs(returnsAndDeals);
        // A null message with true marks success; the combined list is attached as the payload.
        StageResult<Collection<PaymentInstruction>> stageResult = new StageResult<>(null, true);
        stageResult.setStageResult(returnsAndDeals);
        return stageResult;
    }

    /**
     * Stamps the registry with the given instant and writes it back, since changing the object
     * alone leaves the grid copy as it was.
     */
    private void setUpdatedStoreInImdg(Registry rgs, Instant now) {
        rgs.setUpdated(now);
        // Write data to imdg
        registryImdg.update(rgs);
    }

    private void sendSdfs(List<PaymentInstruction> formedPaymentInstructions) {
        List<SDf03> sDf03Created = new ArrayList<>();
        List<SDf12> sDf12Created = new ArrayList<>();
        // Account and security are looked up by the credit leg's ids; the security only matters in
        // the SDF12 branch.
        for (PaymentInstruction paymentInstruction : formedPaymentInstructions) {
            final Account account = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());
            final Security security = securityImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_securityId());
            // Credit legs on Corr, Clrn, Tran, Anlt or Info accounts become SDF03 records whatever
            // the security; Depo or Dtrn accounts become SDF12 only for non-CRNC securities; other
            // instructions produce no record.
            if (List.of(AccountType.Corr, AccountType.Clrn, AccountType.Tran, AccountType.Anlt, AccountType.Info)
                    .contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))
            )
                sDf03Created.add(sdf03Creator.create(paymentInstruction));
            else if (!InstrumentType.CRNC.equalsByKey(security.getInstrumentType()) && (
                    List.of(AccountType.Depo, AccountType.Dtrn)
                            .contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))))
                sDf12Created.add(newSDf12(paymentInstruction));
        }

        // One generation id ties the whole SDF03 batch together and is drawn only when the batch
        // is non-empty; a null id later means no export request.
        final Long sdf03GroupId = !sDf03Created.isEmpty() ? imdgProvider.getImdgIdGenerator().nextId() : null;
        for (SDf03 sDf03 : sDf03Created) {
            sDf03.setGenerationId(sdf03GroupId);
            sDf03Imdg.insert(sDf03);
        }
        if (sdf03GroupId != null) {
            ExportToFileRequest exportToFileRequest = new ExportToFileRequest();
            exportToFileRequest.setNameOfTable("DF-03");
            exportToFileRequest.setSdfGroupId(sdf03GroupId);
            // Sent only after every record of the batch is inserted, so the exporter finds the
            // full DF-03 group under this id.
            kafkaSender.sendRequestToQueue("export-process", exportToFileRequest);
        }

        Long sdf12GroupId = null;
        Long maxTxNumber = 1L;
        // The transaction number continues from the stored SDF12 with the highest id among those
        // with a transaction number: if that record holds "41" the batch uses 42, and with none
        // found it stays 1. A non-numeric stored value throws NumberFormatException.
        if (!sDf12Created.isEmpty()) {
            sdf12GroupId = imdgProvider.getImdgIdGenerator().nextId();
            ImdgPredicateBuilder predicateBuilder = sDf12Imdg.predicateBuilder();
            ImdgPredicate notEmptyTransactionNum = predicateBuilder.not(predicateBuilder.equals("transactionNumber", ""));
            Long maxId = sDf12Imdg.aggregateLongMax("id", notEmptyTransactionNum);
            if (maxId != null) {
                SDf12 sDf12 = sDf12Imdg.getSingleObjectByID(maxId);
                maxTxNumber = Long.parseLong(sDf12.getTransactionNumber()) + 1;
            }
        }
        // Every record in the batch shares one generation id and one transaction number, and
        // carries the batch size as its quantity, e.g. three records all get "42" and quantity
        // "3".
        for (SDf12 sDf12 : sDf12Created) {
            sDf12.setGenerationId(sdf12GroupId);
            sDf12.setTransactionNumber(maxTxNumber.toString());
            sDf12.setTransactionQuantity(String.valueOf(sDf12Created.size()));
            sDf12Imdg.insert(sDf12);
        }
        if (sdf12GroupId != null) {
            SwtExporterRequest swtExporterRequest = new SwtExporterRequest();
            swtExporterRequest.setType("SDF_12");
            swtExporterRequest.setGroupId(sdf12GroupId);
            // The session id comes from the first instruction; the list is non-empty here because
            // at least one SDF12 was built from it.
            swtExporterRequest.setSessionId(formedPaymentInstructions.get(0).getSessionId());
            kafkaSender.sendRequestToQueue("swt-exporter", swtExporterRequest);
        }
    }

    /**
     * Builds an unsaved free-delivery record from the instruction's credit leg; generation id,
     * transaction number and quantity count are filled later by sendSdfs.
     */
    private SDf12 newSDf12(PaymentInstruction paymentInstruction) {
        log.debug("creating sdf12");
        final SDf12 sDf12 = new SDf12();
        sDf12.setId(idGenerator.nextId());
        // The out-document reference reuses the record's own freshly generated id as text.
        sDf12.setOutDocument(sDf12.getId().toString());
        sDf12.setDirection("DELFREE");
        // The credit amount's text form goes to BigDecimalUtil.limitDecimalPlaces with a limit of
        // 2.
        sDf12.setQuantity(BigDecimalUtil.limitDecimalPlaces(paymentInstruction.getCreditLeg_amount().toString(), 2));
        sDf12.setSecurityCode(paymentInstruction.getCreditLeg_securityId().toString());
        // The credit-leg account is the sender's depository code and the debit-leg account the
        // addressee's.
        sDf12.setDepoCodeSender(paymentInstruction.getCreditLeg_account());
        sDf12.setDepoCodeAdressee(paymentInstruction.getDebitLeg_account());
        sDf12.setGenerationTime(Instant.now());
        return sDf12;
    }
}
