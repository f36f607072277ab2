/*
 * Turns today's paired CS_T and LS_T registries into payment instructions as a clearing session
 * stage, then issues the matching SDf03 and SDf12 records. submit sends a
 * FormingPaymentInstruction task to formingPaymentInstructions. That method selects the
 * registries, groups them by group id, and for each complete pair moves balances on the related
 * asset registries and stores two new payment instructions. The new instructions are joined after
 * the returns passed in with the task, and the combined list goes to sendSdfs. sendSdfs sorts each
 * instruction into SDf03 or SDf12 by its credit-leg account and security, stores each batch under
 * a fresh generation id and posts a Kafka export request for it.
 */
package ru.tordenor.clearing.session.stage.impl;

import static ru.tordenor.platform.enumeration.AccountType.Anlt;
import static ru.tordenor.platform.enumeration.AccountType.Clrn;
import static ru.tordenor.platform.enumeration.AccountType.Corr;
import static ru.tordenor.platform.enumeration.AccountType.Depo;
import static ru.tordenor.platform.enumeration.AccountType.Dtrn;
import static ru.tordenor.platform.enumeration.AccountType.Info;
import static ru.tordenor.platform.enumeration.AccountType.Tran;
import static ru.tordenor.platform.enumeration.RegistryTradingParams.AS_B;
import static ru.tordenor.platform.enumeration.RegistryTradingParams.AS_F;
import static ru.tordenor.platform.enumeration.RegistryTradingParams.AS_T;
import static ru.tordenor.platform.enumeration.RegistryTradingParams.CS_T;
import static ru.tordenor.platform.enumeration.RegistryTradingParams.LS_T;
import static ru.tordenor.platform.utils.number.BigDecimalUtil.limitDecimalPlaces;
import static ru.tordenor.platform.utils.number.BigDecimalUtil.safeBD;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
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
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.enumeration.SimpleMessageResolver;

