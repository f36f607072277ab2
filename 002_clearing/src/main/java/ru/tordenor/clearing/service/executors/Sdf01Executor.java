/*
 * Processes a group of incoming SDf01 cash-balance records. For each record it either collects an
 * account-creation request, or writes an SDf02 response and, when validation passes, a statement
 * that it reconciles against a registry. execute copies the group and sorts it by id, then runs
 * the injected validator on each record. Every SDf02 of one call shares a single generation id,
 * which goes back to the caller in Result together with the file name and any account requests.
 * sendCommand then reads that generation id and file name from the same Result to queue an export
 * of the response table to a file.
 */
package ru.tordenor.clearing.service.executors;

import static ru.tordenor.clearing.error.ClearingError.AccountNotPresent;
import static ru.tordenor.clearing.session.stage.util.RegistryUtil.clearingCode;
import static ru.tordenor.platform.enumeration.AccountType.Info;
import static ru.tordenor.platform.enumeration.InOutSDfType.type1;
import static ru.tordenor.platform.enumeration.OperationStatus.Executed;
import static ru.tordenor.platform.enumeration.OperationStatus.Pending;
import static ru.tordenor.platform.enumeration.OperationStatus.Rejected;
import static ru.tordenor.platform.enumeration.RegistryDesignation.A;
import static ru.tordenor.platform.enumeration.RegistryInstrumentType.M;
import static ru.tordenor.platform.enumeration.RegistryUnit.T;
import static ru.tordenor.platform.enumeration.Sender.Prc;
import static ru.tordenor.platform.enumeration.WorkflowStatus.Active;
import static ru.tordenor.platform.utils.number.BigDecimalUtil.safeBD;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdfRequestPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.LoggingService;
import ru.tordenor.clearing.service.builder.RegistryBuilder;
import ru.tordenor.clearing.service.model.Result;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.SdfResult;
import ru.tordenor.platform.enumeration.StatementType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Исполнитель группы данных СДФ01.
 */
