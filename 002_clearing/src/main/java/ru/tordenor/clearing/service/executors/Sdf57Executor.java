package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountBalance;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.sdf.SDf57;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.notification.NotificationSender;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationListRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.AnltSearcher;
import ru.tordenor.clearing.service.AssetTrio;
import ru.tordenor.clearing.service.LoggingService;
import ru.tordenor.clearing.service.builder.RegistryBuilder;
import ru.tordenor.clearing.service.integration.GatewayRequestCreator;
import ru.tordenor.clearing.service.model.Result;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.DmiService;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.service.schedule.TradingTimeService;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.BalanceDimension;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.enumeration.SpecifFlag;
import ru.tordenor.platform.enumeration.StatementType;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Spring-managed executor for SDf57 data. The three overrides below name no export table and send
 * no command, so output comes only from grid writes, the Kafka messages sent in execute,
 * notifications and the returned Result.
 */
@Service
public class Sdf57Executor extends AbstractExecutor<SDf57> {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private static final DateTimeFormatter datFormatter = DateTimeFormatter.ofPattern("dd.MM.yy");

    private final Imdg<Statement> statementImdg;
    private final Imdg<Registry> registryImdg;
    private final Imdg<Session> sessionImdg;
    /**
     * Yields a validator per SDf57 record. Besides checking the record, the validator stores the
     * debit and credit Company and Account, which execute reads back through getStored.
     */
    private final Function<SDf57, IValidator> sDf57Validator;
    private final LoggingService errorLogger;
    private final Imdg<SDf02> sdf02Imdg;
    private final ImdgProvider imdgProvider;
    private final IMessageResolver errorResolver;
    private final Imdg<AccountBalance> accountBalanceImdg;
    private final Imdg<ClearingAccount> clearingAccountImdg;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<Account> accountImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<Security> securityImdg;

    private final Imdg<Currency> currencyImdg;

    /**
     * Resolves the company, account and TCR behind an Anlt account from a statement comment and a
     * currency code, or reports an error.
     */
    private final AnltSearcher anltSearcher;
    private final IMessageResolver messageResolver;
    /**
     * setOk is called with a TCR id, a currency code and the SDf57 dbf id. Its optional balance is
     * added to the AM*T plan balance while a session is active.
     */
    private final DmiService dmiService;
    /**
     * isTradingTime gates the gateway request and timeForXdep gates the XDEP session start.
     */
    private final TradingTimeService timeService;
    private final KafkaSender kafka;
    /**
     * process is called with the B, T and F registries after AM*T changes. searchByParams supplies
     * the D__V registries that gatewayRequest subtracts.
     */
    private final AssetTBFProcessing assets;
    private final NotificationSender notification;
    private final Pattern pattern = Pattern.compile("\u2116.*");

    /**
     * Grid handles are fetched by map name once, here. The provider itself is kept because the id
     * generator and RegistryBuilder need it while executing.
     */
    public Sdf57Executor(@Qualifier("sdf57Validator") Function<SDf57, IValidator> sDf57Validator,
                         LoggingService errorLogger,
                         ImdgProvider imdgProvider,
                         IMessageResolver errorResolver,
                         AnltSearcher anltSearcher,
                         IMessageResolver messageResolver, DmiService dmiService, TradingTimeService timeService, @Qualifier("kafkaSenderWithoutRequestInfo") KafkaSender kafka,
                         AssetTBFProcessing assets, NotificationSender notification) {
        statementImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
        registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        sdf02Imdg = imdgProvider.getImdg("Map_SDf02", SDf02.class);
        accountBalanceImdg = imdgProvider.getImdg("Map_AccountBalance", AccountBalance.class);
        clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        currencyImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.sDf57Validator = sDf57Validator;
        this.errorLogger = errorLogger;
        this.imdgProvider = imdgProvider;
        this.errorResolver = errorResolver;
        this.anltSearcher = anltSearcher;
        this.messageResolver = messageResolver;
        securityImdg = imdgProvider.getImdg("Map_Security", Security.class);
        this.dmiService = dmiService;
        this.timeService = timeService;
        this.kafka = kafka;
        this.assets = assets;
        this.notification = notification;
    }

    /**
     * Returns null, so no export table is named for SDf57 data.
     */
    @Override
    public String exportTableName() {
        return null;
    }

    /**
     * Returns false, and sendCommand below does nothing; execute sends its own Kafka messages
     * instead.
     */
    @Override
    public boolean isNeedToSendCommand() {
        return false;
    }

    @Override
    public void sendCommand(KafkaSender kafkaSender, Result result) {
        // do nothing
    }