/**
 * Prototype scope makes the container build a new instance each time this bean is requested; an
 * instance keeps only collaborators and map handles, not per-run data.
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class FormingPaymentInstructionSecondaryT0 implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Each map handle is resolved once in the constructor by map name, and every read and write in
     * this stage goes through those handles.
     */
    private ImdgProvider imdgProvider;

    /**
     * Gives the ids of new SDf12 records; the batch generation ids in sendSdfs are instead drawn
     * from imdgProvider.getImdgIdGenerator() at the time of the call.
     */
    private ImdgId idGenerator;

    private Imdg<Registry> registryImdg;

    private Imdg<PaymentInstruction> paymentInstructionImdg;

    private Imdg<Security> securityImdg;

    private Imdg<Account> accountImdg;

    private Imdg<Company> companyImdg;

    private Imdg<SDf03> sDf03Imdg;

    private Imdg<SDf12> sDf12Imdg;

    private KafkaSender kafkaSender;

    private final Sdf03Creator sdf03Creator;

    private final IMessageResolver msgResolver = new SimpleMessageResolver();

    private final RegistryManager rgsMng;

    /**
     * Used only by newSDf12 to look up the security symbol of an instruction's credit leg.
     */
    private final SecuritySelector<Security> securitySelector;

    @Autowired
    public FormingPaymentInstructionSecondaryT0(ImdgProvider imdgProvider,
                                                KafkaSender kafkaSender,
                                                Sdf03Creator sdf03Creator,
                                                RegistryManager rgsMng) {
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
        this.sdf03Creator = sdf03Creator;
        this.rgsMng = rgsMng;
        securitySelector = new SecuritySelector<>(imdgProvider, Security.class);
    }

    /**
     * The payload is cast before the task type is checked, so a payload of another class fails
     * with ClassCastException even for a known type; any type other than FormingPaymentInstruction
     * throws IllegalStateException.
     */
    @Override
    public StageResult<?> submit(Task<?> task) {
        var payload = (FormingPaymentInstructionDealsMkrPayload) task.getData();
        switch (task.getTaskType()) {
            case FormingPaymentInstruction -> {
                return formingPaymentInstructions(payload.getSessionId(), payload.getPaymentInstructionReturns());
            }
            default ->
                    throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    /**
     * The store query keeps registries coded CS_T or LS_T whose settlementDate is today's date in
     * the JVM default time zone; the in-memory filter then keeps only those whose valueDate equals
     * that settlementDate, so one with a null or different value date is dropped.
     */
    private Collection<Registry> selectRegistries() {
        final var rgsPb = registryImdg.predicateBuilder();
        final var registryCodeSqlBuilder = RegistryCodeSqlBuilder.getInstance(
                CS_T, LS_T);
        final ImdgPredicate rgsCodePrdct = rgsPb.and(
                rgsPb.sql(registryCodeSqlBuilder.build()),
                // where settlementDate = today
                rgsPb.equals("settlementDate", LocalDate.now())
        );
        final Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(rgsCodePrdct);
        // keep only registries whose value date equals the settlement date
        return registries.stream().filter(rgs ->
                Objects.equals(rgs.getValueDate(), rgs.getSettlementDate()))
                .collect(Collectors.toList());
    }

    private StageResult<?> formingPaymentInstructions(Long sessionId, Collection<PaymentInstruction> paymentInstructionReturns) {
        Collection<Registry> registries = selectRegistries();
        log.debug("found registries.size() = {}", registries.size());
        // Takes the first account that is of type Dtrn, ACTIVE and ALLOWED; if several match,
        // which one is returned depends on the store, not on this code.
        final Account dtrnAcc = (Account) accountImdg.getFirstObjectBySQL(
                "accountType = '%s' and status = '%s' and processingSign = '%s'".formatted(
                        AccountType.Dtrn.getKey(), AccountStatus.ACTIVE.getKey(),
                        Allowed.ALLOWED.getKey()
                ));
        // Without that account the stage fails with AccountNotPresent before any registry or
        // instruction is written.
        if (dtrnAcc == null) {
            return new StageResult<>(new EnumMessage(ClearingError.AccountNotPresent,
                    new Object[]{"accountType = " + AccountType.Dtrn.getKey()}), false);
        }
        log.debug("found dtrnAcc.id = {}", dtrnAcc.getId());
        // Collectors.groupingBy throws NullPointerException on a null key, so every selected
        // registry must carry a group id.
        var groups = registries.stream().collect(Collectors.groupingBy(Registry::getGroupId));
        log.debug("groups.size = {}", groups.size());
        List<PaymentInstruction> paymentInstructionDeals = new ArrayList<>();
        for (var group : groups.entrySet()) {
            var groupId = group.getKey();

            // Returns the first registry in the group with the given code, or null; if a group
            // holds two CS_T registries, only one of them is used.
            Function<RegistryTradingParams, Registry> findByCode = rgsCode ->
                    group.getValue().stream()
                            .filter(rgs -> RegistryManager.equalsByCode(rgsCode, rgs))
                            .findFirst()
                            .orElse(null);

            Registry cs_t = findByCode.apply(CS_T);
            Registry ls_t = findByCode.apply(LS_T);
            // A group is processed only when it has both codes; otherwise the error at the bottom
            // of the loop is logged and the group changes nothing.
            if (cs_t != null && ls_t != null) {
                // set A* entries

                final Optional<Registry> amfO = rgsMng.findRelatedAsset(ls_t.getTradingClearingRegistryId(), ls_t.getCompanyId(), ls_t.getSecuritySymbol(), AS_F);
                // The three payer-side lookups use the LS_T registry's trading clearing registry,
                // company and security symbol, and ask for the AS_F, AS_T and AS_B assets.
                final Optional<Registry> payerAmtO = rgsMng.findRelatedAsset(ls_t.getTradingClearingRegistryId(), ls_t.getCompanyId(), ls_t.getSecuritySymbol(), AS_T);
                final Optional<Registry> ambO = rgsMng.findRelatedAsset(ls_t.getTradingClearingRegistryId(), ls_t.getCompanyId(), ls_t.getSecuritySymbol(), AS_B);
                // The receiver-side AS_B lookup takes the CS_T registry's trading clearing
                // registry and company but the LS_T registry's security symbol.
                final Optional<Registry> receiverAmtO = rgsMng.findRelatedAsset(cs_t.getTradingClearingRegistryId(), cs_t.getCompanyId(), ls_t.getSecuritySymbol(), AS_B);
                log.debug("changing A* registers based on LM_T.id={} and CM_T.id={} found AM*F.id={}, AM*T.id={}, AM*B.id={}, AM*B.id={}",
                        ls_t.getId(), cs_t.getId(), amfO.map(Registry::getId).orElse(null), payerAmtO.map(Registry::getId).orElse(null),
                        ambO.map(Registry::getId).orElse(null), receiverAmtO.map(Registry::getId).orElse(null)
                );

                // One timestamp is taken per group, so every registry changed for that group gets
                // the same updated time.
                var now = Instant.now();

                // Each changed registry is written back as soon as it is adjusted; nothing reverts
                // these writes if building the instructions later fails.
                final Consumer<Registry> setUpdatedStoreInImdg = (rgs) -> {
                    rgs.setUpdated(now);
                    registryImdg.update(rgs);
                };

                // Example with an LS_T balance of 100: an AS_F balance of 500 becomes 400, an AS_T
                // settled debit of 20 becomes 120, an AS_B balance of 50 becomes 150, and a
                // receiver settled credit of 0 becomes 100; a related registry that is not found
                // is skipped.
                amfO.ifPresent(amf -> {
                    amf.setBalance(safeBD(amf.getBalance()).subtract(safeBD(ls_t.getBalance())));
                    setUpdatedStoreInImdg.accept(amf);
                });
                payerAmtO.ifPresent(amt -> {
                    amt.setSettledDebit(safeBD(amt.getSettledDebit()).add(safeBD(ls_t.getBalance())));
                    setUpdatedStoreInImdg.accept(amt);
                });
                ambO.ifPresent(amb -> {
                    amb.setBalance(safeBD(amb.getBalance()).add(safeBD(ls_t.getBalance())));
                    setUpdatedStoreInImdg.accept(amb);
                });

                receiverAmtO.ifPresent(amt -> {
                    // The receiver's settled credit is raised by the LS_T balance, mirroring the
                    // payer's settled debit at AS_T.
                    amt.setSettledCredit(safeBD(amt.getSettledCredit()).add(safeBD(ls_t.getBalance())));
                    setUpdatedStoreInImdg.accept(amt);
                });

                log.trace("generating payment instruction for groupId {} cmt_t {} ls_t {}", groupId, cs_t.getId(), ls_t.getId());
                // The builder returns a pair of instructions made from the CS_T and LS_T
                // registries, with the Dtrn account as transit account and the current session id.
                var pmtInstrs = PaymentInstructionBuilderFinalMkrDeals.builder(imdgProvider)
                        .cm_t(cs_t)
                        .lm_t(ls_t)
                        .tranAcc(dtrnAcc)
                        .sessionId(sessionId)
                        .paymentPurpose("")
                        .build();
                // Both instructions of the pair are inserted into the store and also collected for
                // the SDf step and the stage result.
                Pair.forEach(pmtInstrs, pmtInstr -> {
                    paymentInstructionImdg.insert(pmtInstr);
                    paymentInstructionDeals.add(pmtInstr);
                });
                log.trace("generated PaymentInstructions for groupId {}: pmtInstr1.id={} pmtInstr2.id={}", groupId, pmtInstrs.getFirst().getId(), pmtInstrs.getSecond().getId());
                // Skips the error log below, which is reached only by incomplete groups.
                continue;
            }
            log.error("groupId {} cmt_t {} ls_t {} - both must be present", groupId, cs_t, ls_t);
        }
        log.debug("PaymentInstructions return size {}, PaymentInstructions deals size {}. sending SDF03", paymentInstructionReturns.size(), paymentInstructionDeals.size());
        // The returns come first and the new deals after them; Stream.toList gives an unmodifiable
        // list, which also becomes the stage result.
        List<PaymentInstruction> returnsAndDeals = Stream.concat(paymentInstructionReturns.stream(), paymentInstructionDeals.stream()).toList();
        // SDf records are created and export requests posted before the result is returned; the
        // stage reports success once the Dtrn account exists, even if some groups were incomplete.
        sendSdfs(returnsAndDeals, sessionId);
        StageResult<Collection<PaymentInstruction>> stageResult = new StageResult<>(null, true);
        stageResult.setStageResult(returnsAndDeals);
        return stageResult;
    }

    /**
     * Each instruction is judged by its credit-leg account and security: an account of type Corr,
     * Clrn, Tran, Anlt or Info gives an SDf03; otherwise a non-CRNC security with a Depo or Dtrn
     * account gives an SDf12; any other instruction gives no record.
     */
    private void sendSdfs(List<PaymentInstruction> formedPaymentInstructions, Long sessionId) {
        List<SDf03> sDf03Created = new ArrayList<>();
        List<SDf12> sDf12Created = new ArrayList<>();

        for (PaymentInstruction paymentInstruction : formedPaymentInstructions) {
            // Both lookups run for every instruction, and the account type is read at once, so
            // each credit-leg account id must resolve to a stored account.
            Account account = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());
            Security security = securityImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_securityId());
            if (List.of(Corr, Clrn, Tran, Anlt, Info).contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))) {
                sDf03Created.add(
                        sdf03Creator.create(paymentInstruction)
                );
            } else if (!InstrumentType.CRNC.equalsByKey(security.getInstrumentType())) {
                if (List.of(Depo, Dtrn).contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))) {
                    sDf12Created.add(
                            newSDf12(paymentInstruction)
                    );
                }
            }
        }

        // All SDf03 records of this call share one generation id; with no SDf03 records, no id is
        // drawn and no export request is sent.
        Long sdf03GroupId = !sDf03Created.isEmpty() ? imdgProvider.getImdgIdGenerator().nextId() : null;
        for (SDf03 sDf03 : sDf03Created) {
            sDf03.setGenerationId(sdf03GroupId);
            sDf03Imdg.insert(sDf03);
        }

        if (sdf03GroupId != null) {
            ExportToFileRequest exportToFileRequest = new ExportToFileRequest();
            exportToFileRequest.setNameOfTable("DF-03");
            exportToFileRequest.setSdfGroupId(sdf03GroupId);
            // Asks the export-process queue to export the DF-03 table rows of this generation.
            kafkaSender.sendRequestToQueue("export-process", exportToFileRequest);
        }


        Long sdf12GroupId = null;
        // The transaction number is taken from the SDf12 with the highest id among those with a
        // non-empty transaction number, plus one; if that record holds 41, the new batch gets 42,
        // and with no such record it stays 1.
        Long maxTxNumber = 1L;
        if (!sDf12Created.isEmpty()) {
            sdf12GroupId = imdgProvider.getImdgIdGenerator().nextId();
            ImdgPredicateBuilder predicateBuilder = sDf12Imdg.predicateBuilder();
            ImdgPredicate notEmptyTransactionNum = predicateBuilder.not(predicateBuilder.equals("transactionNumber", ""));
            Long maxId = sDf12Imdg.aggregateLongMax("id", notEmptyTransactionNum);
            if (maxId != null) {
                SDf12 sDf12 = sDf12Imdg.getSingleObjectByID(maxId);
                // Long.parseLong throws NumberFormatException if that stored transaction number is
                // not a plain integer, which ends the stage after the SDf03 records were already
                // stored and sent.
                maxTxNumber = Long.parseLong(sDf12.getTransactionNumber()) + 1L;
            }
        }

        // Every record in the batch gets the same generation id and transaction number, and a
        // transaction quantity equal to the batch size, so a batch of 3 records each carry
        // quantity 3.
        for (SDf12 sDf12 : sDf12Created) {
            sDf12.setGenerationId(sdf12GroupId);
            sDf12.setTransactionNumber(maxTxNumber.toString());
            sDf12.setTransactionQuantity(String.valueOf(sDf12Created.size()));
            sDf12Imdg.insert(sDf12);
        }

        // Asks the swt-exporter queue to export this SDF_12 generation, tagged with the session
        // id.
        if (sdf12GroupId != null) {
            SwtExporterRequest swtExporterRequest = new SwtExporterRequest();
            swtExporterRequest.setType("SDF_12");
            swtExporterRequest.setGroupId(sdf12GroupId);
            swtExporterRequest.setSessionId(sessionId);
            kafkaSender.sendRequestToQueue("swt-exporter", swtExporterRequest);
        }

    }

    /**
     * Builds an SDf12 without its generation id, transaction number or quantity count; sendSdfs
     * fills those once the whole batch is known. The out document repeats the record's own id as
     * text.
     */
    private SDf12 newSDf12(PaymentInstruction paymentInstruction) {
        log.debug("creating sdf12");
        SDf12 sDf12 = new SDf12();
        sDf12.setId(idGenerator.nextId());
        sDf12.setOutDocument(sDf12.getId().toString());
        sDf12.setDirection("DELFREE");
        // The quantity is the credit-leg amount as text, cut to at most two decimal places by
        // limitDecimalPlaces.
        sDf12.setQuantity(limitDecimalPlaces(paymentInstruction.getCreditLeg_amount().toString(), 2));
        final Security security = securitySelector.selectSecurityById(paymentInstruction.getCreditLeg_securityId());
        // When the security is not found, the security code is left unset instead of failing.
        if (security != null) {
            sDf12.setSecurityCode(security.getSecuritySymbol());
        }
        // sender (transaction code) operations owner's account
        sDf12.setDepoCodeSender(paymentInstruction.getCreditLeg_account());
        // addressee (opposite) operations owner's account
        sDf12.setDepoCodeAdressee(paymentInstruction.getDebitLeg_account());
        // Each record takes its own creation time, so records in one batch can differ slightly.
        sDf12.setGenerationTime(Instant.now());
        return sDf12;
    }

}
