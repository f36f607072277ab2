/*
 * Each call turns a batch of SDf21 records into stored statements and keeps the security
 * registries in the grid in step with them. For each record, the validator checks it and hands
 * back the company and account it found. A pending statement is built and inserted, and then the
 * company and the account are checked for active status. If both are active, the statement's
 * amount is applied to an existing AS*T registry, with its B and F unit registries found or
 * created. Otherwise a new T/F/B set is built, and the statement is marked Executed; if either is
 * inactive, it is marked Rejected with the error id. All grid maps are fetched once in the
 * constructor and shared by every call.
 */
package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountBalance;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.AnltSearcher;
import ru.tordenor.clearing.service.LoggingService;
import ru.tordenor.clearing.service.builder.RegistrySecurityBuilder;
import ru.tordenor.clearing.service.model.Result;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.BalanceDimension;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.OperationCode;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.StatementType;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * <p>exec 21 SDF: creates statements and updates the security registries</p>
 *
 */
@Service
public class Sdf21Executor extends AbstractExecutor<SDf21> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Holds the statements made here: each one is inserted as Pending and later updated to its
     * final status.
     */
    private final Imdg<Statement> statementImdg;
    /**
     * Registry map used for every lookup, insert and update below, including the lookups inside
     * RegistrySearch and findRegByUnit.
     */
    private final Imdg<Registry> registryImdg;
    /**
     * Yields a fresh validator per record; besides errors, that validator stores the company and
     * the account it resolved, which execute reads back after a pass.
     */
    private final Function<SDf21, IValidator> sDf21Validator;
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
     * Resolves the record's security code to a Security in create.
     */
    private final SecuritySelector<Security> scrSlct;
    private final AnltSearcher anltSearcher;
    /**
     * Receives the B, T and F registries after the T registry has been updated from a statement.
     */
    private final AssetTBFProcessing assets;
    /**
     * Turns an EnumMessage into text for the log lines when a record is skipped or rejected.
     */
    private final IMessageResolver messageResolver;

    /**
     * Each Imdg is fetched from the provider by map name; the security selector is built on the
     * same provider.
     */
    public Sdf21Executor(
        @Qualifier("sdf21Validator")
        Function<SDf21, IValidator> sDf21Validator,
        LoggingService errorLogger,
        ImdgProvider imdgProvider,
        IMessageResolver errorResolver,
        AnltSearcher anltSearcher,
        AssetTBFProcessing assets,
        IMessageResolver messageResolver) {
        this.statementImdg = imdgProvider.getImdg(
            "Map_Statement", Statement.class
        );
        this.registryImdg = imdgProvider.getImdg(
            "Map_Registry", Registry.class
        );
        this.sdf02Imdg = imdgProvider.getImdg(
            "Map_SDf02", SDf02.class
        );
        this.accountBalanceImdg = imdgProvider.getImdg(
            "Map_AccountBalance", AccountBalance.class
        );
        this.clearingAccountImdg = imdgProvider.getImdg(
            "Map_ClearingAccount", ClearingAccount.class
        );
        this.tradingClearingRegistryImdg = imdgProvider.getImdg(
            "Map_TradingClearingRegistry", TradingClearingRegistry.class
        );
        this.currencyImdg = imdgProvider.getImdg(
            "Map_Currency", Currency.class
        );
        this.accountImdg = imdgProvider.getImdg(
            "Map_Account", Account.class
        );
        this.companyImdg = imdgProvider.getImdg(
            "Map_Company", Company.class
        );
        this.sDf21Validator = sDf21Validator;
        this.errorLogger = errorLogger;
        this.imdgProvider = imdgProvider;
        this.errorResolver = errorResolver;
        this.scrSlct = new SecuritySelector<>(imdgProvider, Security.class);
        this.anltSearcher = anltSearcher;
        this.assets = assets;
        this.messageResolver = messageResolver;
        this.securityImdg = imdgProvider.getImdg(
            "Map_Security", Security.class
        );
    }


    @Override
    public String exportTableName() {
        return null;
    }

    /**
     * No command is produced for these records, which matches the empty sendCommand below.
     */
    @Override
    public boolean isNeedToSendCommand() {
        return false;
    }

    @Override
    public void sendCommand(KafkaSender kafkaSender, Result result) {

    }


    @Override
    public Result execute(Collection<SDf21> sdf, StatementRequest statementRequest) {
        Result result = new Result();
        // One id is drawn per call, not per record, and set as the child generation id of the
        // whole result; the log line below prints the first record's own generation id instead, or
        // null for an empty batch.
        Long generationIdForGroup = imdgProvider.getImdgIdGenerator().nextId();
        result.setChildGenerationId(generationIdForGroup);
        log.info("SDF21 execution: sdf21 number={}, groupId={}", sdf.size(),
            sdf.stream().findFirst().map(SDf21::getGenerationId).orElse(null));
        for (SDf21 sdf21 : sdf) {
            final IValidator validator = sDf21Validator.apply(sdf21);
            // Validation stops at the first failing rule; a failing record is only logged and gets
            // no statement at all.
            final Optional<EnumMessage> error = validator.tillFirstError();
            if (error.isPresent()) {
                log.info("skipping after validating sdf21.id={} - {}", sdf21.getId(),
                    messageResolver.resolve(error.get()));
                continue;
            }
            // These casts rely on a passed validator having stored the company and account under
            // these keys.
            Company company = (Company) validator.getStored(ValidationStored.CompanyByTradingCode);
            Account account = (Account) validator.getStored(ValidationStored.Sdf21Account);
            log.debug("company.id={}, account.id={}", company.getId(), account.getId());
            Statement stmt = create(sdf21, company, account);
            // The statement is inserted as Pending before the activeness check, so a record
            // rejected below still leaves a stored statement with its error code.
            statementImdg.insert(stmt);
            log.debug("created statement.id={}",stmt.getId());
            Optional<EnumMessage> err = validateActiveness(company, account);

            if (err.isEmpty()){
                // The statement's security id is null when create found no security for the
                // symbol, so the lookup then matches on that null.
                Optional<Registry> astFound = RegistrySearch
                    .builder(registryImdg)
                    .rgsCode(RegistryTradingParams.AS_T)
                    .companyId(company.getId())
                    .accountId(account.getId())
                    .securityId(stmt.getSecurityId())
                    .find();
                astFound.ifPresentOrElse(rgs -> {
                    log.debug("stmt.id={}, found AS*T.id={}, updating...", stmt.getId(), rgs.getId());

                    // The amount goes onto T first, so any B or F copy made below clones the
                    // updated T. Example: T balance 10 with "in" 5 becomes 15; a new F then gets
                    // balance 15 minus zero, and a new B gets all zeros.
                    updateReg(stmt, rgs);
                    // orElse takes a ready value, so copyRegB and copyRegF run even when a
                    // registry is found; the copy is then simply not used.
                    Registry registryUnitB = findRegByUnit(company.getId(), account.getId(), stmt.getContract(), rgs, RegistryUnit.B)
                        .orElse(copyRegB(rgs));
                    Registry registryUnitF = findRegByUnit(company.getId(), account.getId(), stmt.getContract(), rgs, RegistryUnit.F)
                        .orElse(copyRegF(rgs, null));
                    // Only a registry with a null id is inserted here; a found B or F keeps its id
                    // and is not written in this branch.
                    if(registryUnitF.getId() == null){
                        registryImdg.insert(registryUnitF);
                        log.debug("stmt.id={}, new AM*F.id={}", stmt.getId(), registryUnitF.getId());
                    }
                    if(registryUnitB.getId() == null){
                        registryImdg.insert(registryUnitB);
                        log.debug("stmt.id={}, new AM*B.id={}", stmt.getId(), registryUnitB.getId());
                    }
                    // T is saved only after this call, so whatever assets.process changes on rgs
                    // is stored by the update below.
                    assets.process(registryUnitB, rgs, registryUnitF, BigDecimal.ZERO);
                    log.debug("stmt.id={}, updated AM*F.id={}", stmt.getId(), registryUnitF.getId());
                    registryImdg.update(rgs);
                    log.debug("stmt.id={}, updated AM*T.id={}: balance {}/debit {}/ credit {}",
                        stmt.getId(), rgs.getId(), rgs.getBalance(), rgs.getDebit(), rgs.getCredit());
                }, () -> {
                    // No AS*T registry exists yet, so a designation A registry is built from the
                    // record, the statement, the company and the account.
                    Registry registry = RegistrySecurityBuilder
                        .builder(imdgProvider)
                        .sdf21(sdf21)
                        .statement(stmt)
                        .company(company)
                        .account(account)
                        .designation(RegistryDesignation.A)
                        .build();
                    // B is copied with zero amounts, and F gets this registry's balance minus B's
                    // zero. Example: for "out" 5, T has balance -5 and debit 5; F has balance -5,
                    // debit 5 and credit 0.
                    calcBalance(registry, stmt);
                    Registry registryB = copyRegB(registry);
                    Registry registryF = copyRegF(registry, registryB.getBalance());
                    registryImdg.insert(registry);
                    registryImdg.insert(registryF);
                    registryImdg.insert(registryB);
                    log.debug("stmt.id={}, new AM*T.id={}, new AM*F.id={}, new AM*B.id={}",
                        stmt.getId(), registry.getId(), registryF.getId(), registryB.getId());
                });
                // Both branches end here, so the statement turns Executed whether registries were
                // updated or newly created.
                stmt.setOperationStatus(OperationStatus.Executed.getKey());
                statementImdg.update(stmt);
                log.debug("stmt.id={} status -> {}", stmt.getId(), OperationStatus.Executed.getKey());
            } else {
                log.debug("statement.id={} activness validation failed {}", stmt.getId(),
                    messageResolver.resolve(err.get()));
                // The error's subject id becomes the statement's error code; no registry is
                // touched for a rejected record.
                stmt.setErrorCodeId(err.get().getSubject().getId());
                stmt.setOperationStatus(OperationStatus.Rejected.getKey());
                statementImdg.update(stmt);
            }
        }
        return result;
    }

    /**
     * Clones a registry as its B unit. The unit is set before the clearing code is recomputed, so
     * the code reflects B. All five amounts are zeroed.
     */
    private Registry copyRegB(Registry rgs) {
        Registry rgsB = rgs.clone();
        rgsB.setRegistryUnit(RegistryUnit.B.getKey());
        rgsB.setRegistryCode(RegistryUtil.clearingCode(rgsB));
        rgsB.setBalance(BigDecimal.ZERO);
        rgsB.setDebit(BigDecimal.ZERO);
        rgsB.setCredit(BigDecimal.ZERO);
        rgsB.setDiffBalance(BigDecimal.ZERO);
        rgsB.setCheckBalance(BigDecimal.ZERO);
        return rgsB;
    }

    /**
     * Clones a registry as its F unit, recomputing the code after the unit is set. The balance is
     * the source balance minus rgsBBalance; the update branch passes null here, and the create
     * branch passes B's zero. The debit is kept from the source, while credit, diff and check
     * balance are zeroed.
     */
    private Registry copyRegF(Registry rgs, BigDecimal rgsBBalance) {
        Registry rgsF = rgs.clone();
        rgsF.setRegistryUnit(RegistryUnit.F.getKey());
        rgsF.setRegistryCode(RegistryUtil.clearingCode(rgsF));
        rgsF.setBalance(BigDecimalUtil.safeBD(rgs.getBalance()).subtract(BigDecimalUtil.safeBD(rgsBBalance)));
        rgsF.setCredit(BigDecimal.ZERO);
        rgsF.setDiffBalance(BigDecimal.ZERO);
        rgsF.setCheckBalance(BigDecimal.ZERO);
        return rgsF;
    }

    /**
     * The company is checked before the account, so when both are inactive only CompanyNotActive
     * comes back, carrying the company id.
     */
    private Optional<EnumMessage> validateActiveness(Company company, Account account){
        if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())){
            return Optional.of(new EnumMessage(ClearingError.CompanyNotActive, company.getId()));
        }
        if (!WorkflowStatus.Active.equalsByKey(account.getStatus())){
            return Optional.of(new EnumMessage(ClearingError.AccountNotActive, account.getId()));
        }
        return Optional.empty();
    }

    /**
     * Builds an incoming statement from the company's and account's ids and the record's fields,
     * with status Pending and the SDf type set to type21; it is not stored here.
     */
    private Statement create(SDf21 sdf21, Company cmp, Account acc) {
        final Statement statement = new Statement();
        statement.setAddresseeId(cmp.getId());
        statement.setSenderId(Sender.Rdc.getId());
        statement.setStatementType(StatementType.incr.getKey());
        statement.setAccountId(acc.getId());

        // When no security matches the symbol, securityId stays unset on the statement.
        Security security = scrSlct.selectSecurityBySymbol(sdf21.getSecurityCode());
        if (security != null) {
            statement.setSecurityId(security.getId());
        }
        statement.setAccount(acc.getAccount());
        // RECFREE maps to "in" and DELFREE to "out"; any other or unknown code leaves the
        // direction unset.
        final OperationCode operationCode = IEnumKey
            .getEnumByKey(OperationCode.class, sdf21.getOperationCode());
        if (operationCode != null) {
            switch (operationCode) {
                case RECFREE: statement.setInOutDirection(InOutDirection.in.getKey());
                break;
                case DELFREE: statement.setInOutDirection(InOutDirection.out.getKey());
                break;
                default:
                    break;
            }
        }
        // The date is read as yyyyMMdd; an empty or unparsable value gives a null settlement date.
        statement.setSettlementDate(operationDateParse(sdf21.getOperationDate()));
        // An empty quantity gives a null amount; a non-numeric one makes the BigDecimal
        // constructor throw NumberFormatException out of this method.
        statement.setAmount(TextUtil.isEmpty(sdf21.getQuantity()) ? null : new BigDecimal(sdf21.getQuantity()));
        statement.setOperationStatus(OperationStatus.Pending.getKey());
        statement.setInSDfId(sdf21.getId());
        statement.setInOutSDfType(InOutSDfType.type21.getKey());
        // The clearing date comes from the system clock's local date, and the created time is the
        // current instant.
        statement.setClearingDate(LocalDate.now());
        statement.setCreated(Instant.now());
        return statement;
    }

    /**
     * This sets the amounts of a freshly built registry. For "in" 5, balance and credit are 5. For
     * "out" 5, balance is -5 and debit is 5. For non-Info accounts the diff balance is balance minus
     * check balance, and the dimension is PICS.
     */
    private void calcBalance(Registry rgs, Statement statement) {
        // Only "in" and "out" set amounts; any other direction leaves balance, debit and credit as
        // the builder set them.
        final InOutDirection inOutDirection = IEnumKey.getEnumByKey(InOutDirection.class, statement.getInOutDirection());
        switch (inOutDirection) {
            case in:
                rgs.setBalance(statement.getAmount());
                rgs.setCredit(statement.getAmount());
                break;
            case out:
                rgs.setBalance(statement.getAmount().negate());
                rgs.setDebit(statement.getAmount());
                break;
        }
        final AccountType accType =
            IEnumKey.getEnumByKey(AccountType.class, rgs.getAccountType());
        // Info accounts keep their diff balance; for any other type it is recomputed from the
        // check balance that the builder left on the registry.
        if (!AccountType.Info.equals(accType)) {
            rgs.setDiffBalance(BigDecimalUtil.safeBD(rgs.getBalance()).subtract(BigDecimalUtil.safeBD(rgs.getCheckBalance())));
        }
        rgs.setBalanceDimension(BalanceDimension.PICS.getKey());
    }

    /**
     * Adds a statement to an existing registry. Example: with balance 10 and credit 3, "in" 4
     * gives balance 14 and credit 7, while "out" 4 gives balance 6 and raises debit by 4. Non-Info
     * accounts then get diff = balance minus check balance, and the updated time is set.
     */
    private void updateReg(Statement s, Registry r) {
        InOutDirection direction = IEnumKey.getEnumByKey(InOutDirection.class, s.getInOutDirection());
        switch (direction) {
            case in:
                r.setBalance(BigDecimalUtil.safeBD(r.getBalance()).add(BigDecimalUtil.safeBD(s.getAmount())));
                r.setCredit(BigDecimalUtil.safeBD(r.getCredit()).add(BigDecimalUtil.safeBD(s.getAmount())));
                break;
            case out:
                r.setBalance(BigDecimalUtil.safeBD(r.getBalance()).subtract(BigDecimalUtil.safeBD(s.getAmount())));
                r.setDebit(BigDecimalUtil.safeBD(r.getDebit()).add(BigDecimalUtil.safeBD(s.getAmount())));
                break;
        }
        final AccountType accType =
            IEnumKey.getEnumByKey(AccountType.class, r.getAccountType());
        if (!AccountType.Info.equals(accType)) {
            r.setDiffBalance(BigDecimalUtil.safeBD(r.getBalance()).subtract(BigDecimalUtil.safeBD(r.getCheckBalance())));
        }
        r.setUpdated(Instant.now());
    }

    /**
     * Fluent search that ANDs one criterion per call onto a single predicate. It must be started
     * through builder(), because the constructor leaves the predicate null.
     */
    private static class RegistrySearch {

        private final ImdgPredicateBuilder pb;
        private final Imdg<Registry> registryImdg;
        /**
         * Grows with each criterion call; a RegistrySearch is meant for one search, as nothing
         * resets this.
         */
        private ImdgPredicate predicate;

        private RegistrySearch(Imdg<Registry> registryImdg) {
            this.registryImdg = registryImdg;
            this.pb = registryImdg.predicateBuilder();
        }

        private static RegistrySearch builder(Imdg<Registry> registryImdg) {
            RegistrySearch registrySearch = new RegistrySearch(registryImdg);
            // Seeding with alwaysTrue lets every criterion method AND onto it, whatever order the
            // calls come in.
            registrySearch.predicate = registrySearch.pb.alwaysTrue();
            return registrySearch;
        }

        /**
         * Adds the SQL fragment that matches registries by their code parameters.
         */
        private RegistrySearch rgsCode(RegistryTradingParams rgsCode) {
            final String sql = RegistryCodeSqlBuilder.getInstance(rgsCode).build();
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

        private RegistrySearch securityId(Long securityId) {
            predicate = pb.and(predicate, pb.equals("securityId", securityId));
            return this;
        }

        /**
         * Accepts registries in either PROC or MNG status.
         */
        private RegistrySearch status() {
            predicate = pb.and(predicate,
                pb.or(
                    pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
                    pb.equals("registryStatus", RegistryStatus.MNG.getKey())
                )
            );
            return this;
        }

        /**
         * A null from the grid becomes an empty Optional.
         */
        private Optional<Registry> find() {
            return Optional.ofNullable(registryImdg.getSingleObjectByPredicate(predicate));
        }


    }

    /**
     * Three-argument counterpart of java.util.function.Function.
     */
    @FunctionalInterface
    private interface TriFunction<T1, T2, T3, R> { R apply(T1 t1, T2 t2, T3 t3); }

    /**
     * Finds the sibling of a registry in another unit. Designation, instrument type and capacity
     * are taken from the given registry and only the unit is swapped. It matches company, account
     * and security symbol, not security id as the T lookup does, and adds the contract only for
     * designation D with a non-empty contract.
     */
    private Optional<Registry> findRegByUnit(Long companyId, Long accountId, String contract, Registry registry, RegistryUnit unit) {
        final RegistryTradingParams p = new RegistryTradingParams(
            IEnumKey.getEnumByKey(RegistryDesignation.class, registry.getRegistryDesignation()),
            IEnumKey.getEnumByKey(RegistryInstrumentType.class, registry.getRegistryInstrumentType()),
            IEnumKey.getEnumByKey(RegistryCapacity.class, registry.getRegistryCapacity()),
            unit
        );
        final String sql = RegistryCodeSqlBuilder.getInstance(p).build();
        final ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate rgstrPredicate = pb.and(
            pb.sql(sql),
            pb.equals("companyId", companyId),
            pb.equals("accountId", accountId),
            pb.equals("securitySymbol", registry.getSecuritySymbol())
        );
        if (RegistryDesignation.D.equalsByKey((registry.getRegistryDesignation())) && !TextUtil.isEmpty(contract)){
            rgstrPredicate = pb.and(rgstrPredicate, pb.equals("contract", contract));
        }
        return Optional.ofNullable(registryImdg.getSingleObjectByPredicate(rgstrPredicate));

    }

    /**
     * Eight digits: year, month, day, with no separators.
     */
    DateTimeFormatter payDateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Any parse failure is swallowed and gives null, so a bad date never stops a record.
     */
    private LocalDate operationDateParse(String payDate) {
        if (TextUtil.isEmpty(payDate)) {
            return null;
        }
        try {
            return LocalDate.parse(payDate, payDateFormatter);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches the numero sign and all text after it.
     */
    private final Pattern pattern = Pattern.compile("№.*");

    /**
     * Returns the text after the first "№" with whitespace dropped, cut at the first whitespace
     * that follows the third slash. Example: "X № AB/1/2/3 tail" gives "AB/1/2/3". With fewer than
     * three slashes nothing is cut, so "№ A/1 x y" gives "A/1xy". Null input or no "№" gives null;
     * nothing after it gives an empty string.
     */
    private static String getContractFromSpecif(String specif) {
        if (specif == null) return null;

        int index = specif.indexOf("№");
        if (index == -1) {
            return null;
        }

        StringBuilder buffer = new StringBuilder();
        String afterN = specif.substring(index + 1); // начиная с символа после №

        int countSlashes = 0;

        for (int i = 0; i < afterN.length(); i++) {
            char c = afterN.charAt(i);

            if (!Character.isWhitespace(c)) {
                buffer.append(c);
                // Only slashes already appended count; until there are three, whitespace is
                // skipped instead of ending the scan.
                if (c == '/') {
                    countSlashes++;
                }
            } else {
                // пробел
                if (countSlashes == 3) {
                    break; // прерываем
                }
            }
        }

        return buffer.toString();
    }
}