    /**
     * Processes the whole batch and returns a Result. The Result carries a fresh child generation
     * id, and its sessionWasStarted flag is set only when an XDEP start command is actually sent.
     */
    @Override
    public Result execute(Collection<SDf57> data, StatementRequest commandRequest) {
        Result result = new Result();
        // One id from the grid's generator marks everything produced by this call as a single
        // group.
        Long generationIdForGroup = imdgProvider.getImdgIdGenerator().nextId();
        result.setChildGenerationId(generationIdForGroup);
        // The logged group id is the first record's generation id, or null for an empty batch.
        log.info("SDF57 execution: sdf57 number={}, groupId={}", data.size(), data.stream().findFirst().map(SDf57::getGenerationId).orElse(null));
        // Held in an AtomicReference because lambdas set it and locals captured by lambdas must be
        // effectively final. It is read once, after the loop.
        AtomicReference<Boolean> sessionIsNeededFlag = new AtomicReference<>(false);
        boolean sessionIsPresent = sessionImdg.getFirstObjectByFieldValues(Map.of("workflowStatus", SessionStatus.ACTV.getKey())) != null;
        // Ascending id order makes registry balances accumulate in the same sequence whatever the
        // input collection's order.
        data = data.stream().sorted(Comparator.comparing(TordenorObjectBase::getId)).toList();
        for (SDf57 sdf57 : data) {
            // Only the first validation error counts. A failing record is logged and skipped, so
            // it creates no statement and touches no registry.
            IValidator validator = sDf57Validator.apply(sdf57);
            Optional<EnumMessage> error = validator.tillFirstError();
            if (error.isPresent()) {
                log.error("error while validating sdf57.id={} - {}", sdf57.getId(), messageResolver.resolve(error.get()));
                continue;
            }

            // Inserts a statement only when both company and account were resolved, and never for
            // Tran accounts. An empty result means that side gets no registry processing at all.
            TriFunction<Company, Account, InOutDirection, Optional<Statement>> createStatementIfNeeded = (company, account, inOut) -> {
                if (company != null && account != null) {
                    if (AccountType.Tran.equalsByKey(account.getAccountType())) {
                        log.trace("sdf57.id={} account type {}, skipping statement creation", sdf57.getId(), AccountType.Tran.getKey());
                        return Optional.empty();
                    }
                    Statement statement = create(sdf57, company, account, inOut);
                    statementImdg.insert(statement);
                    return Optional.of(statement);
                } else {
                    return Optional.empty();
                }
            };
            // These values were stored by the validator and any of them may be null; a null
            // company or account leaves its side without a statement.
            Company companyDeb = (Company) validator.getStored(ValidationStored.Sdf57CompanyDeb);
            Account accountDeb = (Account) validator.getStored(ValidationStored.Sdf57AccountDeb);
            Company companyCred = (Company) validator.getStored(ValidationStored.Sdf57CompanyCred);
            Account accountCred = (Account) validator.getStored(ValidationStored.Sdf57AccountCred);
            log.debug
                    ("companyDeb.id={}, accountDeb.id={}, companyCred.id={}, accountCred.id={}",
                            companyDeb != null ? companyDeb.getId() : null,
                            accountDeb != null ? accountDeb.getId() : null,
                            companyCred != null ? companyCred.getId() : null,
                            accountCred != null ? accountCred.getId() : null
                    );
            // Both statements are inserted here, before any registry work. A side rejected later
            // therefore still exists, with status Rejected.
            Optional<Statement> statementDeb = createStatementIfNeeded.apply(companyDeb, accountDeb, InOutDirection.out);
            Optional<Statement> statementCred = createStatementIfNeeded.apply(companyCred, accountCred, InOutDirection.in);
            log.debug("created statementDeb.id={}, statementCred.id={}", statementDeb.map(TordenorObjectBase::getId).orElse(null), statementCred.map(TordenorObjectBase::getId).orElse(null));


            // Applies one statement to the registries of the given company and account. When both
            // are Active, it updates or creates AM*T with its B and F companions, handles
            // DM-family registries, marks the statement Executed and may send a gateway request;
            // the AM*T trio is returned. Otherwise the statement is marked Rejected and the result
            // is empty.
            Function<StmtCmpAcc, Optional<AssetTrio>> createRegistryIfNeeded = stmtCmpAcc -> {
                Statement stmt  = stmtCmpAcc.statement();
                Company company = stmtCmpAcc.company();
                Account account = stmtCmpAcc.account();

                // The company is checked before the account, so when both are inactive the company
                // error is the one recorded. The company must be non-null here.
                Optional<EnumMessage> err1 = validateActiveness(company, account);
                if (err1.isEmpty()) {
                    // Looks for one AM*T registry matching this company and account, with no
                    // contract or status condition.
                    Optional<Registry> amtFound =
                        RegistrySearch.builder(registryImdg)
                            .rgsCode(RegistryTradingParams.AM_T)
                            .companyId(company.getId())
                            .accountId(account.getId())
                            .find();
                    AssetTrio asts =
                        amtFound.map(rgs -> {
                                // updateReg runs first, so the F copy made below, if one is
                                // needed, takes the balance that already includes this statement.
                                // Example: balance 500 plus an incoming 300 gives an F balance of
                                // 800.
                                log.debug("stmt.id={}, found AM*T.id={}, updating...", stmt.getId(), rgs.getId());
                                updateReg(stmt, rgs, sdf57);
                                // Companions share the AM*T's designation, instrument type and
                                // capacity but have unit B or F. A missing companion is replaced
                                // by a zeroed copy of AM*T.
                                Registry registryUnitB = findRegByUnit(company.getId(), account.getId(), stmt.getContract(), rgs, RegistryUnit.B).orElse(copyRegB(rgs));
                                Registry registryUnitF = findRegByUnit(company.getId(), account.getId(), stmt.getContract(), rgs, RegistryUnit.F).orElse(copyRegF(rgs));
                                // A null id marks a copy made just above that is not yet in the
                                // grid, so it is inserted rather than updated.
                                if (registryUnitF.getId() == null) {
                                    registryImdg.insert(registryUnitF);
                                    log.debug("stmt.id={}, new AM*F.id={}", stmt.getId(), registryUnitF.getId());
                                }
                                if (registryUnitB.getId() == null) {
                                    registryImdg.insert(registryUnitB);
                                    log.debug("stmt.id={}, new AM*B.id={}", stmt.getId(), registryUnitB.getId());
                                }
                                // AM*T is written back only after both companions exist, and
                                // assets.process then receives the B, T and F registries with a
                                // zero amount.
                                registryImdg.update(rgs);
                                assets.process(registryUnitB, rgs, registryUnitF, BigDecimal.ZERO);
                                log.debug("stmt.id={}, updated AM*T.id={}: balance {}/debit {}/ credit {}",
                                    stmt.getId(), rgs.getId(), rgs.getBalance(), rgs.getDebit(), rgs.getCredit());
                                return new AssetTrio(registryUnitF, registryUnitB, rgs);
                            }
                        )
                        .orElseGet(() -> {
                            // No AM*T exists, so an A-designated one is built from the statement,
                            // company, account and the TCR for the SDf57 currency. calcBalance
                            // sets its first balance before the copies are made, so F starts equal
                            // to it. Example: an incoming 300 gives AM*T and F a balance of 300,
                            // while B is zeroed.
                            Registry registry =
                                RegistryBuilder.builder(imdgProvider)
                                    .statement(stmt)
                                    .company(company)
                                    .account(account)
                                    .loadTcrForCurrency(sdf57.getPay_val())
                                    .designation(RegistryDesignation.A)
                                    .build();
                            calcBalance(registry, stmt, sdf57);
                            Registry registryB = copyRegB(registry);
                            Registry registryF = copyRegF(registry);
                            registryImdg.insert(registry);
                            registryImdg.insert(registryF);
                            registryImdg.insert(registryB);
                            log.debug("stmt.id={}, new AM*T.id={}, new AM*F.id={}, new AM*B.id={}",
                                stmt.getId(), registry.getId(), registryF.getId(), registryB.getId());
                            return new AssetTrio(registryF, registryB, registry);
                        });

                    // DM handling below applies only to incoming statements that carry a contract.
                    // create sets the contract only when the specif contains the contract of a
                    // qualifying OM*T.
                    InOutDirection direction = IEnumKey.getEnumByKey(InOutDirection.class, stmt.getInOutDirection());
                    boolean dm_tWasCreated = false;
                    if (!StringUtils.isEmpty(stmt.getContract()) && InOutDirection.in.equals(direction)) {
                        // Searches cascade: OM_T is searched only when no DM_T exists, and TM_T
                        // only when neither exists. DM_T has no status condition, while OM_T and
                        // TM_T must be PROC or MNG.
                        Optional<Registry> dm__Found =
                            RegistrySearch.builder(registryImdg)
                                .rgsCode(RegistryTradingParams.DM_T)
                                .companyId(company.getId())
                                .accountId(account.getId())
                                .contract(stmt.getContract())
                                .find();

                        Optional<Registry> om_tFound = Optional.empty();
                        Optional<Registry> tm_tFound = Optional.empty();

                        if (dm__Found.isEmpty()) {
                            om_tFound = RegistrySearch.builder(registryImdg)
                                .rgsCode(RegistryTradingParams.OM_T)
                                .companyId(company.getId())
                                .accountId(account.getId())
                                .contract(stmt.getContract())
                                .status()
                                .find();
                        }

                        if (dm__Found.isEmpty() && om_tFound.isEmpty()) {
                            tm_tFound = RegistrySearch.builder(registryImdg)
                                .rgsCode(RegistryTradingParams.TM_T)
                                .companyId(company.getId())
                                .accountId(account.getId())
                                .contract(stmt.getContract())
                                .status()
                                .find();
                        }

                        // An existing DM_T not yet in OK status absorbs the amount: a balance of
                        // 200 plus 50 gives 250. This path does not set the session flag.
                        if (dm__Found.isPresent() && !RegistryStatus.OK.equalsByKey(dm__Found.get().getRegistryStatus())) {
                            Registry dm__ = dm__Found.get();
                            dm__.setBalance(BigDecimalUtil.safeBD(dm__.getBalance()).add(BigDecimalUtil.safeBD(stmt.getAmount())));
                            dm__.setUpdated(Instant.now());
                            registryImdg.update(dm__);
                            log.debug("stmt.id={}, sdf57.specif={} updated DM**.id={}",
                                stmt.getId(), sdf57.getSpecif(), dm__.getId());
                        } else if (dm__Found.isPresent() && RegistryStatus.OK.equalsByKey(dm__Found.get().getRegistryStatus()) ) {
                            // A DM_T already in OK status gets only a warning, and nothing is
                            // written.
                            log.warn(messageResolver.resolve(new EnumMessage(ClearingError.ObligationsAlreadyCalculated)));
                        } else if (om_tFound.isPresent()) {
                            // An OM*T becomes the template for a new D-designated T-unit registry
                            // whose balance is the statement amount. dm_tWasCreated suppresses the
                            // gateway request further down.
                            Registry om_t = om_tFound.get();
                            Registry registryD = copyRegD(om_t, stmt, RegistryUnit.T);
                            dm_tWasCreated = true;
                            registryImdg.insert(registryD);
                            log.debug("stmt.id={}, sdf57.specif={}, found OM*T.id={} new DM*T.id={}",
                                stmt.getId(), sdf57.getSpecif(), om_t.getId(), registryD.getId());
                            sessionIsNeededFlag.set(true);
                        } else if (tm_tFound.isPresent() && BigDecimalUtil.safeBD(stmt.getAmount()).compareTo(BigDecimalUtil.safeBD(tm_tFound.get().getBalance())) == 0) {
                            Optional<Registry> dm_xFound =
                                RegistrySearch.builder(registryImdg)
                                    .rgsCode(RegistryTradingParams.DM_X)
                                    .companyId(company.getId())
                                    .accountId(account.getId())
                                    .contract(stmt.getContract())
                                    .statusNotOk()
                                    .find();
                            if (dm_xFound.isEmpty()) {
                                // With no open DM*X, an X-unit D copy of the TM*T is inserted.
                                // dm_tWasCreated stays false on this path, so a gateway request
                                // can still follow.
                                Registry tm_t = tm_tFound.get();
                                Registry registryD = copyRegD(tm_t, stmt, RegistryUnit.X);
                                registryImdg.insert(registryD);
                                log.debug("stmt.id={}, sdf57.specif={} found TM*T.id={} " +
                                        "new DM*X.id={}. Return money identification for Initiator account based on TM*T registry " +
                                     "searchin on companyId, accountId, contract and registry_status=PROC|MGN",
                                    stmt.getId(), sdf57.getSpecif(), tm_t.getId(), registryD.getId());
                                sessionIsNeededFlag.set(true);
                            } else {
                                // An open DM*X absorbs the amount. Every outcome of this TM*T
                                // branch asks for a session.
                                Registry dm_x = dm_xFound.get();
                                dm_x.setBalance(BigDecimalUtil.safeBD(dm_x.getBalance()).add(BigDecimalUtil.safeBD(stmt.getAmount())));
                                dm_x.setUpdated(Instant.now());
                                registryImdg.update(dm_x);
                                log.debug("stmt.id={}, sdf57.specif={} updated {}.id={}",
                                    stmt.getId(), sdf57.getSpecif(), dm_x.getRegistryCode(), dm_x.getId());
                                sessionIsNeededFlag.set(true);
                            }
                        } else if (tm_tFound.isPresent()) {
                            // A TM*T whose balance differs from the amount leads to no registry
                            // change, only a log line.
                            log.debug("skipping DM_X creation for stmt.id={} contract {}; TM_T.id={} TM_T.balance[{}] != Statement.amount[{}]",
                                stmt.getId(), stmt.getContract(), tm_tFound.get().getId(),
                                tm_tFound.get().getBalance(), stmt.getAmount()
                            );
                        }
                    }
                    stmt.setOperationStatus(OperationStatus.Executed.getKey());
                    statementImdg.update(stmt);
                    log.debug("stmt.id={} status -> {}", stmt.getId(), OperationStatus.Executed.getKey());

                    // отправляем запрос в гейтвей
                    if (!dm_tWasCreated && timeService.isTradingTime() && InOutDirection.in.equalsByKey(stmt.getInOutDirection()))
                    {
                        // The request goes out only when no DM*T was created, it is trading time,
                        // the statement is incoming, and the AM*T has a non-empty TCR code.
                        if (TextUtil.isEmpty(asts.a__t().getTradingClearingRegistry())) {
                            log.trace("stmt.id={} {}.id={} TCR is empty, skipping gateway request", stmt.getId(), asts.a__t().getRegistryCode(), asts.a__t().getId());
                        } else {
                            log.trace("sending gateway request for stmt.id={}", stmt.getId());
                            // gatewayRequest returns empty for Anlt accounts and for a zero amount
                            // after D__V deduction, so only a present request reaches the
                            // asset-operation queue.
                            Optional<AssetOperationListRequest> gtwReq = gatewayRequest(stmt, company, account, asts.a__t().getTradingClearingRegistry());
                            gtwReq.ifPresent(r -> {
                                kafka.sendRequestToQueue("asset-operation", r);
                            });
                        }
                    }
                    return Optional.of(asts);
                } else {
                    // An inactive company or account rejects the statement, storing the error
                    // subject's id, and leaves every registry untouched.
                    log.debug("statement.id={} activness validation failed {}", stmt.getId(), messageResolver.resolve(err1.get()));
                    stmt.setErrorCodeId(err1.get().getSubject().getId());
                    stmt.setOperationStatus(OperationStatus.Rejected.getKey());
                    statementImdg.update(stmt);
                    return Optional.empty();
                }
            };


            // Looks up the currency code through the statement's securityId. RUB is used when no
            // Currency row is found, for example when create matched no currency for pay_val.
            Function<Statement, String> findCurr = stmt -> {
                Currency currency = currencyImdg.getSingleObjectByID(stmt.getSecurityId());
                if (currency == null) {
                    log.warn("failed to find currency for statement.id={} securityId={}", stmt.getId(), stmt.getSecurityId());
                    return CurrencyCode.RUB.getKey();
                }
                return currency.getCurrencyCode();
            };


            Consumer<StmtCmpAcc> registersUpdate = stmtCmpAcc -> {
                Statement stmt = stmtCmpAcc.statement();
                Company cmp    = stmtCmpAcc.company();
                Account acc    = stmtCmpAcc.account();
                Optional<AssetTrio> asts = createRegistryIfNeeded.apply(stmtCmpAcc);



                if (accountIsAnlt(acc)) {

                    // The comment holds the SDf57 specif, as set by create, and the currency comes
                    // from pay_val.
                    AnltSearcher.AnltSearch searchResult = anltSearcher.loadByAnlt(stmt.getComment(), sdf57.getPay_val());
                    if (searchResult.isFound()) {
                        log.debug("stmt.id={} comment={} is anlt, loaded account.id={}/companyId={}", stmt.getId(), stmt.getComment(), searchResult.getAccount().getId(), searchResult.getCompany().getId());
                        // The second application sets the same statement's status again. The
                        // Executed check below therefore reflects the result for the resolved
                        // owner, and asts now holds the owner's trio.
                        asts = createRegistryIfNeeded.apply(new StmtCmpAcc(stmt, searchResult.getCompany(), searchResult.getAccount()));
                         
                        if (OperationStatus.Executed.equalsByKey(stmt.getOperationStatus())) {
                            Optional<BigDecimal> dmiBalance = dmiService.setOk(searchResult.getTcr().getId(), findCurr.apply(stmt), sdf57.getDbfId().toString());
                            asts.ifPresent(trio -> {
                                if (dmiBalance.isPresent() && sessionIsPresent) {
                                    BigDecimal planBalance = BigDecimalUtil.safeBD(trio.a__t().getPlanBalance());
                                    trio.a__t().setPlanBalance(planBalance.add(dmiBalance.get()));
                                    registryImdg.update(trio.a__t());
                                }
                                // assets.process runs for the trio whether or not the plan balance
                                // changed.
                                assets.process(trio.a__b(), trio.a__t(), trio.a__f(), BigDecimal.ZERO);
                            });
                        }
                    } else {
                        // The owner was not found: only incoming statements are recorded in DMAU,
                        // and outgoing ones get no further step here.
                        if (InOutDirection.in.equals(IEnumKey.getEnumByKey(InOutDirection.class, stmt.getInOutDirection()))) {
                            log.debug("stmt.id={} comment='{}' error: {}. Operating through DMAU registry", stmt.getId(), stmt.getComment(), messageResolver.resolve(searchResult.getError()));
                            // Looks for the DMAU of the original company and account, limited to
                            // registries of Anlt account type.
                            Optional<Registry> dmau =
                                RegistrySearch.builder(registryImdg)
                                    .rgsCode(RegistryTradingParams.DMAU)
                                    .companyId(cmp.getId())
                                    .accountId(acc.getId())
                                    .accountType(AccountType.Anlt)
                                    .find();

                            dmau.ifPresentOrElse(rgs -> {
                                    log.debug("stmt.id={} DMAU.id={} found, updating", stmt.getId(), rgs.getId());
                                    // updateDmauReg adds an incoming amount to both balance and
                                    // credit.
                                    updateDmauReg(stmt, rgs);
                                    registryImdg.update(rgs);
                                },
                                () -> {
                                    // A new DMAU is a D-designated registry with unit U, its code
                                    // recomputed after the unit change, and the statement amount
                                    // (zero when null) as its opening balance.
                                    Registry newDmau = RegistryBuilder.builder(imdgProvider)
                                        .statement(stmt)
                                        .company(cmp)
                                        .account(acc)
                                        .designation(RegistryDesignation.D)
                                        .build();
                                    newDmau.setRegistryUnit(RegistryUnit.U.getKey());
                                    newDmau.setRegistryCode(RegistryUtil.clearingCode(newDmau));
                                    newDmau.setBalance(BigDecimalUtil.safeBD(stmt.getAmount()));
                                    registryImdg.insert(newDmau);
                                    log.debug("stmt.id={} created DMAU.id={}", stmt.getId(), newDmau.getId());
                                }
                            );
                        }
                    }
                } else {
                    if (OperationStatus.Executed.equalsByKey(stmt.getOperationStatus())) {
                        if (asts.isPresent()) {
                            Optional<BigDecimal> dmiBalance = dmiService.setOk(asts.get().a__t().getTradingClearingRegistryId(),
                                findCurr.apply(stmt), sdf57.getDbfId().toString());
                            asts.ifPresent(trio -> {
                                if (dmiBalance.isPresent() && sessionIsPresent) {
                                    BigDecimal planBalance = BigDecimalUtil.safeBD(trio.a__t().getPlanBalance());
                                    trio.a__t().setPlanBalance(planBalance.add(dmiBalance.get()));
                                    registryImdg.update(trio.a__t());
                                }
                                assets.process(trio.a__b(), trio.a__t(), trio.a__f(), BigDecimal.ZERO);
                            });
                        } else {
                            log.error("stmt.id={} operationStatus={} but couldn't extract TCR.id for DM*I update", stmt.getId(), stmt.getOperationStatus());
                        }
                    }
                }
            };
            // The debit statement is fully processed before the credit one, and each is processed
            // only if it was created.
            statementDeb.map(stmt -> new StmtCmpAcc(stmt, companyDeb, accountDeb)).ifPresent(registersUpdate);
            statementCred.map(stmt -> new StmtCmpAcc(stmt, companyCred, accountCred)).ifPresent(registersUpdate);
        }
        // At most one session request per batch, however many records set the flag.
        if (sessionIsNeededFlag.get()) {
            // Outside the XDEP window, a HIGH-priority session notification is sent instead, and
            // sessionWasStarted stays false.
            if (!timeService.timeForXdep()) {
                EnumMessage err = new EnumMessage(ClearingError.XdepTimeIntervalNotMatch);
                notification.sendNotification(ObjectType.session, messageResolver.resolve(err), Priority.HIGH);
            } else {
                // The start command uses section MKR and session type XDEP and goes to the
                // start-of-clearing topic.
                result.setSessionWasStarted(true);
                LauncherCommandRequest sessionTask = new LauncherCommandRequest();
                sessionTask.setSection(Section.MKR.getKey());
                sessionTask.setSessionType(SessionType.XDEP.getKey());
                kafka.sendRequestToQueue(Task.startOfClearing.topic(), sessionTask);
            }
        }
        return result;
    }


