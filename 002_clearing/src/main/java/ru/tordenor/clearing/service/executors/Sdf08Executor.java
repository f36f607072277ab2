/*
 * Turns incoming SDf08 rows into balance statements, registry records and one SDf09 reply row per
 * input. Per row, execute runs the injected validator, then either queues an account-creation
 * request part, stores an error reply, or builds a Statement, a success reply and the matching
 * registry records. Registry lookups use an A/S/T registry as the main record, and B and F unit
 * registries as companions that are found or cloned from it. The reply rows share one generation
 * id that execute stores in the Result. sendCommand later passes that id to the exporter queue, so
 * it must run after execute.
 */
package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf08;
import ru.zennonia.classes.statics.data.sdf.SDf09;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.error.ClearingErrorInternal;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdfRequestPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.model.Result;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.BalanceDimension;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.SdfResult;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.StatementType;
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

@Service
public class Sdf08Executor extends AbstractExecutor<SDf08> {

    /**
     * Each grid map below is obtained once by name in the constructor and reused for every row of
     * every call.
     */
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final Imdg<Statement> statementImdg;
    private final ImdgProvider             imdgProvider;
    private final Imdg<Registry>           registryImdg;
    private final Imdg<FixedIncomeSecurity> fixedIncomeSecurityImdg;
    private final Imdg<EquitySecurity>      equitySecurityImdg;
    private final Function<SDf08, IValidator> sDf08Validator;
    private final Imdg<DepoAccount>         depoAccountImdg;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<Company>             companyImdg;
    private final AssetTBFProcessing        assets;
    private final Imdg<SDf09>               sdf09Imdg;
    private final IMessageResolver          messageResolver;

    public Sdf08Executor(@Qualifier("sdf08ValidatorNew") Function<SDf08, IValidator> sDf08Validator,
                         ImdgProvider imdgProvider,
                         AssetTBFProcessing assets,
                         IMessageResolver messageResolver) {
        this.imdgProvider = imdgProvider;
        // Map names must match the grid's configured maps; each getImdg call binds a map name to
        // the entity class that its records are read as.
        this.statementImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.fixedIncomeSecurityImdg = imdgProvider.getImdg("Map_FixedIncomeSecurity", FixedIncomeSecurity.class);
        this.equitySecurityImdg = imdgProvider.getImdg("Map_EquitySecurity", EquitySecurity.class);
        this.depoAccountImdg = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.sdf09Imdg = imdgProvider.getImdg("Map_SDf09", SDf09.class);
        this.sDf08Validator = sDf08Validator;
        this.assets = assets;
        this.messageResolver = messageResolver;
    }

    @Override
    public String exportTableName() {
        return "";
    }

    @Override
    public boolean isNeedToSendCommand() {
        return true;
    }

    @Override
    public void sendCommand(KafkaSender kafkaSender, Result result) {
        // Asks the exporter to pick up the SDf09 rows that execute inserted under the result's
        // child generation id.
        SwtExporterRequest swtReq = new SwtExporterRequest();
        swtReq.setType(SdfTable.SDF_09.getKey());
        swtReq.setGroupId(result.getChildGenerationId());
        kafkaSender.sendRequestToQueue("swt-exporter", swtReq);
    }


    /**
     * Finds the company whose trading code matches characters 1 to 3 of the depo code. Returns
     * null when nothing matches or the depo code is null.
     */
    Company searchCompany(String depoCode) {
        // A null code short-circuits before any grid query, so callers get null just as when no
        // company matches.
        if (depoCode == null) {
            return null;
        }
        String tradingCode;
        // поиск
        // companyId по срезу tradingCode [1..3]
        if (depoCode.length() < 4) {
            log.warn("Depocode='{}' too short. Can not search company.", depoCode);
            // Codes under four characters cannot supply positions 1 to 3, so the whole code is
            // used as the trading code instead.
            tradingCode = depoCode;
        } else {
            tradingCode = depoCode.substring(1, 4);
            while (tradingCode.length() > 1 && tradingCode.startsWith("0")) tradingCode = tradingCode.substring(1);
        }
        // Single quotes are doubled so the code stays inside the SQL string literal. The pattern
        // has no wildcards of its own.
        String query = "tradingCode LIKE '" + tradingCode.replace("'", "''") + "'";
        Collection<Company> companys = companyImdg.getCollectionObjectsBySQL(query);
        log.trace("Selected {} record for sql: {}", companys.size(), query);
        if (companys.isEmpty()) {
            return null;
        }
        if (companys.size() > 1) {
            log.warn("Found {} company's by tradingCode='{}'", companys.size(), tradingCode);
        }
        // When several companies match, only the first one the collection yields is used; the
        // warning above is the only trace of the others.
        return companys.iterator().next(); // берем первую
    }

