/*
 * Turns the session's clearing registries into payment instructions and then emits the outbound
 * settlement records for them. AM_B registries (with their balance adjusted by deferred LM_T/CM_T
 * entries) and, outside the MKR section, AS_B registries each yield one instruction whose
 * direction follows the sign of the balance. The matching AM_T/AS_T registry's settled debit or
 * credit is raised, and the source registry is linked to the new instruction through its payment
 * id. Returns from the payload are placed in front of the formed instructions. The combined list
 * is then either booked directly as statements or grouped into SDF-03 or SDF-12 records, and each
 * group is announced with one export request on a queue.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.SettlementHouseProperties;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.sdf.SDf12;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.Sdf03Creator;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilderV2;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.PaymentStateMarkService;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionPayload;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.enumeration.StatementType;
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
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;

@Service
@Scope("prototype")
public class FormingPaymentInstructionAssets implements ISessionStage {

    /**
     * Logger named after the runtime class.
     */
    private final Logger log = LoggerFactory.getLogger(getClass());

    private ImdgProvider imdgProvider;

    /**
     * Supplies ids for new SDF-12 records; taken from the provider once in the constructor.
     */
    private ImdgId idGenerator;

    /**
     * Grid maps resolved by name once in the constructor and reused by every method below.
     */
    private Imdg<Registry> registryImdg;
    private Imdg<Statement> stmtImdg;
    private Imdg<PaymentInstruction> paymentInstructionImdg;
    private Imdg<Security> securityImdg;
    private Imdg<Account> accountImdg;
    private Imdg<Company> companyImdg;
    private Imdg<SDf03> sDf03Imdg;
    private Imdg<SDf12> sDf12Imdg;
    private Imdg<SettlementHouseProperties> stlmHPropsImdg;

    /**
     * Builds SDF-03 records from payment instructions in sendSdfs.
     */
    private final Sdf03Creator sdf03Creator;

    /**
     * Publishes the export requests for finished SDF-03 and SDF-12 groups.
     */
    private KafkaSender kafkaSender;

    private final IMessageResolver msgResolver = new SimpleMessageResolver();
    /**
     * Resolves the security for an SDF-12 record's security code in newSDf12.
     */
    private final SecuritySelector<Security> securitySelector;

    /**
     * Finds the related AM_T/AS_T registry whose settled amounts are raised for each formed
     * instruction.
     */
    private final RegistryManager rgsMng;
    /**
     * Set through setSection before submit. When null or anything but MKR, the AS_B pass runs.
     */
    private Section section;
    /**
     * Set through setSessionType before submit. It chooses DMV creation, return adjustment, the
     * blocking check, the ASB currency and direct statement booking. When null, every session-type
     * test here is false.
     */
    private SessionType sessionType;

    /**
     * Creates the DMV for FINL, MEDM and UNIT sessions before any registry is read.
     */
    private final PaymentStateMarkService dmvSrv;
    /**
     * Looks up AM_T/AM_F registries and applies the balance move when statements are booked
     * directly.
     */
    private final AssetTBFProcessing assets;

    /**
     * Spring injects the collaborators. Because the bean is prototype-scoped, each stage run gets
     * its own section and sessionType state.
     */
    @Autowired
    public FormingPaymentInstructionAssets(
            ImdgProvider imdgProvider, Sdf03Creator sdf03Creator,
            KafkaSender kafkaSender, RegistryManager rgsMng,
            PaymentStateMarkService dmvSrv,
            AssetTBFProcessing assets
    ) {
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
        this.stlmHPropsImdg = imdgProvider.getImdg("Map_SettlementHouseProperties", SettlementHouseProperties.class);
        this.stmtImdg = imdgProvider.getImdg("Map_Statement", Statement.class);

        this.rgsMng = rgsMng;
        this.securitySelector = new SecuritySelector<>(imdgProvider, Security.class);
        this.dmvSrv = dmvSrv;
        this.assets = assets;
    }

    /**
     * Dispatches on task type. Only FormingPaymentInstruction is handled; any other type throws
     * IllegalStateException. The payload is cast before the switch, so a payload of another class
     * fails with ClassCastException first.
     */
    @Override
    public StageResult<?> submit(Task<?> task) {
        FormingPaymentInstructionPayload payload = (FormingPaymentInstructionPayload) task.getData();
        return switch (task.getTaskType()) {
            case FormingPaymentInstruction -> formingPaymentInstructions(payload);
            default -> {
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
            }
        };
    }

    /**
     * Selects the session's AM_B registries by ANDing the registry-code SQL filter with an
     * equality on sessionId.
     */
    private Collection<Registry> selectAMBRegistries(Long sessionId) {
        ImdgPredicateBuilder rgsPb = registryImdg.predicateBuilder();
        RegistryCodeSqlBuilder registryCodeSqlBuilder =
                RegistryCodeSqlBuilder.getInstance(new RegistryTradingParams[]{RegistryTradingParams.AM_B});
        ImdgPredicate rgsCodePrdct = rgsPb.and(rgsPb.sql(registryCodeSqlBuilder.build()),
                rgsPb.equals("sessionId", sessionId));
        return registryImdg.getCollectionObjectsByPredicate(rgsCodePrdct);
    }

    /**
     * Same query as selectAMBRegistries, but with the AS_B code filter.
     */
    private Collection<Registry> selectASBRegistries(Long sessionId) {
        ImdgPredicateBuilder rgsPb = registryImdg.predicateBuilder();
        RegistryCodeSqlBuilder registryCodeSqlBuilder =
                RegistryCodeSqlBuilder.getInstance(new RegistryTradingParams[]{RegistryTradingParams.AS_B});
        ImdgPredicate rgsCodePrdct = rgsPb.and(rgsPb.sql(registryCodeSqlBuilder.build()),
                rgsPb.equals("sessionId", sessionId));
        return registryImdg.getCollectionObjectsByPredicate(rgsCodePrdct);
    }

    /**
     * Runs the stage in a fixed order: optional DMV creation, AM_B registries, then ASB
     * registries, then returns are put in front, then SDF dispatch. A missing Dtrn or Tran account
     * returns a failed result before any instruction is formed.
     */
    private StageResult<?> formingPaymentInstructions(FormingPaymentInstructionPayload payload) {
        final Long sessionId = payload.getSessionId();

        // The DMV is created before the account checks, so it exists even when the stage later
        // returns a failed result.
        if (SessionType.FINL.equals(sessionType) || SessionType.MEDM.equals(sessionType) || SessionType.UNIT.equals(sessionType)) {

            dmvSrv.createDmv(sessionId);
        }

        Collection<Registry> AMBregistries = selectAMBRegistries(sessionId);
        log.debug("found AMB registries.size() = {}", AMBregistries.size());

        // One timestamp shared by every registry update in this run.
        Instant now = Instant.now();

        // The first active, processing-allowed Dtrn account. It is the counter leg for every AS_B
        // instruction, and sendSdfs uses it to choose the SDF-12 direction.
        Account dtrnAcc = accountImdg
                .getFirstObjectBySQL("accountType = '%s' and status = '%s' and processingSign = '%s'"
                        .formatted(AccountType.Dtrn.getKey(), AccountStatus.ACTIVE.getKey(), Allowed.ALLOWED.getKey()));
        if (dtrnAcc == null) {
            return new StageResult<>(new EnumMessage(ClearingError.AccountNotPresent,
                    "accountType = " + AccountType.Dtrn.getKey()), false);
        }
        // Every AM_B currency needs its Tran account before any instruction is formed. The Tran
        // account is matched by currency equal to the registry's security symbol.
        Map<String, Account> tranByCurrency = new HashMap<>();
        for (Registry registry : AMBregistries) {
            Account tranAcc = accountImdg.getFirstObjectBySQL("accountType = '%s' and status = '%s' and currency = '%s' and processingSign = '%s'"
                    .formatted(AccountType.Tran.getKey(), AccountStatus.ACTIVE.getKey(), registry.getSecuritySymbol(), Allowed.ALLOWED.getKey()));
            if (tranAcc == null) {
                return new StageResult<>(new EnumMessage(ClearingError.AccountNotPresent,
                        "accountType = " + AccountType.Tran.getKey()), false);
            }
            tranByCurrency.put(registry.getSecuritySymbol(), tranAcc);
        }

        List<Pair<PaymentInstruction, Registry>> paymentInstructions = new ArrayList<>();

        // Second pass over the same AM_B collection. Its Tran accounts are already known to exist
        // from the check above.
        for (Registry registry : AMBregistries) {
            Account tranAcc = tranByCurrency.get(registry.getSecuritySymbol());

            // A Clrn registry uses its own account. An Info registry uses the first Anlt account
            // of company 1 in the registry's currency. For any other account type, counterAcc
            // stays null.
            Account counterAcc = null;
            if (AccountType.Clrn.equalsByKey(registry.getAccountType()))
                counterAcc = accountImdg.getSingleObjectByID(registry.getAccountId());
            else if (AccountType.Info.equalsByKey(registry.getAccountType()))
                counterAcc = accountImdg.getFirstObjectByFieldValues(Map.of("companyId", 1L,
                        "currency", registry.getSecuritySymbol(), "accountType", AccountType.Anlt.getKey()));

            // The balance is adjusted by the deferred returns. Example: a balance of -100 plus an
            // adjustment of +30 gives -70, which is non-zero and not positive.
            BigDecimal amount = BigDecimalUtil.safeBD(registry.getBalance()).add(adjustAmountByReturns(registry, sessionId));
            boolean isPositiveBalance = amount.compareTo(BigDecimal.ZERO) > 0;
            // A zero net amount forms no instruction, leaves the registry's payment id untouched
            // and skips the AM_T update.
            if (amount.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            Long senderId;
            Long addresseeId;
            Account debitLegAccount;
            Account creditLegAccount;

            // A positive amount is paid by the company from the Tran account, while a negative one
            // is paid to the company into it. Sender.One takes the other side in both cases.
            if (isPositiveBalance) {
                senderId = registry.getCompanyId();
                addresseeId = Sender.One.getId();
                debitLegAccount = tranAcc;
                creditLegAccount = counterAcc;

                // The AM_T settled debit grows by the unadjusted registry balance, not by the net
                // amount. For the -70 example, the else branch adds 100 to the settled credit.
                Optional<Registry> payerAmtO = rgsMng.findRelatedAsset(registry.getTradingClearingRegistryId(),
                                registry.getCompanyId(),
                                registry.getSecuritySymbol(), RegistryTradingParams.AM_T);
                // Runs only when a related AM_T exists. It is written back to the grid at once
                // with the shared timestamp.
                payerAmtO.ifPresent(amt -> {
                    amt.setSettledDebit(BigDecimalUtil.safeBD(amt.getSettledDebit()).add(BigDecimalUtil.safeBD(registry.getBalance()).abs()));
                    setUpdatedStoreInImdg(amt, now);
                });
            } else {
                senderId = Sender.One.getId();
                addresseeId = registry.getCompanyId();
                debitLegAccount = counterAcc;
                creditLegAccount = tranAcc;

                Optional<Registry> payerAmtO = rgsMng.findRelatedAsset(registry.getTradingClearingRegistryId(),
                        registry.getCompanyId(),
                        registry.getSecuritySymbol(), RegistryTradingParams.AM_T);
                payerAmtO.ifPresent(amt -> {
                    amt.setSettledCredit(BigDecimalUtil.safeBD(amt.getSettledCredit()).add(BigDecimalUtil.safeBD(registry.getBalance()).abs()));
                    setUpdatedStoreInImdg(amt, now);
                });

            }
            // The direction is already carried by the legs, so the builder always receives a
            // non-negative amount, for example 70.
            amount = amount.abs(); 

            // The registry goes to checkBLKD only in FINL or MEDM sessions with a non-positive
            // amount; otherwise it receives null. The purpose text embeds the trading clearing
            // registry.
            PaymentInstructionBuilderV2 paymentInstructionBuilder = PaymentInstructionBuilderV2.builder(imdgProvider)
                    .registry(registry)
                    .sender(senderId)
                    .addressee(addresseeId)
                    .debitLegAccount(debitLegAccount)
                    .creditLegAccount(creditLegAccount)
                    .amount(amount)
                    .currency(registry.getSecuritySymbol())
                    .sessionId(sessionId)
                    .checkBLKD((!SessionType.FINL.equals(sessionType) && !SessionType.MEDM.equals(sessionType)) || isPositiveBalance
                            ? null : registry)
                    .purpose(String.format("Перевод по итогу клиринга по ТКР %s", registry.getTradingClearingRegistry()));

            PaymentInstruction paymentInstruction = paymentInstructionBuilder.build();
            log.debug("Created paymentInstruction by registry.id: {}", registry.getId());
            // The instruction is inserted before the registry is updated, so the payment id stored
            // on the registry refers to a stored instruction.
            paymentInstructionImdg.insert(paymentInstruction);

            registry.setPaymentId(paymentInstruction.getId());
            registry.setUpdated(now);
            registryImdg.update(registry);

            paymentInstructions.add(new Pair<>(paymentInstruction, registry));
        }

        // The AS_B pass is skipped only for the MKR section; a null section still runs it.
        if (section == null || !section.equals(Section.MKR)) {
        Collection<Registry> ASBregistries = selectASBRegistries(sessionId);
        log.debug("found ASB registries.size() = {}", ASBregistries.size());

        for (Registry registry : ASBregistries) {
            // Unlike AM_B, the raw balance is tested with no return adjustment.
            if (registry.getBalance().compareTo(BigDecimal.ZERO) == 0) {
                log.debug("Skip creating paymentInstruction by registry with 0 balance");
                continue;
            }
            // The counter leg is always the registry's own account, and dtrnAcc takes the other
            // side.
            Account counterAcc = accountImdg.getSingleObjectByID(registry.getAccountId());

            boolean isPositiveBalance = registry.getBalance().compareTo(BigDecimal.ZERO) > 0;
            Long senderId;
            Long addresseeId;
            Account debitLegAccount;
            Account creditLegAccount;
            BigDecimal amount;

            if (isPositiveBalance) {
                senderId = registry.getCompanyId();
                addresseeId = Sender.One.getId();
                debitLegAccount = dtrnAcc;
                creditLegAccount = counterAcc;
                // With a non-zero balance this is the balance's absolute value, for example -40
                // becomes 40.
                amount = registry.getBalance() == null ? null : registry.getBalance().abs();

                // AS_T is updated the same way as AM_T above: the settled debit grows for a
                // positive balance and the settled credit for a negative one.
                Optional<Registry> payerAstO = rgsMng.findRelatedAsset(registry.getTradingClearingRegistryId(),
                        registry.getCompanyId(),
                        registry.getSecuritySymbol(), RegistryTradingParams.AS_T);
                payerAstO.ifPresent(amt -> {
                    amt.setSettledDebit(BigDecimalUtil.safeBD(amt.getSettledDebit()).add(BigDecimalUtil.safeBD(registry.getBalance().abs())));
                    setUpdatedStoreInImdg(amt, now);
                });
            } else {
                senderId = Sender.One.getId();
                addresseeId = registry.getCompanyId();
                debitLegAccount = counterAcc;
                creditLegAccount = dtrnAcc;
                amount = registry.getBalance() == null ? null : registry.getBalance().abs();

                Optional<Registry> payerAstO = rgsMng.findRelatedAsset(registry.getTradingClearingRegistryId(),
                        registry.getCompanyId(),
                        registry.getSecuritySymbol(), RegistryTradingParams.AS_T);
                payerAstO.ifPresent(amt -> {
                    amt.setSettledCredit(BigDecimalUtil.safeBD(amt.getSettledCredit()).add(BigDecimalUtil.safeBD(registry.getBalance().abs())));
                    setUpdatedStoreInImdg(amt, now);
                });
            }

            // Currency is set only in a CURR session or for a registry whose section is CURR;
            // otherwise the builder receives null.
            PaymentInstructionBuilderV2 paymentInstructionBuilder = PaymentInstructionBuilderV2.builder(imdgProvider)
                    .registry(registry)
                    .sender(senderId)
                    .addressee(addresseeId)
                    .debitLegAccount(debitLegAccount)
                    .creditLegAccount(creditLegAccount)
                    .amount(amount)
                    .sessionId(sessionId)
                    .currency(SessionType.CURR.equals(sessionType)
                            || Section.CURR.equalsByKey(registry.getSection())
                            ? registry.getSecuritySymbol() : null)
                    .purpose(String.format("Перевод по итогу клиринга по ТКР %s", registry.getTradingClearingRegistry()));

            PaymentInstruction paymentInstruction = paymentInstructionBuilder.build();
            log.debug("Created paymentInstruction by registry.id: {}", registry.getId());
            paymentInstructionImdg.insert(paymentInstruction);

            registry.setPaymentId(paymentInstruction.getId());
            registry.setUpdated(now);
            registryImdg.update(registry);

            paymentInstructions.add(new Pair<>(paymentInstruction, registry));
        }

        }

        // Returns are paired with a null registry and put ahead of the formed instructions.
        // sendSdfs then treats them as unlinked to any AM_B, and the returned PaymentInfo lists
        // them first.
        if (payload.getPaymentInstructionReturns().size() > 0) {
            log.debug("PaymentInstructions return size {}, PaymentInstructions deals size {}. sending SDF03",
                    payload.getPaymentInstructionReturns().size(), paymentInstructions.size());
            paymentInstructions = Stream.concat(
                    payload.getPaymentInstructionReturns().stream().map(p -> new Pair<PaymentInstruction, Registry>(p, null)),
                    paymentInstructions.stream()
            ).toList();
        }
        // Called even when the list is empty; in that case no group ids are allocated and nothing
        // is sent.
        Collection<SdfTable> sdfTables = sendSdfs(paymentInstructions, sessionId, dtrnAcc);

        // The stage succeeds with no message, and the result carries every instruction handled
        // together with the SDF tables that were sent.
        StageResult<PaymentInfo> stageResult = new StageResult<>(null, true);
        stageResult.setStageResult(new PaymentInfo(paymentInstructions.stream().map(Pair::getFirst).toList(), sdfTables));
        return stageResult;
    }

    // Sums LM*T / CM*T registries of the same company and TCR whose settlement date lies after the value date
    private BigDecimal adjustAmountByReturns(Registry amb, Long sessionId) {
        // UNIT sessions get no adjustment, so their AM_B amount is just the balance.
        if (SessionType.UNIT.equals(sessionType))
            return BigDecimal.ZERO;

        Long companyId = amb.getCompanyId();
        Long tradingClearingRegistryId = amb.getTradingClearingRegistryId();
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate cL = pb.and(
                pb.equals("companyId", companyId),
                pb.equals("tradingClearingRegistryId", tradingClearingRegistryId),
                pb.equals("registryStatus", RegistryStatus.OK.getKey()),
                pb.equals("sessionId", sessionId),
                pb.or(
                        pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.LM_T).build()),
                        pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.CM_T).build())
                )
        );
        // Only entries with both dates present and a settlement date after the value date count. A
        // C-designated entry adds its balance as it stands, while any other adds minus its
        // absolute balance. Example: C with 50 and another with -20 give 50 - 20 = 30.
        BigDecimal reduce = registryImdg.getCollectionObjectsByPredicate(cL).stream()
                .filter(rgs -> rgs.getValueDate() != null)
                .filter(rgs -> rgs.getSettlementDate() != null)
                .filter(rgs -> rgs.getSettlementDate().isAfter(rgs.getValueDate()))
                .map(rgs -> {
                    if (RegistryDesignation.C.equalsByKey(rgs.getRegistryDesignation())) {
                        return rgs.getBalance();
                    } else {
                        return rgs.getBalance().abs().negate();
                    }
                })
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        log.debug("{}.id={} {} adjust value {}", amb.getRegistryCode(), amb.getId(), cL, reduce);
        return reduce;
    }

    /**
     * Stamps the shared run time on a registry and writes it back to the grid.
     */
    private void setUpdatedStoreInImdg(Registry rgs, Instant now) {
        rgs.setUpdated(now);
        registryImdg.update(rgs);
    }

    /**
     * Routes each instruction by the type of its credit-leg account. Records are only collected
     * inside the loop, then each non-empty group gets one generation id, is inserted, and triggers
     * a single export request.
     */
    private Collection<SdfTable> sendSdfs(List<Pair<PaymentInstruction, Registry>> formedPaymentInstructions,
                                                      Long sessionId, Account dtrnAcc) {

        Collection<SdfTable> sentSdfs = new ArrayList<>();

        List<SDf03> sDf03Created = new ArrayList<>();
        List<SDf12> sDf12Created = new ArrayList<>();

        for (Pair<PaymentInstruction, Registry> pair : formedPaymentInstructions) {
            PaymentInstruction paymentInstruction = pair.getFirst();
            Registry rgs = pair.getSecond();

            // Both lookups use the credit leg, so the receiving side decides the record type.
            Account account = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());
            Security security = securityImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_securityId());

            // In a CURR session, or for a linked M-type registry in a non-rouble currency, direct
            // statement booking is tried first. When statements are made, the instruction gets no
            // SDF record.
            if (SessionType.CURR.equals(sessionType)
                    || ((rgs != null)
                      && RegistryInstrumentType.M.equalsByKey(rgs.getRegistryInstrumentType())
                      && !CurrencyCode.isRub(rgs.getSecuritySymbol()))) {
                boolean madeStatements = statementsWereMade(paymentInstruction, rgs);
                if (madeStatements) {
                    continue;
                }
            }

            // Credit accounts of type Corr, Clrn, Tran, Anlt or Info get an SDF-03. Depo or Dtrn
            // accounts get an SDF-12 unless the security is CRNC. Any other combination produces
            // no record.
            if (List.of(AccountType.Corr, AccountType.Clrn, AccountType.Tran, AccountType.Anlt, AccountType.Info)
                    .contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))) {

                sDf03Created.add(sdf03Creator.create(paymentInstruction));
            } else if (!InstrumentType.CRNC.equalsByKey(security.getInstrumentType())
                    && List.of(AccountType.Depo, AccountType.Dtrn).contains(IEnumKey.getEnumByKey(AccountType.class, account.getAccountType()))) {

                sDf12Created.add(newSDf12(paymentInstruction, dtrnAcc));
            }
        }

        // A group id is drawn only when there is something to send, so a null id later means no
        // SDF-03 group.
        Long sdf03GroupId = !sDf03Created.isEmpty() ? imdgProvider.getImdgIdGenerator().nextId() : null;
        for (SDf03 sDf03 : sDf03Created) {
            sDf03.setGenerationId(sdf03GroupId);
            sDf03Imdg.insert(sDf03);
        }
        if (sdf03GroupId != null) {
            ExportToFileRequest exportToFileRequest = new ExportToFileRequest();
            exportToFileRequest.setNameOfTable("DF-03");
            exportToFileRequest.setSdfGroupId(sdf03GroupId);
            kafkaSender.sendRequestToQueue("export-process", exportToFileRequest);
        }

        Long sdf12GroupId = null;
        // Starting transaction number used when no stored SDF-12 has a non-empty
        // transactionNumber.
        Long maxTxNumber = 1L; 

        if (!sDf12Created.isEmpty()) {
            sdf12GroupId = imdgProvider.getImdgIdGenerator().nextId();

            ImdgPredicateBuilder predicateBuilder = sDf12Imdg.predicateBuilder();
            // Records with an empty transaction number are excluded, so the highest id found
            // belongs to a numbered record.
            ImdgPredicate notEmptyTransactionNum = predicateBuilder.not(predicateBuilder.equals("transactionNumber", ""));

            Long maxId = sDf12Imdg.aggregateLongMax("id", notEmptyTransactionNum);

            if (maxId != null) {
                SDf12 sDf12 = sDf12Imdg.getSingleObjectByID(maxId);
                // Continues numbering from the record with the highest id. Example: if that record
                // holds "41", the new group uses "42".
                maxTxNumber = Long.parseLong(sDf12.getTransactionNumber()) + 1L;
            }
        }

        // Every record in the group shares one generation id and one transaction number, and its
        // quantity is the group size. Example: three records each get "42" and "3".
        for (SDf12 sDf12 : sDf12Created) {
            sDf12.setGenerationId(sdf12GroupId);
            sDf12.setTransactionNumber(maxTxNumber.toString());
            sDf12.setTransactionQuantity(String.valueOf(sDf12Created.size()));
            sDf12Imdg.insert(sDf12);
        }
        // One exporter request covers the whole SDF-12 group, and it carries the session id.
        if (sdf12GroupId != null) {
            SwtExporterRequest swtExporterRequest = new SwtExporterRequest();
            swtExporterRequest.setType("SDF_12");
            swtExporterRequest.setGroupId(sdf12GroupId);
            swtExporterRequest.setSessionId(sessionId); 
            kafkaSender.sendRequestToQueue("swt-exporter", swtExporterRequest);
        }

        // Reports only the tables for which a group was created and an export request was sent.
        if (sdf03GroupId != null)
            sentSdfs.add(SdfTable.SDF_03);
        if (sdf12GroupId != null)
            sentSdfs.add(SdfTable.SDF_12);

        return sentSdfs;
    }

    /**
     * Builds one SDF-12 from an instruction; the caller assigns the group fields afterwards.
     */
    private SDf12 newSDf12(PaymentInstruction paymentInstruction, Account dtrnAcc) {
        log.debug("creating sdf12");
        SDf12 sDf12 = new SDf12();

        // When Dtrn is the debit leg the direction is RECFREE and the debit account is the sender.
        // When it is the credit leg, the direction is DELFREE and the roles swap. When Dtrn is on
        // neither leg, the direction and depo codes stay unset.
        if (Objects.equals(paymentInstruction.getDebitLeg_accountId(), dtrnAcc.getId())) {
            sDf12.setDirection("RECFREE");
            sDf12.setDepoCodeSender(paymentInstruction.getDebitLeg_account());
            sDf12.setDepoCodeAdressee(paymentInstruction.getCreditLeg_account());
        } else if (Objects.equals(paymentInstruction.getCreditLeg_accountId(), dtrnAcc.getId())) {
            sDf12.setDirection("DELFREE"); 
            sDf12.setDepoCodeSender(paymentInstruction.getCreditLeg_account());
            sDf12.setDepoCodeAdressee(paymentInstruction.getDebitLeg_account());
        }

        sDf12.setId(idGenerator.nextId());

        // The outgoing document reference is the record's own id as text, so the id must be set
        // first.
        sDf12.setOutDocument(sDf12.getId().toString());

        // The quantity is the credit-leg amount rendered as text and limited to two decimal places
        // by BigDecimalUtil.
        sDf12.setQuantity(BigDecimalUtil.limitDecimalPlaces(paymentInstruction.getCreditLeg_amount().toString(), 2));

        // When no security is found, the security code is left unset.
        Security security = securitySelector.selectSecurityById(paymentInstruction.getCreditLeg_securityId());

        if (security != null) {
            sDf12.setSecurityCode(security.getSecuritySymbol());
        }

        sDf12.setGenerationTime(Instant.now());

        return sDf12;
    }

    // Without a settlement house for the currency, books debit/credit statements directly and moves the AM*B balance to AM*T/AM*F
    private boolean statementsWereMade(PaymentInstruction pmt, Registry am_b) {
        // Looks up settlement house properties for the credit-leg currency, owned by Sender.Prc.
        // When they exist, false is returned with nothing written, and the caller goes on to
        // create an SDF record.
        ImdgPredicateBuilder pb = stlmHPropsImdg.predicateBuilder();

        String curCode = pmt.getCreditLeg_currencyCode();
        SettlementHouseProperties sttHs = stlmHPropsImdg.getFirstObjectByPredicate(
                pb.and(pb.in("currencyCode", curCode),
                        pb.equals("companyId", Sender.Prc.getId())
                )
        );

        if (sttHs != null)
            return false;

        // Builds the fields shared by both statements. The second setComment overrides the first,
        // so the comment ends up as the payment purpose.
        Supplier<Statement> stmtBldr = () -> {
            Statement stmt = new Statement();

            stmt.setSenderId(Sender.One.getId());
            stmt.setStatementType(StatementType.incr.getKey());

            stmt.setComment("Расчеты по сессии");
            stmt.setSettlementDate(LocalDate.now());

            stmt.setOperationStatus(OperationStatus.Executed.getKey());
            stmt.setClearingDate(LocalDate.now());

            stmt.setCreated(Instant.now());
            stmt.setComment(pmt.getPaymentPurpose());

            return stmt;
        };

        Statement stmtDeb = stmtBldr.get();
        Statement stmtCred = stmtBldr.get();

        // The credit statement is addressed to the instruction's sender and the debit statement to
        // its addressee. Each statement then takes its own leg's account, security, direction and
        // amount.
        stmtCred.setAddresseeId(pmt.getSenderId());
        stmtDeb.setAddresseeId(pmt.getAddresseeId());

        stmtDeb.setAccountId(pmt.getDebitLeg_accountId());
        stmtDeb.setAccount(pmt.getDebitLeg_account());
        stmtCred.setAccountId(pmt.getCreditLeg_accountId());
        stmtCred.setAccount(pmt.getCreditLeg_account());

        stmtDeb.setSecurityId(pmt.getDebitLeg_securityId());
        stmtCred.setSecurityId(pmt.getCreditLeg_securityId());

        stmtDeb.setInOutDirection(pmt.getDebitLeg_direction());
        stmtCred.setInOutDirection(pmt.getCreditLeg_direction());

        stmtDeb.setAmount(pmt.getDebitLeg_amount());
        stmtCred.setAmount(pmt.getCreditLeg_amount());

        // Both statements are inserted before any registry is changed, so a missing AM_T below
        // throws after the statements are already stored.
        stmtImdg.insert(stmtDeb);
        stmtImdg.insert(stmtCred);

        // Returns have no linked registry, so for them only the statements are booked.
        if (am_b != null) {
            // Makes a zero-state clone of the AM_B registry for the given unit, with its registry
            // code recomputed for that unit.
            Function<RegistryUnit, Registry> copy = unit -> {
                Registry res = am_b.clone();
                RegistryManager.zeroState(res);
                res.setRegistryUnit(unit.getKey());
                res.setRegistryCode(RegistryUtil.clearingCode(res));
                return res;
            };

            // A missing AM_T aborts the stage with a RuntimeException.
            Registry am_t = assets.searchByTcrCompanyAccount(am_b, RegistryTradingParams.AM_T).orElseThrow(() -> {
                log.error("{}.id={} PaymentInstruction.id={} no AM*T found", am_b.getRegistryCode(), am_b.getId(),
                        pmt.getId());
                return new RuntimeException("couldn't find AM*T");
            });

            // The AM_B balance moves onto AM_T by subtraction. Example: AM_B 100 and AM_T 250
            // become 0 and 150.
            BigDecimal am_bBalance = BigDecimalUtil.safeBD(am_b.getBalance());
            am_b.setBalance(BigDecimal.ZERO);
            BigDecimal amtBalance = BigDecimalUtil.safeBD(am_t.getBalance());
            am_t.setBalance(amtBalance.subtract(am_bBalance));

            // When no AM_F exists, a new one is cloned from AM_B with unit F and AM_T's new
            // balance, for example 150.
            Registry am_f = assets.searchByTcrCompanyAccount(am_b, RegistryTradingParams.AM_F).orElseGet(() -> copy.andThen(r -> {
                r.setBalance(am_t.getBalance());
                return r;
            }).apply(RegistryUnit.F));

            // The three registries are handed to the asset processing with a zero amount, and
            // afterwards AM_T is written to the grid here.
            assets.process(am_b, am_t, am_f, BigDecimal.ZERO);
            registryImdg.update(am_t);
        }

        // The log line shows the statement ids as they stand after insertion.
        log.debug(("paymentInstruction.id=%d created statements [credit id=%d] and [debit id=%d]. "
                        + "set am_b.id=%d balance to zero")
                .formatted(pmt.getId(), stmtCred.getId(), stmtDeb.getId(), (am_b != null ? am_b.getId() : null)));
        return true;
    }

    /**
     * Zero-state clone of a registry switched to unit B, with its code recomputed.
     */
    private Registry copyRegB(Registry rgs) {
        Registry rgsB = rgs.clone();
        RegistryManager.zeroState(rgsB);
        rgsB.setRegistryUnit(RegistryUnit.B.getKey());
        rgsB.setRegistryCode(RegistryUtil.clearingCode(rgsB));
        return rgsB;
    }

    /**
     * Like copyRegB, but switched to unit F and keeping the source balance after safeBD.
     */
    private Registry copyRegF(Registry rgs) {
        Registry rgsF = rgs.clone();
        RegistryManager.zeroState(rgsF);
        rgsF.setRegistryUnit(RegistryUnit.F.getKey());
        rgsF.setRegistryCode(RegistryUtil.clearingCode(rgsF));
        rgsF.setBalance(BigDecimalUtil.safeBD(rgs.getBalance()));
        return rgsF;
    }

    /**
     * Pattern for day.month.two-digit-year strings; with "yy", java.time reads the year within
     * 2000–2099.
     */
    DateTimeFormatter payDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy");

    /**
     * An empty string gives null. A string not matching the pattern makes LocalDate.parse throw
     * DateTimeParseException.
     */
    private LocalDate settlementDate(String payDate) {
        if (TextUtil.isEmpty(payDate)) {
            return null;
        }
        return LocalDate.parse(payDate, payDateFormatter);
    }

    /**
     * Must be called before submit for the MKR skip to apply.
     */
    public void setSection(Section section) {
        this.section = section;
    }

    /**
     * Must be called before submit; every session-type check in this stage reads this field.
     */
    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }
}