    /**
     * A null account counts as not Anlt. Otherwise the account type key is compared with the Anlt
     * key.
     */
    private boolean accountIsAnlt(Account account) {
        if (account == null) return false;
        boolean anlt = AccountType.Anlt.getKey().equals(account.getAccountType());
        log.debug("account.id={} type {} is anlt={}", account.getId(), account.getAccountType(), anlt);
        return anlt;
    }

    /**
     * Clone with its state zeroed by RegistryManager, unit set to B, and the registry code
     * recomputed from the changed fields.
     */
    private Registry copyRegB(Registry rgs) {
        Registry rgsB = rgs.clone();
        RegistryManager.zeroState(rgsB);
        rgsB.setRegistryUnit(RegistryUnit.B.getKey());
        rgsB.setRegistryCode(RegistryUtil.clearingCode(rgsB));
        return rgsB;
    }

    /**
     * Like copyRegB but with unit F, and the source balance is restored after zeroing, with null
     * becoming zero.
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
     * Turns a clone into a D-designated registry of the given unit, whose balance is the statement
     * amount and whose session id and type are cleared. zeroState is not applied, so other fields
     * keep the source's cloned values.
     */
    private Registry copyRegD(Registry rgs, Statement stmt, RegistryUnit unit) {
        Registry rgsD = rgs.clone();
        rgsD.setRegistryDesignation(RegistryDesignation.D.getKey());
        rgsD.setRegistryUnit(unit.getKey());
        rgsD.setRegistryCode(RegistryUtil.clearingCode(rgsD));
        rgsD.setBalance(stmt.getAmount());
        rgsD.setSessionId(null);
        rgsD.setSessionType(null);
        return rgsD;
    }