    @Override
    public Result execute(Collection<SDf08> sdf, StatementRequest statementRequest) {
        Result result = new Result();
        // A child generation id supplied by the request is reused; otherwise a fresh one comes
        // from the grid id generator. Every SDf09 built in the loop carries this id.
        Long generationIdForGroup = statementRequest.getChildGenerationId() != null ? statementRequest.getChildGenerationId() : imdgProvider.getImdgIdGenerator().nextId();
        result.setChildGenerationId(generationIdForGroup);
        // Each row is processed in its own try block, so a failure rejects only that row's
        // statement and reply, and the loop continues with the next row.
        for (SDf08 sdf08 : sdf) {
            Statement stmt = null;
            SDf09 sdf09New = null;
            try {
                IValidator validator = sDf08Validator.apply(sdf08);
                // Only the first validation error is kept. The account the validator stored is
                // read even when validation failed, and may be absent then.
                Optional<EnumMessage> error = validator.tillFirstError();
                Account account = (Account) validator.getStored(ValidationStored.Sdf08Account);

                // Account creation is requested only when the request carries no account-creation
                // results yet. If results are present and the account is still missing, the row
                // falls into the error branch below instead.
                if (statementRequest.getAccountCreationResults().isEmpty() &&
                        ClearingErrorInternal.AccountNotPresent.equals(error.map(EnumMessage::getSubject).orElse(null))) {
                    // нет счета - надо сделать запрос на создание
                    Company company = searchCompany(sdf08.getDepoCode());
                    Long companyId = company == null ? null : company.getId();
                    // Without a company, no creation request can be built, so the row is answered
                    // with an error reply at once.
                    if (companyId == null) {
                        SDf09 errSdf = createErrorSdf09(sdf08, generationIdForGroup, new EnumMessage(ClearingError.AccountNotFoundB, sdf08.getDepoCode()));
                        sdf09Imdg.insert(errSdf);
                        log.warn("account {} for sdf08.id={} not found. Can not send request for creation, cause company not found too", sdf08.getDepoCode(), sdf08.getId());
                    } else {
                        result.getAccountRequests().add(createAccountRequestPart(sdf08.getId(), sdf08.getDepoCode(), companyId));
                        log.info("account {} for sdf08.id={} not found - send request for creation", sdf08.getDepoCode(), sdf08.getId());
                    }
                } else if (error.isPresent() && !ClearingError.SecurityNotFound.equals(error.get().getSubject())) { // в случае если счет обнаружен но ошибка
                    log.error("sdf01.id={} error: {}", sdf08.getId(), messageResolver.resolve(error.get()));
                    SDf09 errSdf = createErrorSdf09(sdf08, generationIdForGroup, error.get());
                    sdf09Imdg.insert(errSdf);
                } else {

                    // если ошибка только ценная бумага не найдена или ошибок нет, то обрабатываем
                    stmt = createSdf08Statement(sdf08, account);
                    // The reply is inserted before the statement, so that its id can be read and
                    // linked into the statement as outSDfId.
                    sdf09New = createSuccessSdf09(sdf08, generationIdForGroup);
                    sdf09Imdg.insert(sdf09New);
                    stmt.setOutSDfId(sdf09New.getId());
                    statementImdg.insert(stmt);

                    Company company = companyImdg.getSingleObjectByID(account.getCompanyId());
                    // Activeness is checked only when validation passed. A SecurityNotFound error
                    // is kept as is and leads straight to rejection below.
                    if (error.isEmpty()) {
                        error = validateActiveness(company, account);
                    }
                    if (error.isEmpty()) {
                        Optional<Registry> reg = findReg(stmt);
                        if (reg.isPresent()) {
                            // остаток есть
                            Registry rgs = reg.get();
                            // The existing T registry only gets its check and difference balances
                            // reset from this statement. Its own balance is left unchanged.
                            updateReg(stmt, rgs);

                            // Missing B and F registries are cloned from the T registry with
                            // zeroed state. A null id marks a clone that still has to be inserted.
                            Registry registryUnitB = findRegByUnit(company.getId(), account.getId(), stmt.getSecurityId(), stmt.getContract(), rgs, RegistryUnit.B)
                                    .orElse(copyRegB(rgs));
                            Registry registryUnitF = findRegByUnit(company.getId(), account.getId(), stmt.getSecurityId(), stmt.getContract(), rgs, RegistryUnit.F)
                                    .orElse(copyRegF(rgs));
                            if (registryUnitF.getId() == null) {
                                registryImdg.insert(registryUnitF);
                                log.debug("stmt.id={}, new AM*F.id={}", stmt.getId(), registryUnitF.getId());
                            }
                            if (registryUnitB.getId() == null) {
                                registryImdg.insert(registryUnitB);
                                log.debug("stmt.id={}, new AM*B.id={}", stmt.getId(), registryUnitB.getId());
                            }
                            // The B, T and F registries are handed to the asset processing with a
                            // zero amount, after which the T registry is written back.
                            assets.process(registryUnitB, rgs, registryUnitF, BigDecimal.ZERO);

                            registryImdg.update(rgs);
                        } else { // остатка нет

                            // With no T registry yet, one is built from the statement, and its B
                            // and F copies are cloned from it before any of the three is inserted.
                            Registry rgs = createRegistryByStatement(stmt, company, account);
                            calcBalance(rgs, stmt);
                            Registry registryB = copyRegB(rgs);
                            Registry registryF = copyRegF(rgs);
                            registryImdg.insert(rgs);
                            registryImdg.insert(registryB);
                            registryImdg.insert(registryF);
                        }

                        stmt.setOperationStatus(OperationStatus.Executed.getKey());
                        statementImdg.update(stmt);
                    } else {
                        // The validation or activeness error code is recorded on the statement,
                        // and the reply is given the same result value that createErrorSdf09 uses.
                        stmt.setErrorCodeId(error.get().getSubject().getId());
                        stmt.setOperationStatus(OperationStatus.Rejected.getKey());
                        sdf09New.setResult(""); // ошибка
                        sdf09Imdg.update(sdf09New);
                        statementImdg.update(stmt);
                    }
                }
            } catch (Exception e) {
                log.error("error for sdf08.id={} (statement {}) stacktrace {}", sdf08.getId(), stmt == null ? null : stmt.getId(), ExceptionUtils.getStackTrace(e));
                try {
                    // Only objects that already have an id are updated, because a reply or
                    // statement that failed before insertion has no grid record to change.
                    if (sdf09New != null && sdf09New.getId() != null) {
                        sdf09New.setResult(""); // ошибка
                        sdf09Imdg.update(sdf09New);
                    }
                    if (stmt != null && stmt.getId() != null) {
                        log.debug("rejecting statement.id={}", stmt.getId());
                        stmt.setOperationStatus(OperationStatus.Rejected.getKey());
                        statementImdg.update(stmt);
                    }
                } catch (Exception e2) {
                    log.error("error while rejecting statement.id={} stacktrace {}", stmt.getId(), ExceptionUtils.getStackTrace(e2));
                }
            }
        }
        return result;
    }

