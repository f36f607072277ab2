/*
 * Runs the clearing-session stage that turns the current session's registries into transfer
 * instructions and stores them in the in-memory grid. On a FormingPaymentInstruction task it first
 * resolves a Dtrn account and a Tran account for each AM_B money registry's currency, and fails
 * the stage before anything is written if one is missing. It then pairs CS_T/LS_T registries by
 * group id into security transfer instructions, and turns each nonzero AM_B registry into a money
 * transfer instruction. It adds each transferred sum to the settled debit or credit of the related
 * AS_T or AM_T registry. All formed instructions, securities first, go to the injected
 * Sdf03And12Sender and are returned as the stage result.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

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
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilderForSecurities;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilderV2;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.payment.group.PaymentGroup;
import ru.tordenor.clearing.session.stage.payment.group.RegistryLiabilitiesGroup;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionPayload;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.enumeration.SimpleMessageResolver;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

/**
 * Формирование инструкций на перевод по итогам клиринга по ценным бумагам
 */
@Service
@Scope("prototype")
public class FormingPaymentInstructionSecurities implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Grid handles are fetched by map name once, in the constructor, and every read and write in
     * this stage goes through them.
     */
    private ImdgProvider imdgProvider;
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
     * Used only by newSDf12 to look up a security by id.
     */
    private final SecuritySelector<Security> securitySelector;
    private final Sdf03And12Sender sdf03And12Sender;

    /**
     * Spring's prototype scope gives each lookup of this bean its own instance, so the grid
     * handles below belong to that instance.
     */
    @Autowired
    public FormingPaymentInstructionSecurities(ImdgProvider imdgProvider,
                                               KafkaSender kafkaSender, Sdf03Creator sdf03Creator,
                                               RegistryManager rgsMng,
                                               Sdf03And12Sender sdf03And12Sender) {
        this.kafkaSender = kafkaSender;
        this.imdgProvider = imdgProvider;
        idGenerator = imdgProvider.getImdgIdGenerator();
        registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        securityImdg = imdgProvider.getImdg("Map_Security", Security.class);
        accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        sDf03Imdg = imdgProvider.getImdg("Map_SDf03", SDf03.class);
        sDf12Imdg = imdgProvider.getImdg("Map_SDf12", SDf12.class);
        paymentInstructionImdg = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);
        this.sdf03Creator = sdf03Creator;
        this.rgsMng = rgsMng;
        securitySelector = new SecuritySelector(imdgProvider, Security.class);
        this.sdf03And12Sender = sdf03And12Sender;
    }

    @Override
    public StageResult<?> submit(Task<?> task) {
        // The payload is cast before the task type is checked, so a task carrying a different
        // payload class fails with ClassCastException rather than the IllegalStateException below.
        FormingPaymentInstructionPayload payload = (FormingPaymentInstructionPayload) task.getData();
        switch (task.getTaskType()) {
            case FormingPaymentInstruction:
                return formingPaymentInstructions(payload.getSessionId());
            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    /**
     * Поиск рэгистров *_T, ценные бумаги
     */
    private Collection<Registry> selectSecurityRegistries(Long sessionId) {
        // Matches CS_T or LS_T codes in this session whose settlement date is today by the system
        // default time zone.
        ImdgPredicateBuilder rgsPb = registryImdg.predicateBuilder();
        RegistryCodeSqlBuilder registryCodeSqlBuilder = RegistryCodeSqlBuilder
                .getInstance(RegistryTradingParams.CS_T, RegistryTradingParams.LS_T);
        ImdgPredicate rgsCodePrdct = rgsPb.and(
                rgsPb.sql(registryCodeSqlBuilder.build()),
                rgsPb.equals("sessionId", sessionId),
                rgsPb.equals("settlementDate", LocalDate.now())
        );
        Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(rgsCodePrdct);
        // Registries whose value date differs from their settlement date are dropped;
        // Objects.equals lets a pair of null dates through.
        return registries.stream()
                .filter(rgs -> Objects.equals(rgs.getValueDate(), rgs.getSettlementDate()))
                .collect(Collectors.toList());
    }

    /**
     * Поиск рэгистров AM_B
     */
    private Collection<Registry> selectMoneyRegistries(Long sessionId) {
        ImdgPredicateBuilder rgsPb = registryImdg.predicateBuilder();
        // Unlike the securities query, this one has no settlement-date condition and relies only
        // on the value-date filter below.
        RegistryCodeSqlBuilder registryCodeSqlBuilder = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AM_B);

        ImdgPredicate prdct = rgsPb.and(rgsPb.sql(registryCodeSqlBuilder.build()), rgsPb.equals("sessionId", sessionId));
        Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(prdct);
        return registries.stream()
                .filter(rgs -> Objects.equals(rgs.getValueDate(), rgs.getSettlementDate()))
                .collect(Collectors.toList());
    }

    private StageResult<?> formingPaymentInstructions(Long sessionId) {
        // Collects the security instructions first and the money instructions after them, in
        // insertion order.
        List<PaymentInstruction> paymentInstructionAll = new ArrayList<>();
        // One timestamp is shared by every registry update made in this run.
        Instant now = Instant.now();
        // The money registries are loaded first because their currencies decide which Tran
        // accounts must exist.
        Collection<Registry> registries1 = selectMoneyRegistries(sessionId);

        // The stage fails if no active, allowed Dtrn account exists, or if a money registry
        // currency has no Tran account. This happens before any instruction is formed.
        Account dtrnAcc = accountImdg.getFirstObjectBySQL("accountType = '%s' and status = '%s' and processingSign = '%s'"
                .formatted(AccountType.Dtrn.getKey(), AccountStatus.ACTIVE.getKey(), Allowed.ALLOWED.getKey()));
        if (dtrnAcc == null) {
            return new StageResult<>(new EnumMessage(ClearingError.AccountNotPresent,
                    "accountType = %s".formatted(AccountType.Dtrn.getKey())), false);
        }
        // The Tran account is matched by currency equal to the registry's security symbol.
        Map<String, Account> tranByCurrency = new HashMap<>();
        // Several registries with the same symbol each run the query, and the map keeps the last
        // result for that symbol.
        for (Registry registry : registries1) {
            // The account type, status, sign and symbol are formatted straight into the SQL
            // condition text.
            final Account tranAcc = accountImdg.getFirstObjectBySQL("accountType = '%s' and status = '%s' and processingSign = '%s' and currency = '%s'".formatted(AccountType.Tran.getKey(), AccountStatus.ACTIVE.getKey(), Allowed.ALLOWED.getKey(), registry.getSecuritySymbol()));
            if (tranAcc == null) {
                log.error("{} account not found for {}", AccountType.Tran.getKey(), registry.getSecuritySymbol());
                return new StageResult<>(new EnumMessage(ClearingError.AccountNotPresent,
                        "accountType = %s".formatted(AccountType.Tran.getKey())), false);
            }
            tranByCurrency.put(registry.getSecuritySymbol(), tranAcc);
        }
        // Формирование инструкции для перевода ценных бумаг
        // регистры CS*T, LS*T
        Collection<Registry> registries = selectSecurityRegistries(sessionId);
        log.debug("found registries.size() = {}", registries.size());
        // pairs of cs_t/ls_t
        Map<Long, List<Registry>> groups = registries.stream().collect(Collectors.groupingBy(Registry::getGroupId));
        log.debug("groups.size = {}", groups.size());
        // The result is looked up by LS_T registry id below; an LS_T with no entry is treated as
        // already included in another group.
        Map<Long, PaymentGroup> lstGroups = RegistryLiabilitiesGroup.group(groups);
        for (var group : groups.entrySet()) {
            Long groupId = group.getKey();
            // Returns the first registry in the group with the given code, or null, so any further
            // CS_T or LS_T in the same group is ignored.
            Function<RegistryTradingParams, Registry> findByCode = rgsCode ->
                    group.getValue().stream().filter(rgs -> RegistryManager.equalsByCode(rgsCode, rgs))
                            .findFirst().orElse(null);
            Registry cs_t = findByCode.apply(RegistryTradingParams.CS_T);
            Registry ls_t = findByCode.apply(RegistryTradingParams.LS_T);
            // A group lacking either side only logs an error and forms no instruction.
            if (cs_t != null && ls_t != null) {
                PaymentGroup ls_t_group = lstGroups.get(ls_t.getId());
                if (ls_t_group == null) {
                    log.debug("groupId {} cmt_t {} ls_t {} were included in a group, skipping",
                            groupId, cs_t, ls_t);
                    continue;
                }
                // find related AS*T of ls_t and put settledDebit
                var payerAstO = rgsMng.findRelatedAsset(
                        ls_t.getTradingClearingRegistryId(),
                        ls_t.getCompanyId(),
                        ls_t.getSecuritySymbol(),
                        RegistryTradingParams.AS_T);
                // If no AS_T is found nothing is updated, but the instruction is still formed.
                payerAstO.ifPresent(as_t -> {
                    log.debug("groupId {} cmt_t {} ls_t {} changing AS*T.id={} sender",
                            groupId, cs_t, ls_t, as_t.getId());
                    as_t.setSettledDebit(BigDecimalUtil.safeBD(as_t.getSettledDebit())
                            .add(BigDecimalUtil.safeBD(ls_t_group.getSum())));
                    setUpdatedStoreInImdg(as_t, now);
                });
                // find related AS*T of cs_t and put settledCredit
                var receiverAstO = rgsMng.findRelatedAsset(
                        cs_t.getTradingClearingRegistryId(),
                        cs_t.getCompanyId(),
                        cs_t.getSecuritySymbol(),
                        RegistryTradingParams.AS_T);
                receiverAstO.ifPresent(as_t -> {
                    log.debug("groupId {} cmt_t {} ls_t {} changing AS*T.id={} receiver",
                            groupId, cs_t, ls_t, as_t.getId());
                    as_t.setSettledCredit(BigDecimalUtil.safeBD(as_t.getSettledCredit())
                            .add(BigDecimalUtil.safeBD(ls_t_group.getSum())));
                    setUpdatedStoreInImdg(as_t, now);
                });
                log.trace("generating payment instruction for groupId {} cmt_t {} ls_t {}, " +
                                "matched ls_t total {}, total balance {}, LS*T.id={}",
                        groupId, cs_t.getId(), ls_t.getId(),
                        ls_t_group.getLs_tRegistries().size(),
                        ls_t_group.getSum(),
                        ls_t_group.getLs_tRegistries().stream().map(TordenorObjectBase::getId).map(String::valueOf)
                                .collect(Collectors.joining(",", "[", "]"))
                );
                // The credit leg is the LS_T account and the debit leg is the CS_T account; the
                // sender is the LS_T company, and the amount is the group sum, not a single LS_T
                // balance.
                PaymentInstruction pmt = PaymentInstructionBuilderForSecurities.builder(imdgProvider)
                        .ls_t(ls_t)
                        .creditLegAccountId(ls_t.getAccountId())
                        .creditLegAccount(ls_t.getAccount())
                        .debitLegAccountId(cs_t.getAccountId())
                        .debitLegAccount(cs_t.getAccount())
                        .sessionId(sessionId)
                        .sender(ls_t.getCompanyId())
                        .addressee(cs_t.getCompanyId())
                        .purpose("Перевод по итогу клиринга")
                        .amount(ls_t_group.getSum())
                        .build();
                // Each instruction is stored at once, so instructions and AS_T updates already
                // written stay in the grid if a later step throws.
                paymentInstructionImdg.insert(pmt);
                paymentInstructionAll.add(pmt);
                log.trace("generated PaymentInstructions for groupId {}: pmtInstr.id={}", groupId, pmt.getId());
            } else {
                log.error("groupId {} cmt_t {} ls_t {} - both must be present", groupId, cs_t, ls_t);
            }
        }
        // Формирование инструкций на перевод д.с.
        // регистры AM*B
        log.debug("found AM*B.size() = {}", registries1.size());
        for (Registry registry : registries1) {

            // Every currency's Tran account was found before any instruction was formed, so a
            // missing one fails the stage, even for a zero-balance registry, with nothing stored.
            final Account tranAcc = tranByCurrency.get(registry.getSecuritySymbol());
            // compareTo treats 0.00 as zero too; a skipped registry gets no instruction, no AM_T
            // update and no payment id.
            if (registry.getBalance().compareTo(BigDecimal.ZERO) == 0) {
                log.debug("Skip creating paymentInstruction by registry with 0 balance");
                continue;
            }
            // The sign of the balance sets the direction: positive means the registry's company
            // pays, negative means it receives.
            boolean isPositiveBalance = registry.getBalance().compareTo(BigDecimal.ZERO) > 0;
            // найти Clrn или Anlt account
            Account counterAcc = null;
            // Clrn registries use their own account; Info registries use the first Anlt account of
            // company id 1 in the registry's currency; any other type leaves the counter account
            // null and it is passed to the builder as is.
            if (AccountType.Clrn.equalsByKey(registry.getAccountType())) {
                counterAcc = accountImdg.getSingleObjectByID(registry.getAccountId());
            } else if (AccountType.Info.equalsByKey(registry.getAccountType())) {
                counterAcc = accountImdg.getFirstObjectByFieldValues(Map.of(
                        "companyId", 1L,
                        "accountType", AccountType.Anlt.getKey(),
                        "currency", registry.getSecuritySymbol()
                ));
            }

            Long senderId;
            Long addresseeId;
            Account debitLegAccount;
            Account creditLegAccount;
            BigDecimal amount;
            // For a balance of 250 the company sends to Sender.One, Tran is the debit leg, the
            // counter account is the credit leg, the amount is 250 and the AM_T settled debit
            // grows by 250.
            if (isPositiveBalance) {
                senderId = registry.getCompanyId();
                addresseeId = Sender.One.getId();
                debitLegAccount = tranAcc;
                creditLegAccount = counterAcc;
                amount = registry.getBalance() == null ? null : registry.getBalance().abs();
                // find rgs AM*T and increment settledDebit
                var payerAmtO = rgsMng.findRelatedAssetTran(
                        registry.getTradingClearingRegistryId(),
                        registry.getCompanyId(),
                        registry.getSecuritySymbol(),
                        RegistryTradingParams.AM_T);
                payerAmtO.ifPresent(amt -> {
                    amt.setSettledDebit(BigDecimalUtil.safeBD(amt.getSettledDebit()).add(BigDecimalUtil.safeBD(registry.getBalance().abs())));
                    setUpdatedStoreInImdg(amt, now);
                });
            } else {
                // For a balance of -250 the legs and parties swap, the amount is the absolute
                // value 250 and the AM_T settled credit grows by 250.
                senderId = Sender.One.getId();
                addresseeId = registry.getCompanyId();
                debitLegAccount = counterAcc;
                creditLegAccount = tranAcc;
                amount = registry.getBalance() == null ? null : registry.getBalance().abs();
                // find rgs AM*T and increment settledCredit
                var payerAmtO = rgsMng.findRelatedAssetTran(
                        registry.getTradingClearingRegistryId(),
                        registry.getCompanyId(),
                        registry.getSecuritySymbol(),
                        RegistryTradingParams.AM_T);
                payerAmtO.ifPresent(amt -> {
                    amt.setSettledCredit(BigDecimalUtil.safeBD(amt.getSettledCredit()).add(BigDecimalUtil.safeBD(registry.getBalance().abs())));
                    setUpdatedStoreInImdg(amt, now);
                });
            }
            // The currency is the registry's security symbol, matching the key used to pick the
            // Tran account.
            PaymentInstructionBuilderV2 paymentInstructionBuilder = PaymentInstructionBuilderV2.builder(imdgProvider)
                    .registry(registry)
                    .sender(senderId)
                    .addressee(addresseeId)
                    .debitLegAccount(debitLegAccount)
                    .creditLegAccount(creditLegAccount)
                    .amount(amount)
                    .sessionId(sessionId)
                    .currency(registry.getSecuritySymbol())
                    .purpose(String.format("Перевод по итогу клиринга по ТКР %s", registry.getTradingClearingRegistry()));
            PaymentInstruction paymentInstruction = paymentInstructionBuilder.build();

            log.debug("Created paymentInstruction by registry.id: {}", registry.getId());
            paymentInstructionImdg.insert(paymentInstruction);
            // The new instruction's id is written back to the AM_B registry with the shared
            // timestamp, linking the registry to its instruction.
            registry.setPaymentId(paymentInstruction.getId());
            registry.setUpdated(now);
            registryImdg.update(registry);
            paymentInstructionAll.add(paymentInstruction);
        }

        log.debug("PaymentInstruction size {}", paymentInstructionAll.size());
        // The injected sender is called here with both kinds of instruction; the private sendSdfs
        // below is a separate method of this class.
        sdf03And12Sender.sendSdfs(paymentInstructionAll, sessionId);
        // Success carries no message and the possibly empty instruction list as payload.
        StageResult<Collection<PaymentInstruction>> stageResult = new StageResult<>(null, true);
        stageResult.setStageResult(paymentInstructionAll);
        return stageResult;
    }

    /**
     * Stamps the registry with the run timestamp and writes the whole object back to the registry
     * map.
     */
    private void setUpdatedStoreInImdg(Registry rgs, Instant now) {
        rgs.setUpdated(now);
        registryImdg.update(rgs);
    }

    /**
     * Classifies each instruction by its credit-leg account type: Corr, Clrn, Tran, Anlt or Info
     * yields an SDf03 from the creator; Depo or Dtrn with a non-CRNC security yields an SDf12;
     * anything else yields neither.
     */
    private void sendSdfs(List<PaymentInstruction> formedPaymentInstructions, Long sessionId) {
        List<SDf03> sDf03Created = new ArrayList<>();
        List<SDf12> sDf12Created = new ArrayList<>();
        for (var paymentInstruction : formedPaymentInstructions) {
            // The credit-leg account must exist, since its type is read without a null check; the
            // security is read only when the first list does not match.
            var account = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());
            var security = securityImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_securityId());
            if (List.of(AccountType.Corr, AccountType.Clrn, AccountType.Tran, AccountType.Anlt,
                    AccountType.Info).contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))
            ) {
                sDf03Created.add(sdf03Creator.create(paymentInstruction));
            } else if (!InstrumentType.CRNC.equalsByKey(security.getInstrumentType()) && List.of(AccountType.Depo,
                    AccountType.Dtrn).contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))) {
                sDf12Created.add(newSDf12(paymentInstruction));
            }
        }

        // All SDf03 records of one call share a single new generation id; with none created no id
        // is drawn and no export request is sent.
        Long sdf03GroupId = !sDf03Created.isEmpty() ? imdgProvider.getImdgIdGenerator().nextId() : null;
        for (SDf03 sDf03 : sDf03Created) {
            sDf03.setGenerationId(sdf03GroupId);
            sDf03Imdg.insert(sDf03);
        }

        if (sdf03GroupId != null) {
            ExportToFileRequest exportToFileRequest = new ExportToFileRequest();
            exportToFileRequest.setNameOfTable("DF-03");
            exportToFileRequest.setSdfGroupId(sdf03GroupId);
            // The export request names the DF-03 table and the shared generation id so the whole
            // batch is exported together.
            kafkaSender.sendRequestToQueue("export-process", exportToFileRequest);
        }

        Long sdf12GroupId = null;
        // The transaction number defaults to 1 when no stored SDf12 has a non-empty transaction
        // number.
        Long maxTxNumber = 1L;
        if (!sDf12Created.isEmpty()) {
            sdf12GroupId = imdgProvider.getImdgIdGenerator().nextId();
            ImdgPredicateBuilder predicateBuilder = sDf12Imdg.predicateBuilder();
            ImdgPredicate notEmptyTransactionNum = predicateBuilder.not(predicateBuilder
                    .equals("transactionNumber", ""));
            // Takes the stored SDf12 with the highest id among those with a transaction number and
            // uses its number plus one, e.g. "41" gives 42; a non-numeric value makes parseLong
            // throw.
            Long maxId = sDf12Imdg.aggregateLongMax("id", notEmptyTransactionNum);
            if (maxId != null) {
                SDf12 sDf12 = sDf12Imdg.getSingleObjectByID(maxId);
                maxTxNumber = Long.parseLong(sDf12.getTransactionNumber()) + 1L;
            }
        }

        // Every record in the batch gets the same transaction number and the batch size as
        // quantity, e.g. three records all get "42" and "3".
        for (SDf12 sDf12 : sDf12Created) {
            sDf12.setGenerationId(sdf12GroupId);
            sDf12.setTransactionNumber(maxTxNumber.toString());
            sDf12.setTransactionQuantity(String.valueOf(sDf12Created.size()));
            sDf12Imdg.insert(sDf12);
        }

        // The exporter request carries the SDF_12 type, the generation id and the session id.
        if (sdf12GroupId != null) {
            SwtExporterRequest swtExporterRequest = new SwtExporterRequest();
            swtExporterRequest.setType("SDF_12");
            swtExporterRequest.setGroupId(sdf12GroupId);
            swtExporterRequest.setSessionId(sessionId);
            kafkaSender.sendRequestToQueue("swt-exporter", swtExporterRequest);
        }
    }

    private SDf12 newSDf12(PaymentInstruction paymentInstruction) {
        log.debug("creating sdf12");
        SDf12 sDf12 = new SDf12();
        // The out-document value is the same generated id in string form.
        sDf12.setId(idGenerator.nextId());
        sDf12.setOutDocument(sDf12.getId().toString());
        sDf12.setDirection("DELFREE");
        // The quantity comes from the credit-leg amount, cut to two decimal places by the utility.
        sDf12.setQuantity(BigDecimalUtil.limitDecimalPlaces(paymentInstruction.getCreditLeg_amount().toString(), 2));
        Security security = securitySelector.selectSecurityById(paymentInstruction.getCreditLeg_securityId());
        // An unknown security leaves the security code unset instead of failing.
        if (security != null) {
            sDf12.setSecurityCode(security.getSecuritySymbol());
        }
        // The credit leg is the sending depo, matching the security instructions above, where the
        // credit leg is the LS_T payer's account.
        sDf12.setDepoCodeSender(paymentInstruction.getCreditLeg_account());
        sDf12.setDepoCodeAdressee(paymentInstruction.getDebitLeg_account());
        sDf12.setGenerationTime(Instant.now());
        return sDf12;
    }
}
