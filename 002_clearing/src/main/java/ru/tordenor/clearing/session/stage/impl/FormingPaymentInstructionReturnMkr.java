/*
 * Runs the clearing-session stage that forms the deposit-return payment instructions for one
 * session, using registries, accounts, companies, payment instructions and SDF records held in
 * in-memory grid maps opened once in the constructor. submit sends a FormingPaymentInstruction
 * task to formingPaymentInstruction. That method selects LM_T and CM_T registries whose settlement
 * date falls after the value date. It adds CM_T balances to the related AM_T registries, then
 * builds one pair of payment instructions per registry group, updating the receiver asset and
 * DM-type registers on the way. sendSdfs turns payment instructions into SDf03 or SDf12 records
 * and sends export requests through Kafka.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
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
import ru.tordenor.clearing.service.SpecifUtil;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilder;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilderFinalMkrDeals;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionPayload;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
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
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Prototype scope gives each Spring lookup a new instance, so the grid handles fetched in the
 * constructor belong to that instance.
 */
@Service
@Scope("prototype")
public class FormingPaymentInstructionReturnMkr implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Passed to the payment instruction builders and used by sendSdfs to draw group ids.
     */
    private ImdgProvider imdgProvider;
    /**
     * Gives the ids of new SDf03 and SDf12 records.
     */
    private ImdgId idGenerator;

    private Imdg<Registry> registryImdg;
    private Imdg<PaymentInstruction> paymentInstructionImdg;
    private Imdg<Security> securityImdg;
    private Imdg<Account> accountImdg;
    private Imdg<Company> companyImdg;
    private Imdg<SDf03> sDf03Imdg;
    private Imdg<SDf12> sDf12Imdg;

    /**
     * Held from the constructor; none of the methods here reads it.
     */
    private final AssetTBFProcessing assets;

    private KafkaSender kafkaSender;

    /**
     * Finds the DM-type registers and the receiver AM_B asset for each group.
     */
    private final RegistryManager rgsMng;

    /**
     * Every grid map is fetched once here by name, so every method works on the same handles.
     */
    @Autowired
    public FormingPaymentInstructionReturnMkr(
        ImdgProvider imdgProvider,
        AssetTBFProcessing assets,

        KafkaSender kafkaSender,
        RegistryManager rgsMng
    ) {
        this.assets = assets;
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

        this.rgsMng = rgsMng;
    }

    @Override
    @SuppressWarnings(value = {"unchecked"})
    public StageResult submit(Task<?> task) {
        // The cast runs before the task type is checked, so a payload of another class fails with
        // ClassCastException even for a known task type.
        FormingPaymentInstructionPayload payload = (FormingPaymentInstructionPayload) task.getData();

        switch (task.getTaskType()) {
            // Only this task type is handled; any other type throws IllegalStateException.
            case FormingPaymentInstruction:
                return formingPaymentInstruction(payload.getSessionId());
            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    private StageResult formingPaymentInstruction(Long sessionId) {

        // One timestamp is taken for the whole run, so every registry updated in this run gets the
        // same updated time.
        Instant now = Instant.now();

        // The SQL condition limits the query to registries coded as LM_T or CM_T, and the
        // predicate adds the session id.
        RegistryCodeSqlBuilder registryCodeSqlBuilder = RegistryCodeSqlBuilder.getInstance(new RegistryTradingParams[] {
            RegistryTradingParams.LM_T, RegistryTradingParams.CM_T });
        String registryCodeCondition = registryCodeSqlBuilder.build();

        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate prdct = pb.and(
            pb.sql(registryCodeCondition),
            pb.equals("sessionId", sessionId));

        // find registers by session id
        Collection<Registry> rgsAll = registryImdg.getCollectionObjectsByPredicate(prdct).stream()
            .filter(rgs -> rgs.getValueDate() != null)
            .filter(rgs -> rgs.getSettlementDate() != null)
            .filter(rgs -> rgs.getSettlementDate().isAfter(rgs.getValueDate()))
            .toList();
        // Registries with a missing value or settlement date are dropped, as are those settling on
        // or before the value date; only the rest take part in both loops below.
        log.debug("LM*T and CM*T size = {}", rgsAll.size());

        // For a CM_T with balance 150 and an AM_T whose settledDebit is null, the AM_T ends at
        // 150, because safeBD turns null into zero.
        log.debug("changing assets by CM*T");
        // AM*T.setSettledDebit(AM*T.getSettledDebit() + CM*T.getBalance())
        List<Registry> requirementsByMoney = rgsAll.stream()
            .filter(registry -> equalByRgs(RegistryTradingParams.CM_T, registry))
            .toList();

        // find all related assets by CM*T
        for (Registry requirementByMoney : requirementsByMoney) {
            // search for other assets
            String sql = String.format("tradingClearingRegistryId = %s and companyId = %s",
                requirementByMoney.getTradingClearingRegistryId(), requirementByMoney.getCompanyId());
            // Related registries share the CM_T's trading clearing registry id and company id;
            // only those matching AM_T are changed.
            Collection<Registry> relatedRegistries = registryImdg.getCollectionObjectsBySQL(sql);
            log.trace("found {} related registries (by tcrId&companyId) for CM*T.id={}",
                relatedRegistries.size(), requirementByMoney.getId());

            // An AM_T reached from several CM_T registries gets each of their balances added, one
            // update per CM_T.
            for (Registry relatedRegistry : relatedRegistries) {
                if (equalByRgs(RegistryTradingParams.AM_T, relatedRegistry)) {
                    // AM_T.settledDebit
                    relatedRegistry.setSettledDebit(safeBD(relatedRegistry.getSettledDebit())
                        .add(safeBD(requirementByMoney.getBalance())));
                    log.trace("updated related registry.id={}" +
                            " for CM*T.id={}", relatedRegistry.getId(), requirementByMoney.getId());


                    // Each changed AM_T is written back at once, before any payment instruction is
                    // formed.
                    registryImdg.update(relatedRegistry);
                }
            }

        }

        // Collects the instructions of every group that gets through; this list becomes the stage
        // result.
        List<PaymentInstruction> pmtCreated = new ArrayList<>();
        // groupingBy rejects null keys, so a selected registry with a null group id makes this
        // line throw NullPointerException.
        Map<Long, List<Registry>> registriesByGroup = rgsAll.stream().collect(Collectors.groupingBy(Registry::getGroupId));
        log.info("registry groups found {}", registriesByGroup.size());

        for (Map.Entry<Long, List<Registry>> entry : registriesByGroup.entrySet()) {
            // Groups are visited in map order, which groupingBy does not fix.
            List<Registry> groupRgs = entry.getValue();

            // find LM_T and CM_T by group
            Optional<Registry> lmtO = groupRgs.stream().filter(rgs -> equalByRgs(RegistryTradingParams.LM_T, rgs)).findFirst();
            // If a group holds several LM_T or CM_T registries, only the first of each in list
            // order is used.
            Optional<Registry> cmtO = groupRgs.stream().filter(rgs -> equalByRgs(RegistryTradingParams.CM_T, rgs)).findFirst();

            // A group lacking either side is logged and skipped; the AM_T updates above have
            // already been applied to it.
            if (lmtO.isEmpty() || cmtO.isEmpty()) {
                log.error("LM*T or CM*T not found for group {}", entry.getKey());
                continue;
            }

            Registry lm_t = lmtO.get(); //LM*T
            Registry cm_t = cmtO.get(); //CM*T

            // a not-OK DM*X register of the counterparty is set to OK and the group is skipped
            Optional<Registry> dmx = rgsMng.searchDmxByCounterPartyNotOk(lm_t);
            // When the counterparty has a not-OK DM*X, the group gets no payment instructions and
            // no receiver asset change; only the DM*X is set to OK.
            if (dmx.isPresent()) {
                log.debug("LM*T#id={}, DM*X#id={} found, no action needed for group {}, skipping liability",
                    lm_t.getId(), dmx.get().getId(), lm_t.getGroupId());
                dmx.get().setRegistryStatus(RegistryStatus.OK.getKey());
                setUpdatedStoreInImdg(dmx.get(), now);
                continue;
            }

            // -------------- LM*T and CM*T exist --------------
            // find according ДМТ*Кл register
            Optional<Registry> dmtClnr = rgsMng.searchDmtClrnNotOk(lm_t); // ДВТ*КЛ.NOK

            // what is our transit account?
            Account tranAcc = accountImdg.getFirstObjectBySQL(
                "accountType = '%s' and status = '%s' and processingSign = '%s' and currency = '%s'"
                .formatted(AccountType.Tran.getKey(), AccountStatus.ACTIVE.getKey(), Allowed.ALLOWED.getKey(), lm_t.getSecuritySymbol())
            );
            // A missing transit account ends the whole stage with a failure result. Grid writes
            // already made for earlier groups stay, and their instructions are not returned.
            if (tranAcc == null) {
                return new StageResult<>(new EnumMessage(ClearingError.AccountNotPresent,
                    "accountType = " + AccountType.Tran.getKey()), false);
            }

            // change assets by LM_T

            // search for related asset AM*B
            Optional<Registry> receiverAmtO = rgsMng.findRelatedAsset(
                cm_t.getTradingClearingRegistryId(), cm_t.getCompanyId(), lm_t.getSecuritySymbol(), RegistryTradingParams.AM_B);

            // The receiver asset is looked up by the CM_T's trading clearing registry and company,
            // with the LM_T's security symbol, as kind AM_B.
            log.debug("changing A* registers based on LM_T.id={} and CM_T.id={}" +
                    " found AM*T(receiver).id={}",
                lm_t.getId(), cm_t.getId(), receiverAmtO.map(TordenorObjectBase::getId).orElse(null));

            // receiver.settledDebit += lm_t.balance
            receiverAmtO.ifPresent(amt -> {
                // For a receiver settledDebit of 500 and an LM_T balance of 200, the result is
                // 700; a null on either side counts as zero.
                amt.setSettledDebit(safeBD(amt.getSettledDebit()).add(safeBD(lm_t.getBalance())));
                setUpdatedStoreInImdg(amt, now);
            });

            // form payment instructions
            final var pmts = PaymentInstructionBuilderFinalMkrDeals.builder(imdgProvider)
                .lm_t(lm_t)
                .cm_t(cm_t)
                .tranAcc(tranAcc)
                .sessionId(sessionId)
                .paymentPurpose("Возврат депозита " + cm_t.getContract() + " по ТКР " + cm_t.getTradingClearingRegistry() + " по итогу клиринга")
                .paymentPurposeLmt("Возврат депозита " + lm_t.getContract() + " по ТКР " + lm_t.getTradingClearingRegistry() + " по итогу клиринга")
                .currency(lm_t.getSecuritySymbol())
                .build();
            // save it in imdg to return it to last stages together with pair
            Pair.forEach(pmts, paymentInstructionImdg::insert);
            // Each pair is inserted into the grid and added to the result, first element before
            // second.
            Pair.forEach(pmts, pmtCreated::add);
            log.debug("LM*T#id={}, CM*T#id={} found, PaymentInstruction id={} and id={} created", lm_t.getId(), cm_t.getId(),
                pmts.getFirst().getId(), pmts.getSecond().getId());
            // ДМТ*КЛ.OK
            if (dmtClnr.isPresent()) {
                // The DMT clearing register found before the instructions were built is set to OK
                // only after both instructions are stored.
                dmtClnr.get().setRegistryStatus(RegistryStatus.OK.getKey());
                setUpdatedStoreInImdg(dmtClnr.get(), now);
            }

        }

        // A success result with no message, carrying all instructions created across the groups.
        StageResult<Collection<PaymentInstruction>> stageResult = new StageResult<>(null, true);
        stageResult.setStageResult(pmtCreated);
        return stageResult;
    }

    /**
     * Stamps the given time and writes the registry back to the grid; every status or amount
     * change above goes through here or through a direct update.
     */
    private void setUpdatedStoreInImdg(Registry rgs, Instant now) {
        rgs.setUpdated(now);
        registryImdg.update(rgs);
    }


    /**
     * Create SDF-03 s and SDF-12 s for given payment instructions and send it to exporters
     * @param formedPaymentInstructions collection to divide to SDF-03 and SDF-12. Store in IMDG
     */
    private void sendSdfs(List<PaymentInstruction> formedPaymentInstructions) {
        // Each instruction needs its credit-leg security and account in the grid; a missing one
        // causes a NullPointerException at the type checks.
        List<SDf03> sDf03Created = new ArrayList<>();
        List<SDf12> sDf12Created = new ArrayList<>();

        // split PIs to SDF-12 and SDF-03
        for (PaymentInstruction paymentInstruction : formedPaymentInstructions) {
            Security security = securityImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_securityId());
            Account account = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());

            // create SDF 03
            if (InstrumentType.CRNC.equalsByKey(security.getInstrumentType())
                 && List.of(AccountType.Corr, AccountType.Clrn).contains(
                        IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))
            ) {
                // SDf03 is chosen for a CRNC security credited to a Corr or Clrn account, SDf12
                // for any non-CRNC security credited to a Depo account, and any other mix gets
                // neither.
                sDf03Created.add(newSDf03(paymentInstruction));
            } else if (!InstrumentType.CRNC.equalsByKey(security.getInstrumentType())
                   && AccountType.Depo.equalsByKey(account.getAccountType())) {
                sDf12Created.add(newSDf12(paymentInstruction));
            }
        }

        // send sdf03 to generators
        Long sdf03GroupId = !sDf03Created.isEmpty()
                ? imdgProvider.getImdgIdGenerator().nextId()
                : null;
        // Every SDf03 of this call shares one generation id, drawn only when at least one exists.
        for (SDf03 sDf03 : sDf03Created) {
            sDf03.setGenerationId(sdf03GroupId);
            sDf03Imdg.insert(sDf03);
        }
        // One export request per call carries the group id and the table name, so the exporter can
        // fetch the whole batch.
        if (sdf03GroupId != null) {
            ExportToFileRequest exportToFileRequest = new ExportToFileRequest();
            exportToFileRequest.setNameOfTable("DF-03");
            exportToFileRequest.setSdfGroupId(sdf03GroupId);
            kafkaSender.sendRequestToQueue("export-process", exportToFileRequest);
        }

        // set transaction numbers for sdf12
        Long sdf12GroupId = null;
        // Starts at 1 when no earlier SDf12 has a transaction number.
        Long maxTxNumber = 1L;
        if (!sDf12Created.isEmpty()) {
            sdf12GroupId = imdgProvider.getImdgIdGenerator().nextId();

            ImdgPredicateBuilder predicateBuilder = sDf12Imdg.predicateBuilder();
            ImdgPredicate notEmptyTransactionNum = predicateBuilder.not(
                predicateBuilder.equals("transactionNumber", ""));

            // Takes the SDf12 with the largest id among those whose transaction number is not the
            // empty string, and adds 1 to its number. A stored number of 41 gives 42; a number
            // that is not numeric makes parseLong throw.
            Long maxId = sDf12Imdg.aggregateLongMax("id", notEmptyTransactionNum);
            if (maxId != null) {
                SDf12 sDf12 = sDf12Imdg.getSingleObjectByID(maxId);
                maxTxNumber = Long.parseLong(sDf12.getTransactionNumber()) + 1;
            }
        }

        // send sdf12 to generators
        for (SDf12 sDf12 : sDf12Created) {
            // All SDf12 of one call get the same generation id and the same transaction number,
            // and the quantity equals the batch size; three records each get quantity 3.
            sDf12.setGenerationId(sdf12GroupId);
            // TODO: check transaction logic
            sDf12.setTransactionNumber(maxTxNumber.toString());
            sDf12.setTransactionQuantity(String.valueOf(sDf12Created.size()));
            sDf12Imdg.insert(sDf12);
        }
        // The list is non-empty whenever a group id exists, so the first instruction always
        // supplies the session id.
        if (sdf12GroupId != null) {
            SwtExporterRequest swtExporterRequest = new SwtExporterRequest();
            swtExporterRequest.setType("SDF_12");
            swtExporterRequest.setGroupId(sdf12GroupId);
            swtExporterRequest.setSessionId(formedPaymentInstructions.get(0).getSessionId());
            kafkaSender.sendRequestToQueue("swt-exporter", swtExporterRequest);
        }
    }

    /**
     * Wraps PaymentInstructionBuilder for the given registries, with the session id and amount
     * set; the builder fills the rest.
     */
    private PaymentInstruction createPaymentInstruction(List<Registry> registries, BigDecimal balance, Long sessionId) {
        PaymentInstructionBuilder paymentInstructionBuilder = PaymentInstructionBuilder
                .builder(imdgProvider, registries)
                .sessionId(sessionId)
                .amount(balance);

        return paymentInstructionBuilder.build();
    }


    private SDf03 newSDf03(PaymentInstruction paymentInstruction) {
        log.debug("creating sdf03");
        final SDf03 sDf03 = new SDf03();
        // The record id comes from the shared id generator, not from the payment instruction.
        sDf03.setId(idGenerator.nextId());
        sDf03.setSeg_type("S");
        sDf03.setDoc_type("002");
        String strId = paymentInstruction.getId().toString();
        // Keeps at most the last 16 digits of the instruction id: a 20-digit id such as
        // 12345678901234567890 becomes 5678901234567890.
        String strIdCut = strId.length() > 16 ? strId.substring(strId.length() - 16) : strId;
        sDf03.setDocnm_ref(strIdCut);
        // The instruction's credit-leg account fills the SDf03 debit account field, and its
        // debit-leg account fills the credit field below.
        sDf03.setC_acc_deb(paymentInstruction.getCreditLeg_account());

        String senderSbankName = "";
        // Sender id 1 takes the payee bank name from the instruction; any other id uses that
        // company's short name, or stays empty when the company is absent. A null sender id throws
        // here.
        if (paymentInstruction.getSenderId().equals(1L)) {
            senderSbankName = paymentInstruction.getPayeeBankName();
        } else {
            Company company = companyImdg.getSingleObjectByID(paymentInstruction.getSenderId());
            if (company != null) {
                senderSbankName = company.getShortName();
            }
        }
        // The name goes to SpecifUtil together with the five sender bank name setters.
        SpecifUtil.fillSegmentsBy35Symbols(senderSbankName,
                sDf03::setSbanknam1, sDf03::setSbanknam2, sDf03::setSbanknam3, sDf03::setSbanknam4, sDf03::setSbanknam5);

        sDf03.setC_acc_cred(paymentInstruction.getDebitLeg_account());

        String addresseeSbankName = "";
        // Same rule as for the sender: id 1 uses the instruction's addressee bank name, otherwise
        // the company's short name.
        if (paymentInstruction.getAddresseeId().equals(1L)) {
            addresseeSbankName = paymentInstruction.getAddresseeBankName();
        } else {
            Company company = companyImdg.getSingleObjectByID(paymentInstruction.getAddresseeId());
            if (company != null) {
                addresseeSbankName = company.getShortName();
            }
        }
        SpecifUtil.fillSegmentsBy35Symbols(addresseeSbankName,
                sDf03::setRbanknam1, sDf03::setRbanknam2, sDf03::setRbanknam3, sDf03::setRbanknam4, sDf03::setRbanknam5);

        // The payment date is written as two-digit day, month and year separated by dots.
        sDf03.setPay_date(payDateFormatter.format(TimeUtil.toLocalDate(paymentInstruction.getPaymentDate())));
        sDf03.setPay_val("RUR");
        // A null debit-leg amount is passed on as an empty string before being limited to two
        // decimal places.
        String sumDeb = paymentInstruction.getDebitLeg_amount() != null
                ? paymentInstruction.getDebitLeg_amount().toString() : "";
        sDf03.setSum_deb(BigDecimalUtil.limitDecimalPlaces(sumDeb, 2));
        sDf03.setSpecif_1(paymentInstruction.getPaymentPurpose());
        sDf03.setGenerationTime(Instant.now());
        sDf03.setPaymentInstructionId(paymentInstruction.getId());
        log.debug("successfully processed, new id {}", sDf03.getId());
        return sDf03;
    }

    private SDf12 newSDf12(PaymentInstruction paymentInstruction) {
        log.debug("creating sdf12");
        final SDf12 sDf12 = new SDf12();
        sDf12.setId(idGenerator.nextId());
        // The outgoing document reference is this record's own id as text.
        sDf12.setOutDocument(sDf12.getId().toString());
        sDf12.setDirection("DELFREE");
        // The credit-leg amount must be non-null here, or toString throws.
        sDf12.setQuantity(BigDecimalUtil.limitDecimalPlaces(paymentInstruction.getCreditLeg_amount().toString(), 2));
        sDf12.setSecurityCode(paymentInstruction.getCreditLeg_securityId().toString());
        //TODO: SecurityCode
        sDf12.setDepoCodeSender(paymentInstruction.getCreditLeg_account());
        sDf12.setDepoCodeAdressee(paymentInstruction.getDebitLeg_account());
        sDf12.setGenerationTime(Instant.now());
        return sDf12;
    }

    /**
     * Treats a missing amount as zero so additions never hit null.
     */
    private BigDecimal safeBD(BigDecimal bigDecimal) {
        return bigDecimal != null ? bigDecimal : BigDecimal.ZERO;
    }

    /**
     * DateTimeFormatter is immutable, so one instance serves every call.
     */
    DateTimeFormatter payDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy");

    /**
     * True only when security, trading clearing registry, company and counterparty ids all match;
     * Objects.equals counts two nulls as equal.
     */
    private boolean registriesOfTheSameAgents(Registry rgs1, Registry rgs2) {
        return Objects.equals(rgs1.getSecurityId(), rgs2.getSecurityId())
            && Objects.equals(rgs1.getTradingClearingRegistryId(), rgs2.getTradingClearingRegistryId())
            && Objects.equals(rgs1.getCompanyId(), rgs2.getCompanyId())
            && Objects.equals(rgs1.getCounterPartyId(), rgs2.getCounterPartyId());
    }

    /**
     * Turns the registry's four key fields into their enums and lets the trading parameter decide
     * whether they match its code.
     */
    private static boolean equalByRgs(RegistryTradingParams code, Registry rgs) {
        return code.equalByRegistry(
            IEnumKey.getEnumByKey(RegistryDesignation.class, rgs.getRegistryDesignation()),
            IEnumKey.getEnumByKey(RegistryInstrumentType.class, rgs.getRegistryInstrumentType()),
            IEnumKey.getEnumByKey(RegistryCapacity.class, rgs.getRegistryCapacity()),
            IEnumKey.getEnumByKey(RegistryUnit.class, rgs.getRegistryUnit()));
    }

}
