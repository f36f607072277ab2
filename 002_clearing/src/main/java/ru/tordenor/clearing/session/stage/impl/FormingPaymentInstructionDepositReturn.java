/*
 * Creates deposit-return payment instructions for one clearing session. It loads registry entries
 * with the LM_T, CM_T, LS_T and CS_T codes whose settlement date falls after their value date,
 * groups them by group id, and pairs each group's LM_T and CM_T entries. Depending on which
 * still-open DM registry is found for the LM_T entry, it either closes that registry without
 * payment or builds two instructions, links them to the pair and closes the DM registry. Registry
 * changes are written straight back to the Imdg maps. At the end, SDf03 records are created for
 * the new instructions under one generation id and an export request is sent over Kafka.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.sdf.SDf12;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.Sdf03Creator;
import ru.tordenor.clearing.service.SpecifUtil;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilder;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilderFinalMkrDeals;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionPayload;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

/**
 * Prototype scope makes Spring build a fresh instance on each lookup, while the Imdg handles below
 * are resolved once per instance in the constructor.
 */
@Service
@Scope("prototype")
public class FormingPaymentInstructionDepositReturn implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Handles to named Imdg maps. Both the maps and the id generator are taken from the injected
     * provider.
     */
    private final ImdgProvider imdgProvider;
    private final ImdgId idGenerator;
    private final Imdg<Registry> registryImdg;
    private final Imdg<BankAccount> bankAccImdg;

    private final Imdg<Currency> currImdg;
    private final Imdg<PaymentInstruction> paymentInstructionImdg;
    private final Imdg<Security> securityImdg;
    private final Imdg<Account> accountImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<SDf03> sDf03Imdg;
    private final Imdg<SDf12> sDf12Imdg;

    private final KafkaSender kafkaSender;
    private final Sdf03Creator sdf03Creator;
    private final RegistryManager rgsMng;



    /**
     * Resolves every map handle by its fixed map name. The id generator is kept for the record
     * factories newSDf03 and newSDf12.
     */
    @Autowired
    public FormingPaymentInstructionDepositReturn(ImdgProvider imdgProvider, KafkaSender kafkaSender,
                                                 Sdf03Creator sdf03Creator, RegistryManager rgsMng) {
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
        this.bankAccImdg = imdgProvider.getImdg("Map_BankAccount", BankAccount.class);
        this.currImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        this.sdf03Creator = sdf03Creator;
        this.rgsMng = rgsMng;
    }

    /**
     * The payload is cast before the switch, so a task carrying another payload class fails with
     * ClassCastException before reaching the default branch. FormingPaymentInstruction is the only
     * task type handled.
     */
    @Override
    public StageResult submit(Task<?> task) {
        FormingPaymentInstructionPayload payload = (FormingPaymentInstructionPayload) task.getData();
        switch (task.getTaskType()){
            case FormingPaymentInstruction:
                return formingPaymentInstruction(payload.getSessionId());
            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    /**
     * Returns a failed result as soon as a group has no matching transit account. Otherwise it
     * returns a successful result holding every instruction created in this run, which can be
     * empty.
     */
    private StageResult formingPaymentInstruction(Long sessionId) {
        // Captured once so that registries saved through setUpdatedStoreInImdg in this run share
        // one timestamp. The LM_T/CM_T updates in the DM*T(INFO) branch take fresh Instant.now()
        // values instead.
        Instant now = Instant.now();

        RegistryCodeSqlBuilder registryCodeSqlBuilder = RegistryCodeSqlBuilder.getInstance(
                RegistryTradingParams.LM_T,
                RegistryTradingParams.CM_T,
                RegistryTradingParams.LS_T,
                RegistryTradingParams.CS_T);
        String registryCodeCondition = registryCodeSqlBuilder.build();

        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        // Both the code condition and the session id must match.
        ImdgPredicate prdct = pb.and(pb.sql(registryCodeCondition), pb.equals("sessionId", sessionId));
        // Entries missing either date are dropped, and so are entries whose settlement date equals
        // or precedes the value date. Only strictly later settlement dates remain.
        Collection<Registry> obligations = registryImdg.getCollectionObjectsByPredicate(prdct).stream()
                .filter(rgs -> rgs.getValueDate() != null)
                .filter(rgs -> rgs.getSettlementDate() != null)
                .filter(rgs -> rgs.getSettlementDate().isAfter(rgs.getValueDate()))
                .toList();

        // Collectors.groupingBy throws NullPointerException if any remaining entry has a null
        // group id.
        Map<Long, List<Registry>> registriesByGroup = obligations.stream()
                .collect(Collectors.groupingBy(Registry::getGroupId));

        log.info("registry groups found {}", registriesByGroup.size());
        ArrayList<PaymentInstruction> pmtCreated = new ArrayList<>();

        // The iteration order of the groups is not defined, so the order in which instructions are
        // created, and which group hits a missing transit account first, can vary between runs.
        for (var entry: registriesByGroup.entrySet()) {
            List<Registry> groupRgs = entry.getValue();
            // If a group holds several LM_T or CM_T entries, only the first of each from the
            // stream is paired. The rest are ignored.
            Optional<Registry> lmtO = groupRgs.stream().filter(rgs -> RegistryManager.equalsByCode(RegistryTradingParams.LM_T, rgs)).findFirst();
            Optional<Registry> cmtO = groupRgs.stream().filter(rgs -> RegistryManager.equalsByCode(RegistryTradingParams.CM_T, rgs)).findFirst();

            if(!lmtO.isEmpty() && !cmtO.isEmpty()) {
                Registry lm_t = lmtO.get();
                Registry cm_t = cmtO.get();
                // Looks for an active, processing-allowed transit account whose currency equals
                // the LM_T entry's security symbol, taking the first match.
                Account tranAcc = accountImdg.getFirstObjectBySQL("accountType = '%s' and status = '%s' and processingSign = '%s' and currency = '%s'"
                        .formatted(AccountType.Tran.getKey(), AccountStatus.ACTIVE.getKey(), Allowed.ALLOWED.getKey(), lm_t.getSecuritySymbol()));
                // Stops the whole stage. Instructions and registry updates from groups handled
                // earlier remain in the maps, and sendSdfs is not reached for them.
                if (tranAcc == null) return new StageResult(new EnumMessage(ClearingError.AccountNotPresent, "accountType = "+AccountType.Tran.getKey()), false);

                // The three DM checks are tried in order, and only the first one that finds a
                // registry acts. A group matching none of them produces nothing and logs nothing.
                Optional<Registry> dmx = rgsMng.searchDmxByCounterPartyNotOk(lm_t);
                if(dmx.isPresent()) {
                    log.debug("groupId {} LM*T#id={}, DM*X#id={} found, no action needed, skipping liability",
                            lm_t.getGroupId(), lm_t.getId(), dmx.get().getId());
                    // Closing the DM*X registry as OK is the only change here. No instruction is
                    // created and the LM_T/CM_T entries are left untouched.
                    dmx.get().setRegistryStatus(RegistryStatus.OK.getKey());
                    setUpdatedStoreInImdg(dmx.get(), now);
                    continue;
                }

                Optional<Registry> dmtInfo = rgsMng.searchDmtInfoNotOk(lm_t);
                if(dmtInfo.isPresent()) {
                    log.debug("groupId {} LM*T#id={}, DM*T(INFO)#id={} found", lm_t.getGroupId(), lm_t.getId(), dmtInfo.get().getId());
                    // The builder returns a pair whose first instruction belongs to LM_T and whose
                    // second belongs to CM_T, as the payment id assignments below rely on.
                    Pair<PaymentInstruction, PaymentInstruction> pmts = PaymentInstructionBuilderFinalMkrDeals.builder(imdgProvider)
                            .lm_t(lm_t)
                            .cm_t(cm_t)
                            .tranAcc(tranAcc)
                            .sessionId(sessionId)
                            .paymentPurposeLmt("Возврат депозита "+lm_t.getContract()+" по ТКР "+lm_t.getTradingClearingRegistry()
                                    +" по итогу клиринга")
                            .paymentPurpose("Возврат депозита "+cm_t.getContract()+" по ТКР "+cm_t.getTradingClearingRegistry()
                                    +" по итогу клиринга")
                            .currency(lm_t.getSecuritySymbol())
                            .build();
                    // Each instruction is stored in the map and also collected so that sendSdfs
                    // can derive SDf03 records from it.
                    Pair.forEach(pmts, paymentInstructionImdg::insert);
                    Pair.forEach(pmts, pmtCreated::add);
                    lm_t.setPaymentId(pmts.getFirst().getId());
                    cm_t.setPaymentId(pmts.getSecond().getId());
                    lm_t.setUpdated(Instant.now());
                    cm_t.setUpdated(Instant.now());
                    registryImdg.update(lm_t);
                    registryImdg.update(cm_t);
                    dmtInfo.get().setRegistryStatus(RegistryStatus.OK.getKey());
                    setUpdatedStoreInImdg(dmtInfo.get(), now);
                    log.debug("groupId {} LM*T#id={} CM*T#id={} created PmtInst.id={} and PmtInst.id={}",
                            lm_t.getGroupId(), lm_t.getId(), cm_t.getId(), pmts.getFirst().getId(), pmts.getSecond().getId());
                    continue;
                }

                // The clearing branch differs from the INFO branch by first moving the LM_T
                // balance between asset registries, then building the same instruction pair.
                Optional<Registry> dmtClnr = rgsMng.searchDmtClrnNotOk(lm_t);
                if(dmtClnr.isPresent()) {
                    log.debug("groupId {} {}#id={} found", lm_t.getGroupId(), dmtClnr.get().getRegistryCode(), dmtClnr.get().getId());
                    // The AM_F and first AM_B lookups are used only in the log line below.
                    Optional<Registry> amfO = rgsMng.findRelatedAsset(lm_t.getTradingClearingRegistryId(),
                            lm_t.getCompanyId(), lm_t.getSecuritySymbol(), RegistryTradingParams.AM_F);
                    Optional<Registry> payerAmtO = rgsMng.findRelatedAsset(lm_t.getTradingClearingRegistryId(),
                            lm_t.getCompanyId(), lm_t.getSecuritySymbol(), RegistryTradingParams.AM_T);
                    Optional<Registry> ambO = rgsMng.findRelatedAsset(lm_t.getTradingClearingRegistryId(),
                            lm_t.getCompanyId(), lm_t.getSecuritySymbol(), RegistryTradingParams.AM_B);
                    Optional<Registry> receiverAmtO = rgsMng.findRelatedAsset(cm_t.getTradingClearingRegistryId(),
                            cm_t.getCompanyId(), lm_t.getSecuritySymbol(), RegistryTradingParams.AM_B);
                    log.debug("changing A* registers based on LM_T.id={} and CM_T.id={} found AM*F.id={}, AM*T.id={}, AM*B.id={}, AM*B.id={}",
                            lm_t.getId(), cm_t.getId(),
                            amfO.map(TordenorObjectBase::getId).orElse(null),
                            payerAmtO.map(TordenorObjectBase::getId).orElse(null),
                            ambO.map(TordenorObjectBase::getId).orElse(null),
                            receiverAmtO.map(TordenorObjectBase::getId).orElse(null));
                    // The payer's AM_T settled debit grows by the LM_T balance; for example, 100
                    // plus a balance of 40 stores 140. Nothing happens if the registry is absent.
                    payerAmtO.ifPresent(amt -> {
                        amt.setSettledDebit(BigDecimalUtil.safeBD(amt.getSettledDebit()).add(BigDecimalUtil.safeBD(lm_t.getBalance())));
                        setUpdatedStoreInImdg(amt, now);
                    });
                    // The receiver's AM_B registry is looked up under the CM_T company but with
                    // the LM_T security symbol, and its settled credit grows by the same LM_T
                    // balance.
                    receiverAmtO.ifPresent(amt -> {
                        amt.setSettledCredit(BigDecimalUtil.safeBD(amt.getSettledCredit()).add(BigDecimalUtil.safeBD(lm_t.getBalance())));
                        setUpdatedStoreInImdg(amt, now);
                    });
                    Pair<PaymentInstruction, PaymentInstruction> pmts = PaymentInstructionBuilderFinalMkrDeals.builder(imdgProvider)
                            .lm_t(lm_t)
                            .cm_t(cm_t)
                            .tranAcc(tranAcc)
                            .sessionId(sessionId)
                            .paymentPurpose("Возврат депозита "+cm_t.getContract()+" по ТКР "+cm_t.getTradingClearingRegistry()
                                    +" по итогу клиринга")
                            .paymentPurposeLmt("Возврат депозита "+lm_t.getContract()+" по ТКР "+lm_t.getTradingClearingRegistry()
                                    +" по итогу клиринга")
                            .currency(lm_t.getSecuritySymbol())
                            .build();
                    Pair.forEach(pmts, paymentInstructionImdg::insert);
                    Pair.forEach(pmts, pmtCreated::add);
                    lm_t.setPaymentId(pmts.getFirst().getId());
                    cm_t.setPaymentId(pmts.getSecond().getId());
                    setUpdatedStoreInImdg(lm_t, now);
                    setUpdatedStoreInImdg(cm_t, now);
                    log.debug("groupId {} LM*T#id={}, CM*T#id={} found, PaymentInstruction id={} and id={} created",
                            lm_t.getGroupId(), lm_t.getId(), cm_t.getId(), pmts.getFirst().getId(), pmts.getSecond().getId());
                    // The DM registry is marked OK only after the instructions and pair updates
                    // are stored.
                    dmtClnr.get().setRegistryStatus(RegistryStatus.OK.getKey());
                    setUpdatedStoreInImdg(dmtClnr.get(), now);
                }

            } else {
                log.error("groupId {} LM*T or CM*T not found", entry.getKey());
            }
        }

        this.sendSdfs(pmtCreated);
        // The message is null on success, and the created instructions are attached as the stage
        // payload.
        StageResult<Collection<PaymentInstruction>> stageResult = new StageResult<>(null, true);
        stageResult.setStageResult(pmtCreated);
        return stageResult;
    }

    /**
     * Stamps the given time and writes the registry back, replacing the stored copy.
     */
    private void setUpdatedStoreInImdg(Registry rgs, Instant now) {
        rgs.setUpdated(now);
        this.registryImdg.update(rgs);
    }


    /**
     * An SDf03 is created through sdf03Creator only when the instruction's credit-leg account is
     * of type Corr, Clrn, Tran, Anlt or Info. Instructions with other account types get no record.
     */
    private void sendSdfs(List<PaymentInstruction> formedPaymentInstructions) {
        // формируем sdf03 и отправляем запрос на выгрузку

        List<SDf03> sDf03Created = new ArrayList<>();
        for (PaymentInstruction paymentInstruction : formedPaymentInstructions) {
            Account account = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());
            if (List.of(AccountType.Corr, AccountType.Clrn, AccountType.Tran, AccountType.Anlt, AccountType.Info)
                    .contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))) {
                sDf03Created.add(sdf03Creator.create(paymentInstruction));
            }
        }

        // A generation id is drawn only when at least one record exists. An empty run therefore
        // inserts nothing and sends no export request.
        Long sdf03GroupId = null;
        if (!sDf03Created.isEmpty()) {
            sdf03GroupId = imdgProvider.getImdgIdGenerator().nextId();
        }
        // All records from one call share the same generation id, which the export request uses to
        // select them.
        for (SDf03 sDf03 : sDf03Created) {
            sDf03.setGenerationId(sdf03GroupId);
            sDf03Imdg.insert(sDf03);
        }

        if (sdf03GroupId != null) {
            // Asks the export process, via the "export-process" queue, to write the DF-03 table
            // for this generation.
            ExportToFileRequest exportToFileRequest = new ExportToFileRequest();
            exportToFileRequest.setNameOfTable("DF-03");
            exportToFileRequest.setSdfGroupId(sdf03GroupId);
            kafkaSender.sendRequestToQueue("export-process", exportToFileRequest);
        }
    }

    /**
     * Builds a single instruction from the given registries, with the amount set explicitly to the
     * passed balance.
     */
    private PaymentInstruction createPaymentInstruction(List<Registry> registries, BigDecimal balance, Long sessionId) {
        PaymentInstructionBuilder paymentInstructionBuilder = PaymentInstructionBuilder.builder(imdgProvider, registries)
                .sessionId(sessionId)
                .amount(balance);
        return paymentInstructionBuilder.build();
    }

    /**
     * Fills an SDf03 directly from one instruction, drawing its id from the shared generator.
     */
    private SDf03 newSDf03(PaymentInstruction paymentInstruction) {
        log.debug("creating sdf03");
        SDf03 sDf03 = new SDf03();
        sDf03.setId(idGenerator.nextId());
        sDf03.setSeg_type("S");
        sDf03.setDoc_type("002");

        String strId = paymentInstruction.getId().toString();
        // Keeps only the last 16 characters of the id; for example, the 19-digit id
        // 1234567890123456789 becomes 4567890123456789. Shorter ids are kept whole.
        String strIdCut = strId.length() > 16 ? strId.substring(strId.length() - 16) : strId;
        sDf03.setDocnm_ref(strIdCut);
        // The debit account field is filled from the instruction's credit leg, and the credit
        // account field below from its debit leg.
        sDf03.setC_acc_deb(paymentInstruction.getCreditLeg_account());

        String senderSbankName = "";
        // Sender id 1 takes the bank name stored on the instruction. Any other id uses the
        // company's short name, or an empty string when no company is found.
        if (paymentInstruction.getSenderId().equals(1L)) {
            senderSbankName = paymentInstruction.getPayeeBankName();
        } else {
            Company company = companyImdg.getSingleObjectByID(paymentInstruction.getSenderId());
            if (company != null) {
                senderSbankName = company.getShortName();
            }
        }
        // The name is spread by SpecifUtil over the five sender bank-name setters.
        SpecifUtil.fillSegmentsBy35Symbols(senderSbankName, sDf03::setSbanknam1, sDf03::setSbanknam2,
                sDf03::setSbanknam3, sDf03::setSbanknam4, sDf03::setSbanknam5);

        sDf03.setC_acc_cred(paymentInstruction.getDebitLeg_account());

        String addresseeSbankName = "";
        // Uses the same rule for the addressee: id 1 takes the instruction's addressee bank name,
        // otherwise the company's short name, with an empty string when no company is found.
        if (paymentInstruction.getAddresseeId().equals(1L)) {
            addresseeSbankName = paymentInstruction.getAddresseeBankName();
        } else {
            Company company = companyImdg.getSingleObjectByID(paymentInstruction.getAddresseeId());
            if (company != null) {
                addresseeSbankName = company.getShortName();
            }
        }
        SpecifUtil.fillSegmentsBy35Symbols(addresseeSbankName, sDf03::setRbanknam1, sDf03::setRbanknam2,
                sDf03::setRbanknam3, sDf03::setRbanknam4, sDf03::setRbanknam5);

        // The payment date is written as two-digit day, month and year separated by dots. The
        // currency is always set to RUR.
        sDf03.setPay_date(payDateFormatter.format(paymentInstruction.getPaymentDate()));
        sDf03.setPay_val("RUR");

        // A null debit amount becomes an empty string before being limited to two decimal places.
        String sumDeb = paymentInstruction.getDebitLeg_amount() != null ? paymentInstruction.getDebitLeg_amount().toString() : "";
        sDf03.setSum_deb(BigDecimalUtil.limitDecimalPlaces(sumDeb, 2));
        sDf03.setSpecif_1(paymentInstruction.getPaymentPurpose());
        sDf03.setGenerationTime(Instant.now());
        sDf03.setPaymentInstructionId(paymentInstruction.getId());

        log.debug("successfully processed, new id {}", sDf03.getId());
        return sDf03;
    }


    /**
     * Builds a free-delivery SDf12 whose out-document number is its own freshly generated id. The
     * quantity comes from the credit-leg amount, limited to two decimal places.
     */
    private SDf12 newSDf12(PaymentInstruction paymentInstruction) {
        log.debug("creating sdf12");

        SDf12 sDf12 = new SDf12();
        sDf12.setId(idGenerator.nextId());
        sDf12.setOutDocument(sDf12.getId().toString());
        sDf12.setDirection("DELFREE");
        sDf12.setQuantity(BigDecimalUtil.limitDecimalPlaces(paymentInstruction.getCreditLeg_amount().toString(), 2));
        sDf12.setSecurityCode(paymentInstruction.getCreditLeg_securityId().toString());

        sDf12.setDepoCodeSender(paymentInstruction.getCreditLeg_account());
        sDf12.setDepoCodeAdressee(paymentInstruction.getDebitLeg_account());
        sDf12.setGenerationTime(Instant.now());

        return sDf12;
    }


    /**
     * DateTimeFormatter is immutable, so this single instance is shared by every SDf03 built by
     * this object.
     */
    DateTimeFormatter payDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy");

}
