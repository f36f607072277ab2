/*
 * Turns a batch of SDf01 records into SDf02 replies and Statement flows, under one generation id
 * kept in the Result. Each record is validated. On a first pass, a missing account yields an
 * account-creation request part and no reply; a record whose company is also unknown is skipped.
 * Any other error yields an SDf02 carrying a short error code. A valid record creates or updates
 * the Statement for its account, inserts an "OK!" SDf02 and links it back to the Statement.
 * sendCommand then takes that Result and queues a DF-02 export for the same generation id.
 */
package ru.tordenor.clearing.service.executors;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountBalance;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdfRequestPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.LoggingService;
import ru.tordenor.clearing.service.model.Result;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.StatementType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * обработка СДФ01
 */
@Service
public class SdfLegacyExecutor extends AbstractExecutor<SDf01> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * With yy, two-digit years fall in 2000–2099: "05.03.24" parses to 2024-03-05.
     */
    private static final DateTimeFormatter datFormatter = DateTimeFormatter.ofPattern("dd.MM.yy");

    private final Imdg<Statement> statementImdg;

    private final Function<SDf01, IValidator> sDf01Validator;

    private final LoggingService errorLogger;

    private final Imdg<SDf02> sdf02Imdg;

    /**
     * Kept beyond construction for its id generator, which execute uses once per batch.
     */
    private final ImdgProvider imdgProvider;

    private final IMessageResolver errorResolver;

    private final Imdg<AccountBalance> accountBalanceImdg;

    public SdfLegacyExecutor(
            @Qualifier("sdf01Validator") Function<SDf01, IValidator> sDf01Validator,
            LoggingService errorLogger,
            ImdgProvider imdgProvider,
            IMessageResolver errorResolver
    ) {
        this.statementImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
        this.sdf02Imdg = imdgProvider.getImdg("Map_SDf02", SDf02.class);
        this.accountBalanceImdg = imdgProvider.getImdg("Map_AccountBalance", AccountBalance.class);
        this.sDf01Validator = sDf01Validator;
        this.errorLogger = errorLogger;
        this.imdgProvider = imdgProvider;
        this.errorResolver = errorResolver;
    }

    /**
     * наименование таблицы, передаваемое в запросе на экспорт
     */
    @Override
    public String exportTableName() {
        // Used as nameOfTable in the export request that sendCommand builds.
        return "DF-02";
    }

    @Override
    public boolean isNeedToSendCommand() {
        // Unconditionally true, so the export command in sendCommand is requested for every batch.
        return true;
    }

    @Override
    public void sendCommand(KafkaSender kafkaSender, Result result) {
        // экспортируем в файл созданные выгрузки
        final var exportRequest = new ExportToFileRequest();
        // The child generation id set in execute is the one stamped on every SDf02 of that batch,
        // so the export covers exactly that batch's replies.
        exportRequest.setSdfGroupId(result.getChildGenerationId());
        exportRequest.setNameOfTable(exportTableName());
        kafkaSender.sendRequestToQueue("export-process", exportRequest);
    }

    @Override
    public Result execute(Collection<SDf01> sdf, StatementRequest statementRequest) {
        final var result = new Result();
        // создание одного id для dto-объектов sdf02
        final var generationIdForGroup = imdgProvider.getImdgIdGenerator().nextId();
        result.setChildGenerationId(generationIdForGroup);

        for (SDf01 sdf01 : sdf) {

            IValidator validator = sDf01Validator.apply(sdf01);
            Optional<EnumMessage> error = validator.tillFirstError();

            // Read before the error checks and may be null; only the account-creation branch tests
            // it.
            final var company = (Company) validator.getStored(ValidationStored.Company);

            // если аккаунта нет и еще небыло запроса на его создание
            if (statementRequest.getAccountCreationResults().size() == 0 && ClearingError.AccountNotPresent.equals(error.map(EnumMessage::getSubject).orElse(null))) {
                // This branch runs only when the request holds no account creation results and the
                // first error is AccountNotPresent. Without a company id no creation request can
                // be built, so the record gets neither a request nor an SDf02.
                if (company == null) {
                    log.warn("account {} for sdf01.id={} not found. Can not send request for creation, cause company not found too", sdf01.getAccount(), sdf01.getId());
                    continue;
                }
                // The part carries the sdf01 id, so creation results can be matched to their
                // record. This record gets no SDf02 or Statement now.
                result.getAccountRequests()
                        .add(createAccountRequestPart(sdf01.getId(), sdf01.getAccount(), company.getId()));
                log.info("account {} for sdf01.id={} not found - send request for creation", sdf01.getAccount(), sdf01.getId());
                continue;
            }

            // по какой-то причине нет аккаунта
            if (ClearingError.AccountNotPresent.equals(error.map(EnumMessage::getSubject).orElse(null))) {
                // Reached when creation results are present but the account is still missing;
                // after logging, the record goes on to the error branch and gets an error SDf02.
                log.error("fatal error: resumed processing after generating accounts, but no account found for sdf01.id={}", sdf01.getId());
            }

            // для ошибок - создаем SDF02 ERR
            if (error.isPresent()) {
                // логирование
                errorLogger.logError("sdf01.id={}", error.get(), sdf01.getId());
                // создание SDF02
                final var sdf02 = createErrorSdf02(sdf01, error.get(), generationIdForGroup);
                // сохранение
                sdf02Imdg.insert(sdf02);
                // Skipping here means a record with any error never creates or changes a
                // Statement.
                continue;
            }
            // найден аккаунт или создание уже состоялось

            // для новых аккаунтов
            Statement statement = statementImdg.getFirstObjectByFieldValues(Map.of("account", sdf01.getAccount()));
            // The lookup is by account string and takes the first match. None means a new flow is
            // created; otherwise the existing one is refreshed.
            if (statement == null) {
                // новый аккаунт - создание потока
                statement = createFlow(sdf01, company, (Account) validator.getStored(ValidationStored.Account));
            } else {
                // обновление аккаунта
                updateFlow(statement, sdf01, (Account) validator.getStored(ValidationStored.Account));
            }

            final var sdf02New = createSuccessSdf02(sdf01, generationIdForGroup);
            // The reply is inserted first because the Statement link below takes its getId()
            // value, after which the Statement is saved once more.
            sdf02Imdg.insert(sdf02New);
            
            // устанавливается связь
            statement.setOutSDfId(sdf02New.getId());
            // сохранение Statement с указанием кросс-ссылки
            statementImdg.update(statement);
        }
        
        // возврат результата
        return result;
    }

    private Statement createFlow(SDf01 sdf01, Company company, Account account) {
        Statement statement;
        statement = new Statement();
        statement.setAddresseeId(company.getId());
        statement.setSenderId(Sender.Prc.getId());
        statement.setCreated(Instant.now());
        statement.setClearingDate(LocalDate.now());
        statement.setStatementType(StatementType.full.getKey());
        statement.setAccountId(account.getId());
        statement.setAccount(sdf01.getAccount());
        statement.setInOutDirection(InOutDirection.in.getKey());
        // A dat value not in dd.MM.yy form makes LocalDate.parse throw; nothing in execute catches
        // it, so the rest of the batch is not processed.
        statement.setSettlementDate(LocalDate.parse(sdf01.getDat(), datFormatter));
        statement.setAmount(BigDecimalUtil.parse(sdf01.getRemainder()));
        statement.setOperationStatus(OperationStatus.Pending.getKey());
        statement.setInSDfId(sdf01.getId());
        statement.setInOutSDfType(InOutSDfType.type1.getKey());

        // Inserted here and updated again by execute once outSDfId is set, so a new Statement is
        // written twice.
        statementImdg.insert(statement);
        return statement;
    }
    
    /**
     * Only the listed fields plus updated are refreshed; addressee, sender, clearing date, type,
     * status and inSDfId keep their earlier values. execute saves the Statement again after this
     * update.
     */
    private void updateFlow(Statement statement, SDf01 sdf01, Account account) {
        statement.setUpdated(Instant.now());
        statement.setAccountId(account.getId());
        statement.setAccount(sdf01.getAccount());
        statement.setInOutDirection(InOutDirection.in.getKey());
        statement.setSettlementDate(LocalDate.parse(sdf01.getDat(), datFormatter));
        statement.setAmount(BigDecimalUtil.parse(sdf01.getRemainder()));

        statementImdg.update(statement);
    }

    private AccountSdfRequestPart createAccountRequestPart(Long sdf01Id, String account, Long companyId) {
        final var req = new AccountSdfRequestPart();
        req.setAccount(account);
        req.setCompanyId(companyId);
        // Every creation request from this executor asks for the Clrn account type.
        req.setAccountType(AccountType.Clrn.getKey());
        req.setSdfId(sdf01Id);
        return req;
    }

    /**
     * Copies the same SDf01 fields as createSuccessSdf02; the two differ only in the result value.
     */
    private SDf02 createErrorSdf02(SDf01 sdf01, EnumMessage error, Long generationIdForGroup) {
        SDf02 sDf02;
        // создание SDF02
        sDf02 = new SDf02();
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
        // результат - последние три символа кода ошибки
        final var errorId = error.getSubject().getId().toString();
        // With error id 100123 the result is "123". An id shorter than three characters makes
        // substring throw.
        sDf02.setResult(errorId.substring(errorId.length() - 3));
        // группировка
        sDf02.setGenerationId(generationIdForGroup);
        sDf02.setGenerationTime(Instant.now());
        return sDf02;
    }

    private SDf02 createSuccessSdf02(SDf01 sdf01, Long generationIdForGroup) {
        SDf02 sDf02;// создание SDF02
        sDf02 = new SDf02();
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
        // группировка
        sDf02.setGenerationId(generationIdForGroup);
        sDf02.setGenerationTime(Instant.now());
        // A fixed three-character marker, the same length as the error codes written by
        // createErrorSdf02.
        sDf02.setResult("OK!");
        return sDf02;
    }
}