    private Optional<EnumMessage> validateActiveness(Company company, Account account){
        // The company is checked before the account, so when both are inactive only
        // CompanyNotActive is reported.
        if (! WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
            return Optional.of(new EnumMessage(ClearingError.CompanyNotActive, company.getId()));
        }
        if (! WorkflowStatus.Active.equalsByKey(account.getStatus())) {
            return Optional.of(new EnumMessage(ClearingError.AccountNotActive, account.getId()));
        }
        return Optional.empty();
    }
    /**
     * Takes the character three positions before the first colon, or before the end when there is
     * no colon. For "ABCDEF:X", p=6 and the result is "D"; for "ABCDE", p=5 and the result is "C".
     * Codes with p of 3 or less give null.
     */
    String parseAccountType(String depoCode) {
        String accountType = null;
        if (depoCode != null) {
            // тип счета - символ за три позиции до первого ":" (или до конца строки)
            int p = depoCode.indexOf(":");
            if (p == -1) p = depoCode.length();
            if (p > 3) {
                accountType = depoCode.substring(p - 3, p - 2);
            }
        }
        return accountType;
    }

    /**
     * The first parameter is stored as the request's SDf id, and execute passes the SDf08 id here.
     * An unparseable account type is logged but still sent as null.
     */
    private AccountSdfRequestPart createAccountRequestPart(Long sdf01Id, String account, Long companyId) {
        AccountSdfRequestPart req = new AccountSdfRequestPart();
        req.setAccount(account);
        req.setCompanyId(companyId);
        String accountType = parseAccountType(account);
        if (accountType == null) {
            log.warn("Unparseable depoCode of account: \"{}\"", account);
        }
        req.setAccountType(accountType);
        req.setSdfId(sdf01Id);
        return req;
    }