    /**
     * Pairs a statement with the company and account whose registries it affects. In the Anlt path
     * these are the resolved owner, not the statement's own addressee.
     */
    private record StmtCmpAcc(Statement statement, Company company, Account account) { }

    /**
     * Requires the company's workflow status and the account's status to be Active. The first
     * failure is returned, and both arguments must be non-null.
     */
    private Optional<EnumMessage> validateActiveness(Company company, Account account) {
        if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()))
            return Optional.of(new EnumMessage(ClearingError.CompanyNotActive, company.getId()));
        if (!WorkflowStatus.Active.equalsByKey(account.getStatus()))
            return Optional.of(new EnumMessage(ClearingError.AccountNotActive, account.getId()));
        return Optional.empty();
    }

    /**
     * Builds a Pending statement for one side of the SDf57, owned by the given company and
     * account. The comment holds the raw specif, the contract is whatever getContractFromSpecif
     * matched, and the clearing date is today.
     */
    private Statement create(SDf57 sdf57, Company companyDeb, Account accountDeb, InOutDirection inOutDirection) {
        Statement statement = new Statement();
        statement.setAddresseeId(companyDeb.getId());
        statement.setSenderId(Sender.Prc.getId());
        statement.setStatementType(StatementType.incr.getKey());
        statement.setContract(getContractFromSpecif(sdf57.getSpecif()));
        statement.setComment(sdf57.getSpecif());
        statement.setAccountId(accountDeb.getId());
        // The currency is matched by the code in pay_val. With no match, securityId stays unset,
        // and the later lookups fall back to RUB.
        Currency currency = currencyImdg.getFirstObjectByFieldValues(Map.of("currencyCode", sdf57.getPay_val()));
        if (currency != null) {
            statement.setSecurityId(currency.getId());
        }
        statement.setAccount(accountDeb.getAccount());
        statement.setInOutDirection(inOutDirection.getKey());
        // pay_date is parsed with a day, month and two-digit-year pattern, and an empty value
        // leaves the settlement date null.
        statement.setSettlementDate(payDate(sdf57.getPay_date()));
        // sum_deb is the amount for both the outgoing and the incoming statement. An empty value
        // leaves the amount null.
        statement.setAmount(TextUtil.isEmpty(sdf57.getSum_deb()) ? null : new BigDecimal(sdf57.getSum_deb()));
        statement.setOperationStatus(OperationStatus.Pending.getKey());
        statement.setInSDfId(sdf57.getId());
        statement.setInOutSDfType(InOutSDfType.type57.getKey());
        statement.setClearingDate(LocalDate.now());
        statement.setCreated(Instant.now());
        return statement;

    }

    /**
     * The notification check reads the registry balance before the statement is applied. A new
     * registry is set to amount for in (balance 300, credit 300) and for out to balance -300, debit 300.
     */
    private void calcBalance(Registry rgs, Statement statement, SDf57 sdf57) {
        // Compares the balance the builder produced, with dt_in or kt_in; a mismatch only
        // notifies.
        checkBalanceSendNotification(rgs, sdf57);
        // The check balance is dt_out when this registry's account is the debit account, kt_out
        // when it is the credit account, and zero otherwise.
        BigDecimal checkBalance = getCheckBalance(rgs, sdf57);

        InOutDirection inOutDirection = IEnumKey.getEnumByKey(InOutDirection.class, statement.getInOutDirection());

        switch (inOutDirection) {
            case in -> {
                rgs.setBalance(statement.getAmount());
                rgs.setCredit(statement.getAmount());
            }
            case out -> {
                rgs.setBalance(statement.getAmount().negate());
                rgs.setDebit(statement.getAmount());
            }
        }
        // Info accounts keep no check or diff balance. Example: an outgoing 300 with dt_out of
        // -300 gives a balance of -300 and a diff of 0.
        AccountType accType = IEnumKey.getEnumByKey(AccountType.class, rgs.getAccountType());
        if (! AccountType.Info.equals(accType)) {
            rgs.setCheckBalance(checkBalance);
            rgs.setDiffBalance(BigDecimalUtil.safeBD(rgs.getBalance()).subtract(BigDecimalUtil.safeBD(rgs.getCheckBalance())));
        }
        rgs.setBalanceDimension(BalanceDimension.MONY.getKey());
    }

    /**
     * Compares the registry's balance before this statement with dt_in or kt_in from the SDf57.
     * For non-Info accounts a mismatch, such as 500 against 480, sends a HIGH notification, but
     * processing continues.
     */
    private void checkBalanceSendNotification(Registry r, SDf57 sdf57) {
        AccountType accType = IEnumKey.getEnumByKey(AccountType.class, r.getAccountType());
        BigDecimal expectedBalance = getExpectedBalance(r, sdf57);
        if (! AccountType.Info.equals(accType) && BigDecimalUtil.safeBD(r.getBalance()).compareTo(expectedBalance) != 0) {
            notification.sendNotification(ObjectType.session,
                messageResolver.resolve(ClearingError.Sdf57UnexpectedBalance, sdf57.getId(), r.getId()),
                Priority.HIGH);
        }
    }

    /**
     * The debit account is matched first, so when both trimmed accounts equal the registry
     * account, dt_out wins. Unlike getExpectedBalance, no null replacement is applied to the
     * parsed value.
     */
    private BigDecimal getCheckBalance(Registry rgs, SDf57 sDf57) {
        if (rgs.getAccount().equals(sDf57.getAcc_deb().trim())) {
            return BigDecimalUtil.parse(sDf57.getDt_out());
        }
        if (rgs.getAccount().equals(sDf57.getAcc_kr().trim())) {
            return BigDecimalUtil.parse(sDf57.getKt_out());
        }
        log.warn("{}.id={} sdf57.id={} couldn't determine value for 'out' check balance, setting 0.", rgs.getRegistryCode(), rgs.getId(), sDf57.getId());
        return BigDecimal.ZERO;
    }

    /**
     * Same account matching as getCheckBalance but reads dt_in or kt_in, and a null parse result
     * becomes zero.
     */
    private BigDecimal getExpectedBalance(Registry rgs, SDf57 sDf57) {
        BigDecimal res;
        if (rgs.getAccount().equals(sDf57.getAcc_deb().trim())) {
            res = BigDecimalUtil.parse(sDf57.getDt_in());
        } else if (rgs.getAccount().equals(sDf57.getAcc_kr().trim())) {
            res = BigDecimalUtil.parse(sDf57.getKt_in());
        } else {
            log.warn("{}.id={} sdf57.id={} couldn't determine value for 'in' check balance, setting 0.", rgs.getRegistryCode(), rgs.getId(), sDf57.getId());
            res = BigDecimal.ZERO;
        }
        if (res == null) res = BigDecimal.ZERO;
        return res;
    }


    /**
     * Incoming adds the amount to balance and credit; outgoing subtracts it from balance and adds
     * it to debit, with nulls taken as zero. Example: balance 500, credit 100 and incoming 300
     * give 800 and 400. The local named expectedBalance actually holds the dt_out or kt_out check
     * balance.
     */
    private void updateReg(Statement s, Registry r, SDf57 sdf57) {
        checkBalanceSendNotification(r, sdf57);
        BigDecimal expectedBalance = getCheckBalance(r, sdf57);

        InOutDirection direction = IEnumKey.getEnumByKey(InOutDirection.class, s.getInOutDirection());

        switch (direction) {
            case in -> {
                r.setBalance(BigDecimalUtil.safeBD(r.getBalance()).add(BigDecimalUtil.safeBD(s.getAmount())));
                r.setCredit(BigDecimalUtil.safeBD(r.getCredit()).add(BigDecimalUtil.safeBD(s.getAmount())));
            }
            case out -> {
                r.setBalance(BigDecimalUtil.safeBD(r.getBalance()).subtract(BigDecimalUtil.safeBD(s.getAmount())));
                r.setDebit(BigDecimalUtil.safeBD(r.getDebit()).add(BigDecimalUtil.safeBD(s.getAmount())));
            }
        }
        AccountType accType = IEnumKey.getEnumByKey(AccountType.class, r.getAccountType());
        if (! AccountType.Info.equals(accType)) {
            r.setCheckBalance(expectedBalance);
            r.setDiffBalance(BigDecimalUtil.safeBD(r.getBalance()).subtract(BigDecimalUtil.safeBD(r.getCheckBalance())));
        }
        r.setUpdated(Instant.now());
    }

    /**
     * Same balance arithmetic as updateReg, without the balance notification and without check or
     * diff balances.
     */
    private void updateDmauReg(Statement s, Registry r) {
        InOutDirection direction = IEnumKey.getEnumByKey(InOutDirection.class, s.getInOutDirection());
        switch (direction) {
            case in -> {
                r.setBalance(BigDecimalUtil.safeBD(r.getBalance()).add(BigDecimalUtil.safeBD(s.getAmount())));
                r.setCredit(BigDecimalUtil.safeBD(r.getCredit()).add(BigDecimalUtil.safeBD(s.getAmount())));
            }
            case out -> {
                r.setBalance(BigDecimalUtil.safeBD(r.getBalance()).subtract(BigDecimalUtil.safeBD(s.getAmount())));
                r.setDebit(BigDecimalUtil.safeBD(r.getDebit()).add(BigDecimalUtil.safeBD(s.getAmount())));
            }
        }
        r.setUpdated(Instant.now());
    }

    /**
     * Fluent builder that ANDs conditions onto a predicate starting as always-true. Each call only
     * narrows the search, and find returns the single matching registry or empty.
     */
    private static class RegistrySearch {
        private final ImdgPredicateBuilder pb;
        private final Imdg<Registry> registryImdg;
        private ImdgPredicate predicate;

        private RegistrySearch(Imdg<Registry> registryImdg) {
            this.registryImdg = registryImdg;
            pb = registryImdg.predicateBuilder();
        }

        private static RegistrySearch builder(Imdg<Registry> registryImdg) {
            RegistrySearch registrySearch = new RegistrySearch(registryImdg);
            registrySearch.predicate = registrySearch.pb.alwaysTrue();
            return registrySearch;
        }

        /**
         * Adds the SQL fragment that RegistryCodeSqlBuilder produces for the registry code
         * parameters.
         */
        private RegistrySearch rgsCode(RegistryTradingParams rgsCode) {
            String sql = RegistryCodeSqlBuilder.getInstance(rgsCode).build();
            predicate = pb.and(predicate, pb.sql(sql));
            return this;
        }

        private RegistrySearch companyId(Long companyId) {
            predicate = pb.and(predicate, pb.equals("companyId", companyId));
            return this;
        }

        private RegistrySearch accountType(AccountType accountType) {
            predicate = pb.and(predicate, pb.equals("accountType", accountType.getKey()));
            return this;
        }

        private RegistrySearch accountId(Long accountId) {
            predicate = pb.and(predicate, pb.equals("accountId", accountId));
            return this;
        }

        private RegistrySearch contract(String contract) {
            predicate = pb.and(predicate, pb.equals("contract", contract));
            return this;
        }

        /**
         * Registry status must be PROC or MNG.
         */
        private RegistrySearch status() {
            predicate = pb.and(predicate, pb.or(
                pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
                pb.equals("registryStatus", RegistryStatus.MNG.getKey()))
            );
            return this;
        }

        /**
         * Registry status must be PROC or UNCV.
         */
        private RegistrySearch statusNotOk() {
            predicate = pb.and(predicate, pb.or(
                pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
                pb.equals("registryStatus", RegistryStatus.UNCV.getKey()))
            );
            return this;
        }
        /**
         * A null result from the grid becomes an empty Optional.
         */
        private Optional<Registry> find() {
            return Optional.ofNullable(registryImdg.getSingleObjectByPredicate(predicate));
        }
    }

    /**
     * Three-argument counterpart of Function, used by the statement-creating lambda in execute.
     */
    @FunctionalInterface
    private interface TriFunction<T1, T2, T3, R> {
        R apply(T1 first, T2 second, T3 third);
    }

    /**
     * Finds the companion of a registry: same designation, instrument type and capacity, the given
     * unit, and the same company and account.
     */
    private Optional<Registry> findRegByUnit(Long companyId, Long accountId, String contract, Registry registry, RegistryUnit unit) {
        RegistryTradingParams p = new RegistryTradingParams(
            (RegistryDesignation) IEnumKey.getEnumByKey(RegistryDesignation.class, registry.getRegistryDesignation()),
            (RegistryInstrumentType) IEnumKey.getEnumByKey(RegistryInstrumentType.class, registry.getRegistryInstrumentType()),
            (RegistryCapacity) IEnumKey.getEnumByKey(RegistryCapacity.class, registry.getRegistryCapacity()),
            unit);
        String sql = RegistryCodeSqlBuilder.getInstance(p).build();
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate rgstrPredicate = pb.and(
            pb.sql(sql),
            pb.sql(sql),
            pb.equals("companyId", companyId),
            pb.equals("accountId", accountId)
        );
        // the contract only narrows the search for D-designated registries
        if (RegistryDesignation.D.equalsByKey(registry.getRegistryDesignation()) && !TextUtil.isEmpty(contract)) {
            rgstrPredicate = pb.and(rgstrPredicate, pb.equals("contract", contract));
        }
        return Optional.ofNullable(registryImdg.getSingleObjectByPredicate(rgstrPredicate));
    }

    /**
     * Day, month and two-digit-year pattern; LocalDate.parse throws DateTimeParseException on any
     * other layout.
     */
    DateTimeFormatter payDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy");
    /**
     * Empty or missing text gives null rather than an exception.
     */
    private LocalDate payDate(String payDate) {
        if (TextUtil.isEmpty(payDate)) return null;
        return LocalDate.parse(payDate, payDateFormatter);
    }

    /**
     * Scans OM*T registries in PROC or MNG status that have a non-empty contract. It returns the
     * first contract that occurs anywhere in the specif text, or null with a warning. When several
     * match, the grid's iteration order decides.
     */
    private String getContractFromSpecif(String specif) {
        if (TextUtil.isEmpty(specif)) return null;
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate prdct = pb.and(
            pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.OM_T).build()),
            pb.or(
                pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
                pb.equals("registryStatus", RegistryStatus.MNG.getKey())),
            pb.notNull("contract"),
            pb.not(pb.equals("contract", ""))
        );
        String contract = registryImdg.getCollectionObjectsByPredicate(prdct).stream()
            // omTs with any other than null value of valueDate
            .filter(r -> r.getValueDate()  != null)
            // omTs with any other than null value of refundDate
            .filter(r -> r.getRefundDate() != null)
            // omTs with valueDate < refundDate
            .filter(r -> r.getValueDate().isBefore(r.getRefundDate()))
            // contract
            .map(Registry::getContract)
            // finding omT with contract number found in specif
            .filter(specif::contains)
            .findFirst().orElse(null);
        if (contract == null) {
            log.warn("couldn't find match for specif {}", specif);
        }
        return contract;
    }

    /**
     * Found anywhere in a specif: the CS_BLKD key, an underscore and digits, with group 1 holding
     * the digits used as a session id.
     */
    private static final Pattern csBlkd = Pattern.compile(SpecifFlag.CS_BLKD.getKey() +"_(\\d+).*");

    /**
     * Builds a one-element asset operation list from the statement with the company trading code,
     * the TCR code and the currency code, falling back to RUB. Anlt accounts never get a request.
     */
    private Optional<AssetOperationListRequest> gatewayRequest(Statement stmt,
                                                               Company company, Account account, String tcrCode) {
        if (AccountType.Anlt.equalsByKey(account.getAccountType())) return Optional.empty();
        String tradingCode = company.getTradingCode();
        AssetOperationListRequest gatewayRequest = new AssetOperationListRequest();
        Currency currency = currencyImdg.getSingleObjectByID(stmt.getSecurityId());
        AssetOperationRequest req = GatewayRequestCreator.from(stmt, tradingCode, tcrCode, currency != null ? currency.getCurrencyCode() : CurrencyCode.RUB.getKey());
        String specif = stmt.getComment();
        Matcher m;
        // For a CS_BLKD specif, the balances of D__V registries of that session, for this account,
        // currency and company, are subtracted. Example: an amount of 1000 with D__V balances of
        // 300 and 200 leaves 500.
        if (!TextUtil.isEmpty(specif) && (m = csBlkd.matcher(specif)).find()) {
            try {
                Long sessionId = Long.valueOf(m.group(1));
                List<Registry> d__vs =
                    assets.searchByParams(account.getAccount(), currency != null ? currency.getCurrencyCode(): CurrencyCode.RUB.getKey(), company.getId(), RegistryTradingParams.D__V)
                    .stream()
                        .filter(rgs -> sessionId.equals(rgs.getSessionId()))
                    .toList();
                BigDecimal d__vSum = d__vs.stream()
                    .map(rgs -> BigDecimalUtil.safeBD(rgs.getBalance()))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal amount = req.getAmount();
                req.setAmount(BigDecimalUtil.safeBD(amount).subtract(d__vSum));
            } catch (NumberFormatException e) {
                // Digits too long for a Long are logged, and the amount stays as
                // GatewayRequestCreator set it.
                log.error("stmt.id={} failed to parse specif {} {}", stmt.getId(), specif, ExceptionUtils.getStackTrace(e));
            }
        }
        // A zero amount, for example when the D__V balances equal the statement amount, produces
        // no request.
        if (req.getAmount().compareTo(BigDecimal.ZERO) == 0) return Optional.empty();
        gatewayRequest.setAssetOperationRequests(List.of(req));
        return Optional.of(gatewayRequest);
    }
}