@Service
public class Sdf01Executor extends AbstractExecutor<SDf01> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private static final String reviseFailedMessage = "Сверка остатков денежных средств по результатам клиринговой сессии завершена с ошибками.";

    private static final String reviseSuccessMessage = "Сверка остатков денежных средств по результатам клиринговой сессии завершена успешно.";

    /**
     * Typed cache maps are looked up by map name once in the constructor, and every later read and
     * write in this class goes through them.
     */
    private final Imdg<Statement> statementImdg;

    private final Imdg<Registry> registryImdg;

    /**
     * Builds a fresh IValidator per record; execute reads its first error and the company and
     * account it stored during validation.
     */
    private final Function<SDf01, IValidator> sDf01Validator;

    private final ImdgProvider imdgProvider;

    private final Imdg<ClearingAccount> clearingAccountImdg;

    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;

    private final Imdg<Security> securityImdg;

    private final Imdg<Currency> currencyImdg;

    private final Imdg<SDf01> sdf01Imdg;

    private final Imdg<SDf02> sdf02Imdg;

    private final IMessageResolver messageResolver;

    private final KafkaSender kafkaSender;

    private final FilenameObtainer filenameObtainer;

    /**
     * The provider is kept after construction because execute draws fresh generation ids from it
     * and RegistryBuilder needs it to load its data.
     */
    public Sdf01Executor(@Qualifier("sdf01ValidatorNew") final Function<SDf01, IValidator> sDf01Validator,
                         final LoggingService errorLogger,
                         final ImdgProvider imdgProvider,
                         final IMessageResolver errorResolver,
                         final IMessageResolver messageResolver,
                         final KafkaSender kafkaSender, FilenameObtainer filenameObtainer) {
        statementImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
        registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        currencyImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        this.sDf01Validator = sDf01Validator;
        this.imdgProvider = imdgProvider;
        this.messageResolver = messageResolver;
        securityImdg = imdgProvider.getImdg("Map_Security", Security.class);
        sdf02Imdg = imdgProvider.getImdg("Map_SDf02", SDf02.class);
        sdf01Imdg = imdgProvider.getImdg("Map_SDf01", SDf01.class);
        this.kafkaSender = kafkaSender;
        this.filenameObtainer = filenameObtainer;
    }

    /**
     * sendCommand puts this table name into the export request, so it names the table the SDf02
     * rows of a group are exported from.
     */
    @Override
    public String exportTableName() {
        return "DF-02";
    }

    /**
     * Returns true for every group, unlike a conditional check.
     */
    @Override
    public boolean isNeedToSendCommand() {
        return true;
    }

    /**
     * Reads the generation id and file name that execute stored in Result, so it must receive the
     * Result of an execute call; otherwise the request carries whatever those fields hold.
     */
    @Override
    public void sendCommand(final KafkaSender kafkaSender, final Result result) {
        final ExportToFileRequest exportRequest = new ExportToFileRequest();
        exportRequest.setSdfGroupId(result.getChildGenerationId());
        exportRequest.setNameOfTable(exportTableName());
        exportRequest.setFileName(result.getFileName());
        kafkaSender.sendRequestToQueue("export-process", exportRequest);
    }

    /**
     * Функция обработки группы SDf-01.
     *
     * @param sdf              группа данных SDf-01.
     * @param statementRequest запрос на исполнение
     */
    @Override
    public Result execute(final Collection<SDf01> sdf, final StatementRequest statementRequest) {
        final Result result = new Result();
        // A child generation id already present on the request is reused, so response records
        // written across several calls for one group share a generation; without one, a new id
        // comes from the cache id generator.
        final Long generationIdForGroup = statementRequest.getChildGenerationId() != null ? statementRequest.getChildGenerationId() : imdgProvider.getImdgIdGenerator().nextId();
        result.setChildGenerationId(generationIdForGroup);
        // The file name is resolved from the group itself, the SDf01 map and the request's group
        // id, and travels in Result to sendCommand.
        result.setFileName(filenameObtainer.getFilename(sdf, sdf01Imdg, statementRequest.getGroupId()));

        // The generation id logged is that of the first record only; for an empty group it is null
        // and the loop below does nothing.
        log.info("SDF01 execution: sdf01 file={} number={}, groupId={}",
                result.getFileName(),
                sdf.size(),
                sdf.stream().findFirst()
                        .map(SDf01::getGenerationId)
                        .orElse(null)
        );

        // Sorting a copy leaves the caller's collection untouched and makes records, and so their
        // inserts, follow ascending id order.
        final var orderedSdf = new ArrayList<>(sdf);
        orderedSdf.sort(Comparator.comparing(TordenorObjectBase::getId));

        for (final SDf01 sdf01 : orderedSdf) {
            final IValidator validator = sDf01Validator.apply(sdf01);
            // Only the first failing check is reported, so a record with several faults yields one
            // error code.
            final Optional<EnumMessage> error = validator.tillFirstError();
            // Company and account are whatever the validator managed to resolve and may be null
            // when its lookups failed.
            final Company company = (Company) validator.getStored(ValidationStored.Sdf01Company);
            final Account account = (Account) validator.getStored(ValidationStored.Sdf01Account);

            // A missing account outside the account-creation flow is deferred rather than failed:
            // no SDf02 or statement is written, only a creation request. Example: on the first
            // pass isFromAccount is false and the record is queued for creation; if the account is
            // still missing when isFromAccount is true, the else branch writes an error SDf02.
            if (!statementRequest.isFromAccount() && AccountNotPresent.equals(error.map(EnumMessage::getSubject).orElse(null))) {
                // A creation request needs the company id, so a record without a company gets
                // neither a request nor an SDf02 and appears only in the warning.
                if (company == null) {
                    log.warn("account {} for sdf01.id={} not found. Can not send request for creation, cause company not found too",
                            sdf01.getAccount(), sdf01.getId());
                } else {
                    result.getAccountRequests().add(createAccountRequestPart(sdf01.getId(), sdf01.getAccount(),
                            sdf01.getAcc_type(), company.getId()));
                    log.debug("account {} for sdf01.id={} not found - send request for creation", sdf01.getAccount(), sdf01.getId());
                }
            } else {
                // In the account-creation flow the account should exist by now; this log marks
                // that case, and the error SDf02 is still written just below.
                if (AccountNotPresent.equals(error.map(EnumMessage::getSubject).orElse(null))) {
                    log.error("resumed processing after generating accounts, but no account found for sdf01.id={}", sdf01.getId());
                }
                if (error.isPresent()) {
                    log.error("sdf01.id={} error: {}", sdf01.getId(), messageResolver.resolve(error.get()));
                    // An error record gets only an SDf02 carrying the error code; no statement or
                    // registry is touched.
                    sdf02Imdg.insert(createErrorSdf02(sdf01, error.get(), generationIdForGroup));
                } else {
                    log.debug("sdf01.id={} validation passed", sdf01.getId());
                    // createSdf01Statement and validateActiveness dereference both company and
                    // account, so a passing validation must have stored both.
                    final Statement stmt = createSdf01Statement(sdf01, company, account);

                    // The success SDf02 is written before activeness is checked, so it stays OK
                    // even when the statement is later rejected.
                    final SDf02 sdf02New = createSuccessSdf02(sdf01, generationIdForGroup);
                    sdf02Imdg.insert(sdf02New);

                    // The statement points to its SDf02 by id, so the SDf02 is created and
                    // inserted before the statement is stored.
                    stmt.setOutSDfId(sdf02New.getId());
                    statementImdg.insert(stmt);

                    log.debug("sdf01.id={} sdf02 created id {}, statement created id {}",
                            sdf01.getId(), sdf02New.getId(), stmt.getId());

                    // The statement is already stored as Pending here; this check only decides
                    // whether it ends as Executed or Rejected.
                    final Optional<EnumMessage> err = validateActiveness(company, account);
                    if (err.isEmpty()) {
                        // An existing A/M/T registry for the same account and company is
                        // recalculated in place; otherwise a new one is built together with its B
                        // and F companions.
                        final Optional<Registry> reg = findReg(stmt);
                        log.debug("sdf01.id={}, stmt.id={}: registry {}", sdf01.getId(), stmt.getId(),
                                reg.map(r -> "found id=" + r.getId()).orElse("not found"));
                        if (reg.isPresent()) {
                            final Registry rgs = reg.get();
                            updateReg(stmt, rgs);
                            registryImdg.update(rgs);
                        } else {
                            final Registry rgs = RegistryBuilder.builder(imdgProvider)
                                    .statement(stmt)
                                    .company(company)
                                    .account(account)
                                    .designation(A)
                                    .loadTcrForCurrency(sdf01.getCurr_code())
                                    .build();
                            // Balances are set on the A registry before cloning, and the copies
                            // zero every amount, so only the A registry carries the check and diff
                            // values.
                            calcBalance(rgs, stmt);
                            final Registry registryB = copyRegB(rgs);
                            final Registry registryF = copyRegF(rgs);
                            registryImdg.insert(registryF);
                            registryImdg.insert(registryB);
                            registryImdg.insert(rgs);
                        }
                        // The same final update applies on both registry paths, moving the
                        // statement from Pending to Executed.
                        stmt.setOperationStatus(Executed.getKey());
                        statementImdg.update(stmt);
                    } else {
                        log.debug("sdf01.id={} activeness checks failed {}", sdf01.getId(), messageResolver.resolve(err.get()));
                        // The rejection stores the error subject's id on the statement, so the
                        // rejection reason stays with the record.
                        stmt.setErrorCodeId(err.get().getSubject().getId());
                        stmt.setOperationStatus(Rejected.getKey());
                        statementImdg.update(stmt);
                    }
                }
            }
        }
        return result;
    }

    private boolean checkDiffBalance(final BigDecimal diffBalance) {
        return safeBD(diffBalance).compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Companion registry in unit B: the clone gets its registry code recomputed from the changed
     * unit, and all five amount fields reset to zero.
     */
    private Registry copyRegB(final Registry rgs) {
        final Registry rgsB = rgs.clone();
        rgsB.setRegistryUnit(RegistryUnit.B.getKey());
        rgsB.setRegistryCode(clearingCode(rgsB));
        rgsB.setBalance(BigDecimal.ZERO);
        rgsB.setDebit(BigDecimal.ZERO);
        rgsB.setCredit(BigDecimal.ZERO);
        rgsB.setDiffBalance(BigDecimal.ZERO);
        rgsB.setCheckBalance(BigDecimal.ZERO);
        return rgsB;
    }

    /**
     * Same as copyRegB but for unit F, with its own recomputed code and zeroed amounts.
     */
    private Registry copyRegF(final Registry rgs) {
        final Registry rgsF = rgs.clone();
        rgsF.setRegistryUnit(RegistryUnit.F.getKey());
        rgsF.setRegistryCode(clearingCode(rgsF));
        rgsF.setBalance(BigDecimal.ZERO);
        rgsF.setDebit(BigDecimal.ZERO);
        rgsF.setCredit(BigDecimal.ZERO);
        rgsF.setDiffBalance(BigDecimal.ZERO);
        rgsF.setCheckBalance(BigDecimal.ZERO);
        return rgsF;
    }

    /**
     * Day, month and two-digit year; java.time resolves "yy" into the years 2000 to 2099.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yy");

    /**
     * Builds an incoming full statement in Pending status addressed to the company. A date not in
     * dd.MM.yy form makes LocalDate.parse throw DateTimeParseException, and a non-numeric
     * remainder makes the BigDecimal constructor throw NumberFormatException. Both abort the rest
     * of the group.
     */
    private Statement createSdf01Statement(final SDf01 sdf01, final Company company, final Account account) {
        final Statement stmt = new Statement();
        stmt.setAddresseeId(company.getId());
        stmt.setSenderId(Prc.getId());
        stmt.setStatementType(StatementType.full.getKey());
        stmt.setAccountId(account.getId());
        stmt.setAccount(account.getAccount());
        stmt.setInOutDirection(InOutDirection.in.getKey());
        stmt.setSettlementDate(LocalDate.parse(sdf01.getDat(), formatter));
        if (sdf01.getRemainder() != null) {
            // A null remainder leaves the amount unset; the balance methods pass it through safeBD
            // before using it.
            stmt.setAmount(new BigDecimal(sdf01.getRemainder()));
        }
        stmt.setOperationStatus(Pending.getKey());
        stmt.setInSDfId(sdf01.getId());
        stmt.setInOutSDfType(type1.getKey());
        // The clearing date is the server's local current date, independent of the settlement date
        // parsed from the record.
        stmt.setClearingDate(LocalDate.now());
        // The security id is the currency matched by code; when no currency matches, it stays
        // unset and the statement is still created.
        final Currency currency = currencyImdg.getFirstObjectByFieldValues(Map.of("currencyCode", sdf01.getCurr_code()));
        if (currency != null) {
            stmt.setSecurityId(currency.getId());
        }
        stmt.setCreated(Instant.now());
        return stmt;
    }

    /**
     * Подготавливает заготовку запроса на создание лицевого счета
     * для записи statement'а с sdf-01.
     *
     * @param sdf01Id id записи файла sdf-01 для связи данного запроса
     * @param account номер лицевого счета
     * @param accountType тип лицевого счета
     * @param companyId id компании, к которой относится счет
     * @return             скелет запроса на создание счета
     */
    private AccountSdfRequestPart createAccountRequestPart(final Long sdf01Id, final String account,
                                                           final String accountType,
                                                           final Long companyId) {
        final AccountSdfRequestPart req = new AccountSdfRequestPart();
        req.setAccount(account);
        req.setCompanyId(companyId);
        req.setAccountType(accountType);
        req.setSdfId(sdf01Id);
        return req;
    }

    /**
     * При возникновении ошибки при попытке обработать запись sdf-01
     * создает запись файла sdf-02 с шифром ошибки.
     *
     * @param sdf01 сформированная запись sdf-01
     * @param error ошибка, зарезолвленная на уровне валидации записи sdf-01
     * @param generationIdForGroup id для файла sdf02, которым помечаются все записи одного поколения sdf-02
     * @return сформированный объект записи sdf-02 с информацией об ошибке
     */
    private SDf02 createErrorSdf02(final SDf01 sdf01, final EnumMessage error, final Long generationIdForGroup) {
        final SDf02 sDf02 = new SDf02();
        sDf02.setCurr_code(sdf01.getCurr_code());
        sDf02.setAccount(sdf01.getAccount());
        sDf02.setRemainder(sdf01.getRemainder());
        sDf02.setDeal(sdf01.getDeal());
        sDf02.setAcc_code(sdf01.getAcc_code());
        sDf02.setDat(sdf01.getDat());
        sDf02.setMarket(sdf01.getMarket());
        sDf02.setAcc_name(sdf01.getAcc_name());
        sDf02.setAcc_type(sdf01.getAcc_type());
        sDf02.setSumengage(sdf01.getSumengage());
        sDf02.setSumunblock(sdf01.getSumunblock());
        sDf02.setFile_type(sdf01.getFile_type());
        sDf02.setInSDfId(sdf01.getId());
        // Only the last three characters of the error subject id go into the result field. For
        // example, id 1042 gives "042", while id 57 stays "57" with no padding.
        String errorId = error.getSubject().getId().toString();
        if (errorId.length() > 3) {
            sDf02.setResult(errorId.substring(errorId.length() - 3));
        } else {
            sDf02.setResult(errorId);
        }
        sDf02.setGenerationId(generationIdForGroup);
        sDf02.setGenerationTime(Instant.now());
        return sDf02;
    }

    /**
     * Mirrors createErrorSdf02 field for field, except that the result is the OK key instead of an
     * error code.
     */
    private SDf02 createSuccessSdf02(final SDf01 sdf01, final Long generationIdForGroup) {
        final SDf02 sDf02 = new SDf02();
        sDf02.setCurr_code(sdf01.getCurr_code());
        sDf02.setAccount(sdf01.getAccount());
        sDf02.setRemainder(sdf01.getRemainder());
        sDf02.setDeal(sdf01.getDeal());
        sDf02.setAcc_code(sdf01.getAcc_code());
        sDf02.setDat(sdf01.getDat());
        sDf02.setMarket(sdf01.getMarket());
        sDf02.setAcc_name(sdf01.getAcc_name());
        sDf02.setAcc_type(sdf01.getAcc_type());
        sDf02.setSumengage(sdf01.getSumengage());
        sDf02.setSumunblock(sdf01.getSumunblock());
        sDf02.setFile_type(sdf01.getFile_type());
        sDf02.setInSDfId(sdf01.getId());
        sDf02.setGenerationId(generationIdForGroup);
        sDf02.setGenerationTime(Instant.now());
        sDf02.setResult(SdfResult.OK.getKey());
        return sDf02;
    }

    /**
     * Проверяет активность компании и лицевого счета.
     *
     * @param company параметры, компании, для которой осуществляется проверка.
     * @param account параметры лицевого счета, для которого осуществляется проверка.
     * @return ошибка активации компании или лицевого счета, если она была, иначе empty
     */
    private Optional<EnumMessage> validateActiveness(final Company company, final Account account) {
        // The company is checked before the account, so when both are inactive only
        // CompanyNotActive is reported.
        if (!Active.equalsByKey(company.getWorkflowStatus())) {
            return Optional.of(new EnumMessage(ClearingError.CompanyNotActive, company.getId()));
        }

        if (!Active.equalsByKey(account.getStatus())) {
            return Optional.of(new EnumMessage(ClearingError.AccountNotActive, account.getId()));
        }

        return Optional.empty();
    }

    /**
     * Рассчитываем данные о сальдо и расхождении.
     *
     * @param rgs только что сформированный новый реестр.
     * @param statement сформированная запись statement'а по sdf-01
     */
    private void calcBalance(final Registry rgs, final Statement statement) {
        // A new registry has no balance yet, so for non-Info accounts the difference is the
        // negated reported amount. For example, an amount of 150 gives a check balance of 150 and
        // a difference of -150; for Info accounts the difference is left as built.
        rgs.setCheckBalance(safeBD(statement.getAmount()));
        if (!Info.equalsByKey(rgs.getAccountType())) {
            rgs.setDiffBalance(safeBD(rgs.getCheckBalance()).negate());
        }
    }

    /**
     * Актуализируем общее сальдо и расхождение в существующем реестре.
     *
     * @param s запись statement'а
     * @param r Реестр
     */
    private void updateReg(final Statement s, final Registry r) {
        // The raw amount is stored, but the subtraction uses its safeBD value. For non-Info
        // accounts the difference is the balance minus the check: a balance of 200 and an amount
        // of 150 give 50.
        r.setCheckBalance(s.getAmount());
        final BigDecimal checkBalance = safeBD(r.getCheckBalance());
        if (!Info.equalsByKey(r.getAccountType())) {
            final BigDecimal balance = safeBD(r.getBalance());
            r.setDiffBalance(balance.subtract(checkBalance));
        }
        r.setUpdated(Instant.now());
    }

    /**
     * Поиск существующего реестра по лицевому счету
     * с параметром A, M, T .
     *
     * @param s запись statement'а
     * @return найденный реестр, если есть, иначе empty
     */
    private Optional<Registry> findReg(final Statement s) {
        // Registry code parameters designation A, instrument type M and unit T, with the third
        // slot left null; the generated SQL matches registry codes against them.
        final RegistryTradingParams p = new RegistryTradingParams(A, M, null, T);
        final String sql = RegistryCodeSqlBuilder.getInstance(p).build();
        final ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        // The code filter alone is not enough, so the account id and the addressee company id must
        // also match for a registry to count as the statement's.
        final ImdgPredicate rgstrPredicate = pb.and(
                pb.sql(sql),
                pb.equals("accountId", s.getAccountId()),
                pb.equals("companyId", s.getAddresseeId())
        );
        log.debug("Reg search query: {}", rgstrPredicate);
        return Optional.ofNullable(registryImdg.getSingleObjectByPredicate(rgstrPredicate));
    }
}