    /**
     * Builds a Pending, incoming, full statement addressed to the account's company. execute later
     * moves it to Executed or Rejected.
     */
    private Statement createSdf08Statement(SDf08 sdf08, Account account) {
        Statement stmt = new Statement();
        stmt.setAddresseeId(account.getCompanyId());
        stmt.setSenderId(Sender.Rdc.getId());
        stmt.setStatementType(StatementType.full.getKey());
        stmt.setAccountId(account.getId());
        stmt.setAccount(account.getAccount());
        stmt.setInOutDirection(InOutDirection.in.getKey());
        // A null quantity leaves the amount unset, and calcBalance and updateReg then receive that
        // unset amount.
        if (sdf08.getQuantity()!=null) stmt.setAmount(new BigDecimal(sdf08.getQuantity()));
        stmt.setOperationStatus(OperationStatus.Pending.getKey());
        stmt.setInSDfId(sdf08.getId());
        stmt.setInOutSDfType(InOutSDfType.type08.getKey());
        stmt.setClearingDate(LocalDate.now());

        // The security symbol is looked up among fixed-income securities first and then among
        // equities. If neither matches, securityId stays null.
        Security security = fixedIncomeSecurityImdg.getFirstObjectByFieldValues(Map.of("securitySymbol", sdf08.getSecurityCode()));
        if (security == null) {
            security = equitySecurityImdg.getFirstObjectByFieldValues(Map.of("securitySymbol", sdf08.getSecurityCode()));
        }
        if (security != null) {
            stmt.setSecurityId(security.getId());
        }

        stmt.setCreated(Instant.now());
        return stmt;
    }

    private SDf09 createSuccessSdf09(SDf08 sdf08, Long generationIdForGroup) {
        SDf09 sDf09 = new SDf09();
        sDf09.setInDocument(sdf08.getOutDocument());
        sDf09.setDepoCode(sdf08.getDepoCode());
        sDf09.setQuantity(sdf08.getQuantity());
        sDf09.setSecurityCode(sdf08.getSecurityCode());
        sDf09.setClientName(sdf08.getClientName());
        sDf09.setGenerationId(generationIdForGroup);
        sDf09.setGenerationTime(Instant.now());
        sDf09.setResult(SdfResult.OK.getKey());
        return sDf09;
    }

    /**
     * Copies the same fields as createSuccessSdf09, and differs only in the result value it sets.
     */
    private SDf09 createErrorSdf09(SDf08 sdf08, Long generationIdForGroup, EnumMessage err){
        SDf09 sDf09 = new SDf09();
        sDf09.setInDocument(sdf08.getOutDocument());
        sDf09.setDepoCode(sdf08.getDepoCode());
        sDf09.setQuantity(sdf08.getQuantity());
        sDf09.setSecurityCode(sdf08.getSecurityCode());
        sDf09.setClientName(sdf08.getClientName());
        sDf09.setGenerationId(generationIdForGroup);
        sDf09.setGenerationTime(Instant.now());
        sDf09.setResult(""); // ошибка
        return sDf09;
    }

    private Registry createRegistryByStatement(Statement statement, Company company, Account account){
        Registry rgs = new Registry();
        // The statement's addressee, which is the account's company, becomes the registry's
        // company and also, further down, its counterparty.
        rgs.setCompanyId(statement.getAddresseeId());
        rgs.setTradingCode(company.getTradingCode());
        rgs.setClearingCode(company.getClearingCode());
        rgs.setShortName(company.getShortName());
        rgs.setFullName(company.getFullName());
        rgs.setAccountId(account.getId());
        rgs.setAccountType(account.getAccountType());
        rgs.setAccount(account.getAccount());
        rgs.setRegistryDesignation(RegistryDesignation.A.getKey());
        rgs.setRegistryInstrumentType(RegistryInstrumentType.S.getKey());
        // Capacity is filled only when a depo account is linked to the statement's account;
        // otherwise it stays unset.
        DepoAccount depoAccount = depoAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", statement.getAccountId()));
        if (depoAccount != null) {
            rgs.setRegistryCapacity(depoAccount.getDepoAccountType());
        }

        // The unit is set before the registry code because the code is computed from the
        // registry's fields. copyRegB and copyRegF recompute it after changing the unit.
        rgs.setRegistryUnit(RegistryUnit.T.getKey());
        rgs.setRegistryCode(RegistryUtil.clearingCode(rgs));

        Collection<TradingClearingRegistry> tcrsByAccount = tradingClearingRegistryImdg
                .getCollectionObjectsByFieldValues(Map.of(
                        "depoAccountId", statement.getAccountId(),
                        "companyId", statement.getAddresseeId()
                ));
        // Only the first trading-clearing registry found for the depo account and company is
        // linked.
        if (!tcrsByAccount.isEmpty()) {
            TradingClearingRegistry tcr = tcrsByAccount.iterator().next();
            rgs.setTradingClearingRegistryId(tcr.getId());
            rgs.setTradingClearingRegistry(tcr.getCode());
        }

        rgs.setRegistryStatus(RegistryStatus.PROC.getKey());
        rgs.setSecurityId(statement.getSecurityId());
        if (statement.getSecurityId() != null) {
            // The symbol is resolved by id, again checking fixed-income securities before
            // equities.
            Security security = fixedIncomeSecurityImdg.getSingleObjectByID(statement.getSecurityId());
            if (security == null) {
                security = equitySecurityImdg.getSingleObjectByID(statement.getSecurityId());
            }
            if (security != null) {
                rgs.setSecuritySymbol(security.getSecuritySymbol());
            }
        }

        // All balance figures start at zero, so calcBalance produces the difference of zero
        // balance minus the statement amount.
        rgs.setBalance(BigDecimal.ZERO);
        rgs.setDebit(BigDecimal.ZERO);
        rgs.setCredit(BigDecimal.ZERO);
        rgs.setDiffBalance(BigDecimal.ZERO);
        rgs.setCheckBalance(BigDecimal.ZERO);
        rgs.setOpenBalance(BigDecimal.ZERO);
        rgs.setBalanceDimension(BalanceDimension.MONY.getKey());

        rgs.setTradingDate(statement.getSettlementDate());
        rgs.setClearingDate(LocalDate.now());

        rgs.setCounterPartyId(statement.getAddresseeId());
        rgs.setCreated(Instant.now());
        return rgs;
    }

    private Registry copyRegB(Registry rgs) {
        // The clone takes every field of the T registry, then gets unit B, a code recomputed for
        // B, and state cleared by RegistryManager.zeroState.
        Registry rgsB = rgs.clone();
        rgsB.setRegistryUnit(RegistryUnit.B.getKey());
        rgsB.setRegistryCode(RegistryUtil.clearingCode(rgsB));
        RegistryManager.zeroState(rgsB);
        return rgsB;
    }

    private Registry copyRegF(Registry rgs) {
        // Same as copyRegB, but with unit F, so the F registry's code differs from the T and B
        // codes.
        Registry rgsF = rgs.clone();
        rgsF.setRegistryUnit(RegistryUnit.F.getKey());
        rgsF.setRegistryCode(RegistryUtil.clearingCode(rgsF));
        RegistryManager.zeroState(rgsF);
        return rgsF;
    }

    private Optional<Registry> findRegByUnit(Long companyId, Long accountId, Long securityId, String contract, Registry registry, RegistryUnit unit) {

        // Designation, instrument type and capacity are taken from the T registry and combined
        // with the requested unit, so that the code SQL targets the T registry's B or F companion.
        RegistryTradingParams p = new RegistryTradingParams(
                IEnumKey.getEnumByKey(RegistryDesignation.class, registry.getRegistryDesignation()),
                IEnumKey.getEnumByKey(RegistryInstrumentType.class, registry.getRegistryInstrumentType()),
                IEnumKey.getEnumByKey(RegistryCapacity.class, registry.getRegistryCapacity()),
                unit);
        String sql = RegistryCodeSqlBuilder.getInstance(p).build();
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate rgstrPredicate = pb.and(
                pb.sql(sql),
                pb.sql(sql),
                pb.equals("companyId", companyId),
                pb.equals("accountId", accountId),
                pb.equals("securityId", securityId)
        );

        // Contract narrows the match only for designation D with a non-empty contract. For the A
        // registries built here, it is never applied.
        if (RegistryDesignation.D.equalsByKey(registry.getRegistryDesignation()) && !TextUtil.isEmpty(contract) ) {
            rgstrPredicate = pb.and(rgstrPredicate, pb.equals("contract", contract));
        }
        // An absent match becomes an empty Optional, which execute replaces with a fresh clone.
        return Optional.ofNullable(registryImdg.getSingleObjectByPredicate(rgstrPredicate));
    }

    private void updateReg(Statement s, Registry r){
        // The check balance is replaced, not added to. For example, a balance of 100 and an amount
        // of 80 give a difference of 20, and running a second statement of 80 gives 20 again.
        r.setCheckBalance(s.getAmount()); // не аккумулируется!
        BigDecimal balance = BigDecimalUtil.safeBD(r.getBalance());
        BigDecimal checkBalance = BigDecimalUtil.safeBD(r.getCheckBalance());
        r.setDiffBalance(balance.subtract(checkBalance));
        r.setUpdated(Instant.now());
    }

    private Optional<Registry> findReg(Statement s){
        // поиск по:
        // Unit = T (A,S)
        // accountId
        // companyId
        // securityId
        RegistryTradingParams p = new RegistryTradingParams(RegistryDesignation.A,
                RegistryInstrumentType.S, null, RegistryUnit.T);
        String sql = RegistryCodeSqlBuilder.getInstance(p).build();
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        ImdgPredicate rgstrPredicate = pb.and(
                pb.sql(sql),
                pb.sql(sql),
                pb.equals("accountId", s.getAccountId()),
                pb.equals("companyId", s.getAddresseeId()),
                pb.equals("securityId", s.getSecurityId())
        );
        return Optional.ofNullable(registryImdg.getSingleObjectByPredicate(rgstrPredicate));
    }

    private void calcBalance(Registry rgs, Statement statement){
        // The difference is computed as the negated check balance, which equals zero balance minus
        // amount. An amount of 50 gives a check balance of 50 and a difference of -50.
        rgs.setCheckBalance(BigDecimalUtil.safeBD(statement.getAmount()));
        rgs.setDiffBalance(BigDecimalUtil.safeBD(rgs.getCheckBalance()).negate());
    }
}
