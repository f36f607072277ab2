/*
 * Handles batches of SDf06 records that share a generation id. Each record is validated and turned
 * into a Statement, and an SDf07 result record is written for it. Outgoing amounts during trading
 * time go to the gateway over Kafka and are finished in processGatewayResponse. All other records
 * are executed at once. Only one batch may wait for the gateway: the sdf06GroupId and sdf07GroupId
 * fields hold it, execute calls made meanwhile are queued in cachedRequests and replayed after the
 * response, and each finished batch triggers an export of its SDf07 group under the batch's file
 * name.
 */
package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.zennonia.classes.statics.data.sdf.SDf06;
import ru.zennonia.classes.statics.data.sdf.SDf07;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationListRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.AssetOperationApprovalRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SingleAssetResponse;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.integration.GatewayRequestCreator;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.DmiService;
import ru.tordenor.clearing.service.schedule.TradingTimeService;
import ru.tordenor.clearing.service.validation.Sdf06NewValidationRule;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.StatementType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

/**
 * A single Spring bean, so the waiting-batch fields and the request queue below are shared by
 * every caller of execute and processGatewayResponse.
 */
@Service
public class Sdf06Executor {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final Imdg<Statement> statementImdg;
    private final ImdgProvider imdgProvider;
    private final Imdg<Account> accImdg;
    private final Imdg<TradingClearingRegistry> tcrImdg;
    private final Imdg<TradingClearingRegistryList> tcrListImdg;
    private final Imdg<Company> cmpImdg;
    private final Imdg<SDf06> sdf06Imdg;
    private final Imdg<SDf07> sdf07Imdg;
    private final ImdgId idGenerator;
    private final IMessageResolver messageResolver;
    private final Function<SDf06, IValidator> sDf06Validator;

    private final TradingTimeService tradingTimeService;

    private final KafkaSender kafkaSender;

    private final FilenameObtainer filenameObtainer;

    private final DmiService dmiService;

    private final AssetTBFProcessing assets;

    /**
     * SDf07 result codes: 0 for success; 1 for ActiveSessionIsPresent; 2 for missing company,
     * account or registry; 3 for insufficient balance or a gateway rejection; 4 for WrongField or
     * any unmapped error.
     */
    private static final BigDecimal successResult = BigDecimal.ZERO;
    private static final BigDecimal errorResult1 = new BigDecimal("1");
    private static final BigDecimal errorResult2 = new BigDecimal("2");
    private static final BigDecimal errorResult3 = new BigDecimal("3");
    private static final BigDecimal errorResult4 = new BigDecimal("4");

    /**
     * execute requests that arrived while another batch waited for the gateway, kept in arrival
     * order and taken from the front by processGatewayResponse once sdf06GroupId is null again.
     */
    LinkedList<BaseRequest<StatementRequest>> cachedRequests = new LinkedList<>();

    /**
     * Non-null exactly while a batch has gateway requests outstanding; set in execute only when at
     * least one request was sent, and reset by clearContext.
     */
    private Long sdf06GroupId;

    /**
     * SDf07 generation id of the waiting batch, used for rejected records and for the export;
     * execute uses a local variable of the same name and copies it here only when it sends to the
     * gateway.
     */
    private Long sdf07GroupId;

    /**
     * Resolves every IMDG map once by name; the map names must match the ones used by the
     * validators and by processGatewayResponse lookups.
     */
    @Autowired
    public Sdf06Executor(ImdgProvider imdgProvider,
            IMessageResolver messageResolver,
            @Qualifier("sdf06ValidatorNew") Function<SDf06, IValidator> sDf06Validator,
            TradingTimeService tradingTimeService,
            KafkaSender kafkaSender,
            FilenameObtainer filenameObtainer,
            DmiService dmiService, AssetTBFProcessing assets) {
        this.imdgProvider = imdgProvider;
        statementImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
        this.tradingTimeService = tradingTimeService;
        idGenerator = imdgProvider.getImdgIdGenerator();
        this.messageResolver = messageResolver;
        this.sDf06Validator = sDf06Validator;
        this.kafkaSender = kafkaSender;
        accImdg = imdgProvider.getImdg("Map_Account", Account.class);
        tcrImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        tcrListImdg = imdgProvider.getImdg("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
        cmpImdg = imdgProvider.getImdg("Map_Company", Company.class);
        sdf06Imdg = imdgProvider.getImdg("Map_SDf06", SDf06.class);
        sdf07Imdg = imdgProvider.getImdg("Map_SDf07", SDf07.class);
        this.filenameObtainer = filenameObtainer;
        this.dmiService = dmiService;
        this.assets = assets;
    }

    /**
     * Loading the batch, resolving the file name and drawing a new SDf07 id all happen before the
     * busy check, so a queued request repeats these steps when it is replayed.
     */
    public void execute(BaseRequest<StatementRequest> systemRequest) {
        Imdg<SDf06> sdfImdg = imdgProvider.getImdg("Map_SDf06", SDf06.class);
        final var groupId = systemRequest.getRequestPayload().getGroupId();
        final Collection<SDf06> sdfs = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", groupId));
        String fileName = filenameObtainer.getFilename((Collection) sdfs, sdf06Imdg, groupId);
        log.info("start processing SDF06: groupId={} file={}", groupId, fileName);
        final Instant now = Instant.now();
        final Long sdf07GroupId = idGenerator.nextId();
        // Once sdf06GroupId is set, no SDf06 of a new batch is touched until the gateway answer
        // arrives, which keeps the single pair of group fields unambiguous.
        if (sdf06GroupId != null) {
            //пока ждём ответа гейтвея по другой группе, откладываем запрос
            log.warn("currently awaiting gateway response for groupId: {}. adding to cache groupId {}", sdf06GroupId, groupId);
            cachedRequests.add(systemRequest);
            return;
        }
        //создаем список запросов на проведение
        Collection<AssetOperationRequest> requests = new ArrayList<>();
        boolean sdf07WasCreated = false;
        for (final SDf06 sDf06 : sdfs) {
            final IValidator validator = sDf06Validator.apply(sDf06);
            final Optional<EnumMessage> err = validator.tillFirstError();
            // The account is read before the error check because the statements built for some
            // errors also need it.
            Account account = (Account) validator.getStored(ValidationStored.Sdf06Account);
            if (err.isPresent()) {
                log.debug("sdf06.id={} validation error: {}", sDf06.getId(), messageResolver.resolve(err.get()));
                final var errorResult = errorById(err.get());
                Statement stmt = null;
                // Only these three errors leave a Pending statement, with no security id, linked
                // to the error SDf07; all other errors produce the SDf07 alone.
                if (needToCreateStatement(err.get())) {
                    stmt = createStatementBySdf06(sDf06,
                            ((Company) validator.getStored(ValidationStored.Sdf06Company)).getId(),
                            account, null);
                }
                // The SDf07 is inserted before its id is copied into the statement's outSDfId, and
                // the statement is inserted only after that link is set.
                final var errorSdf07 = createSdf07(sDf06, now, errorResult);
                errorSdf07.setGenerationId(sdf07GroupId);
                sdf07Imdg.insert(errorSdf07);
                sdf07WasCreated = true;
                if (stmt != null) {
                    stmt.setOutSDfId(errorSdf07.getId());
                    statementImdg.insert(stmt);
                    log.debug("Statement created: {}", stmt.getId());
                }
            } else {
                final Company company = (Company) validator.getStored(ValidationStored.Sdf06Company);
                final TradingClearingRegistry tcr = (TradingClearingRegistry) validator.getStored(ValidationStored.Sdf06Tcr);
                final Currency currency = (Currency) validator.getStored(Stored.currency);

                // The statement is stored as Pending first, because both processedApproved and the
                // gateway path later update this same stored object.
                Statement stmt = createStatementBySdf06(sDf06, company.getId(), account, currency.getId());
                statementImdg.insert(stmt);
                log.debug("Statement created: {}", stmt.getId());
                // Only outgoing amounts during trading time need gateway approval. Incoming
                // amounts, and any amount outside trading time, are executed here at once with
                // result 0.
                if (InOutDirection.out.getKey().equals(stmt.getInOutDirection())
                        && tradingTimeService.isTradingTime()) {
                    var request = GatewayRequestCreator.from(
                            stmt,
                            company.getTradingCode(),
                            tcr.getCode(),
                            currency.getCurrencyCode());
                    requests.add(request);
                } else {
                    processedApproved(stmt, sDf06, now, sdf07GroupId);
                    // The contract amount call and the money-asset processing run only when
                    // validation stored a registry entry. Asset processing also needs an asset
                    // found for the company and account.
                    if (tcr != null) {
                        //тут передаём по api сумму
                        dmiService.setProcContract(tcr.getId(), sDf06.getPay_val(),
                                BigDecimalUtil.safeBD(sDf06.getSum()), sDf06.getNumber().toString());
                        //тут устанавливаем интересы
                        var asts = assets.searchMoneyByAccAndCompany(company.getId(), account.getId());
                        asts.ifPresent(ast -> assets.process(ast.a__b(), ast.a__t(), ast.a__f(), BigDecimal.ZERO));
                    }
                    // Set for immediate executions too, so a batch that has only successes or
                    // errors still gets exported.
                    sdf07WasCreated = true;
                }

            }
        }


        // If any record went to the gateway, the export waits for the response. Example: a batch
        // with one invalid record, one incoming record and one outgoing record in trading time
        // writes two SDf07 now and the third on approval or rejection. A batch with no records
        // sends nothing.
        if (requests.size() > 0) {
            sdf06GroupId = groupId;
            this.sdf07GroupId = sdf07GroupId;
            AssetOperationListRequest assetOperationListRequest = new AssetOperationListRequest();
            assetOperationListRequest.setAssetOperationRequests(requests);
            kafkaSender.sendRequestToQueue("asset-operation", assetOperationListRequest);
        } else {
            if (sdf07WasCreated) {
                sendToExporter(sdf07GroupId, fileName);
            }
        }


    }

    /**
     * Uses the field sdf07GroupId, which holds the waiting batch's group, so this overload belongs
     * to the gateway-response path.
     */
    private void processedApproved(Statement stmt, SDf06 sDf06, Instant time) {
        processedApproved(stmt, sDf06, time, sdf07GroupId);
    }

    /**
     * Writes a result-0 SDf07 in the given group, then marks the already-stored statement Executed
     * and links it to that SDf07 through update.
     */
    private void processedApproved(Statement stmt, SDf06 sDf06, Instant time, Long sdf07GenerationId) {
        log.trace("statement.id={}, sdf07.id={}, sdf06.id={} executed", stmt.getId(),
                sDf06.getGenerationId(), sDf06.getId());
        final var sdf07 = createSdf07(sDf06, time, successResult);
        sdf07.setGenerationId(sdf07GenerationId);
        sdf07Imdg.insert(sdf07);
        stmt.setOperationStatus(OperationStatus.Executed.getKey());
        stmt.setUpdated(time);
        stmt.setOutSDfId(sdf07.getId());
        statementImdg.update(stmt);
    }

    /**
     * Decides, by the error's subject, whether a failed record still gets a statement.
     */
    private boolean needToCreateStatement(EnumMessage err) {
        return ClearingError.ActiveSessionIsPresent.equals(err.getSubject()) ||
                ClearingError.BalanceInsufficient.equals(err.getSubject()) ||
                ClearingError.TCRegistryNotFound.equals(err.getSubject());
    }

    /**
     * Each check compares a distinct subject, so at most one branch assigns a value, and anything
     * unmatched falls back to 4. Example: BalanceInsufficient gives 3 and TCRegistryNotFound gives
     * 2.
     */
    private BigDecimal errorById(EnumMessage err) {
        BigDecimal result = null;
        if (ClearingError.CompanyNotFoundB.equals(err.getSubject()) ||
                ClearingError.AccountNotFoundB.equals(err.getSubject()) ||
                ClearingError.TCRegistryNotFound.equals(err.getSubject())) {
            result = errorResult2;
        }
        if (ClearingError.BalanceInsufficient.equals(err.getSubject())) {
            result = errorResult3;
        }
        if (ClearingError.WrongField.equals(err.getSubject())) {
            result = errorResult4;
        }
        if (ClearingError.ActiveSessionIsPresent.equals(err.getSubject())) {
            result = errorResult1;
        }
        if (result == null) {
            result = errorResult4;
        }
        log.debug("error subject {} result {}", err.getSubject(), result);
        return result;
    }

    /**
     * Each approval's entity id must be a type-6 statement of the waiting group. Any failed lookup
     * or group mismatch returns at once, which skips the export, clearContext and the replay of
     * queued requests.
     */
    public void processGatewayResponse(BaseRequest<AssetOperationApprovalRequest> req) {
        final var now = Instant.now();
        String fileName = null;
        var requestIsIntendedForSdf06 = false;
        for (SingleAssetResponse gatewayMsg : req.getRequestPayload().getApprovals()) {
            final var statementId = gatewayMsg.getEntityId();
            var pb = statementImdg.predicateBuilder();
            Statement stmt = statementImdg.getFirstObjectByPredicate(
                    pb.and(
                            pb.equals("id", statementId),
                            pb.equals("inOutSDfType", InOutSDfType.type6.getKey())
                    )
            );
            // A missing type-6 statement is taken to mean the response belongs to another
            // executor. Only a found statement marks the message as meant for SDf06.
            if (stmt == null) {
                log.debug("Statement.id {} with type {} not found", statementId, InOutSDfType.type6.getKey());
                return;
            } else {
                requestIsIntendedForSdf06 = true;
            }
            final Long sdf06Id = stmt.getInSDfId();
            final SDf06 sdf06 = sdf06Imdg.getSingleObjectByID(sdf06Id);
            if (sdf06 == null) {
                log.error("Sdf06.id {} not found by statement.id {}", sdf06Id, statementId);
                return;
            }
            // The export file name is taken from the first SDf06 in the response that has a
            // non-empty one; it stays null if none has.
            if (fileName == null && !TextUtil.isEmpty(sdf06.getFileName())) {
                fileName = sdf06.getFileName();
            }
            final var groupId = sdf06.getGenerationId();
            // A response is honoured only for the group recorded by execute; with no batch
            // waiting, sdf06GroupId is null and every message is dropped here.
            if (sdf06GroupId == null || !sdf06GroupId.equals(groupId)) {
                log.error("do not currently waiting for gateway response for statement.id {} sdf06 groupId {}; waiting for {}",
                        statementId, groupId, sdf06Id);
                return;
            }
            final var updatedTime = Instant.now();
            // On approval the registry is looked up again from the SDf06 by validation rules,
            // because the entry stored during execute is not kept. The contract call runs even
            // when none is found, with a null id.
            if (gatewayMsg.isApproved()) {
                processedApproved(stmt, sdf06, updatedTime);
                var tcr = searchTcrOnGatewayResponse(sdf06);
                dmiService.setProcContract(
                        tcr.map(TordenorObjectBase::getId).orElse(null),
                        sdf06.getPay_val(),
                        BigDecimalUtil.safeBD(sdf06.getSum()),
                        sdf06.getNumber().toString()
                );
                if (tcr.isPresent()) {
                    var asts = assets.searchMoneyByAccAndCompany(
                            tcr.get().getCompanyId(),
                            tcr.get().getMoneyAccountId()
                    );
                    asts.ifPresent(a -> assets.process(a.a__b(), a.a__t(), a.a__f(), BigDecimal.ZERO));
                }
            } else {
                // A rejected statement gets a result-3 SDf07 in the waiting SDf07 group and is
                // marked Rejected. The SDf07 uses the time taken at method start, while the
                // statement's updated time is taken per approval.
                log.trace("statement.id={}, sdf07.id={}, sdf06.id={} rejected (by gateway answer)", statementId,
                        sdf06.getGenerationId(), sdf06.getId());
                final var sdf07 = createSdf07(sdf06, now, errorResult3);
                sdf07.setGenerationId(sdf07GroupId);
                sdf07Imdg.insert(sdf07);
                stmt.setOperationStatus(OperationStatus.Rejected.getKey());
                stmt.setUpdated(updatedTime);
                stmt.setOutSDfId(sdf07.getId());
                statementImdg.update(stmt);
            }
        }
        // The context is cleared after this one message, so any later response for the same group
        // fails the group check and is ignored.
        if (requestIsIntendedForSdf06) {
            sendToExporter(sdf07GroupId, fileName);
            log.debug("All gateway responses received for SDF06 groupId {}. SDF07 groupId {}", sdf06GroupId, sdf07GroupId);
            clearContext();
        } else {
            log.debug("gateway response was not for SDF06 executor");
        }
        // Queued requests are replayed in order until one of them sends requests to the gateway
        // or the queue is empty.
        while (cachedRequests.size() > 0 && sdf06GroupId == null) {
            // A replayed execute either finishes and exports at once, leaving sdf06GroupId null so
            // the loop goes on, or sends to the gateway and sets it, which stops the loop with the
            // rest still queued.
            BaseRequest<StatementRequest> statementRequest = cachedRequests.removeFirst();
            execute(statementRequest);
        }
    }

    /**
     * Clearing both ids lets the next execute call start a batch instead of being queued.
     */
    private void clearContext() {
        this.sdf06GroupId = null;
        this.sdf07GroupId = null;
    }

    /**
     * Asks the export process to write the SDf07 group as table "DF-07". In processGatewayResponse
     * the file name can be null.
     */
    private void sendToExporter(Long generationId, String fileName) {
        ExportToFileRequest exportRequest = new ExportToFileRequest();
        exportRequest.setSdfGroupId(generationId);
        exportRequest.setNameOfTable("DF-07");
        exportRequest.setFileName(fileName);
        kafkaSender.sendRequestToQueue("export-process", exportRequest);
    }

    /**
     * Copies the SDf06 business fields and sets the result code. The generation id is left unset,
     * so every caller sets it before inserting.
     */
    private SDf07 createSdf07(SDf06 sdf06, Instant time, BigDecimal result) {
        final SDf07 sDf07 = new SDf07();
        sDf07.setInSDfId(sdf06.getId());
        sDf07.setGenerationTime(time);
        sDf07.setAccount(sdf06.getAccount());
        sDf07.setSum(sdf06.getSum());
        sDf07.setMarket(sdf06.getMarket());
        sDf07.setType(sdf06.getType());
        sDf07.setDeal(sdf06.getDeal());
        sDf07.setClientN(sdf06.getClientN());
        sDf07.setInn(sdf06.getInn());
        sDf07.setBic(sdf06.getBic());
        sDf07.setNumber(sdf06.getNumber());
        sDf07.setSpec(sdf06.getSpec());
        sDf07.setResult(result);
        sDf07.setDoc_Date(sdf06.getDoc_Date());
        sDf07.setDoc_Num(sdf06.getDoc_Num());
        sDf07.setPay_val(sdf06.getPay_val());
        return sDf07;
    }

    /**
     * Direction comes from the sign of the sum and the amount is stored as its absolute value. For
     * example, -150.00 becomes out with 150.00, and 0 becomes in with 0. The account and the SDf06
     * number must not be null, because both are dereferenced.
     */
    private Statement createStatementBySdf06(SDf06 sdf06, Long companyId, Account account, Long securityId) {
        final Statement stmt = new Statement();
        stmt.setContract(sdf06.getNumber().toString());
        stmt.setAddresseeId(companyId);
        stmt.setSenderId(Sender.Prc.getId());
        stmt.setStatementType(StatementType.incr.getKey());
        stmt.setComment(sdf06.getSpec());
        stmt.setAccountId(account.getId());
        stmt.setAccount(account.getAccount());
        final BigDecimal amount = BigDecimalUtil.safeBD(sdf06.getSum());
        if (amount.compareTo(BigDecimal.ZERO) >= 0) {
            stmt.setInOutDirection(InOutDirection.in.getKey());
        } else {
            stmt.setInOutDirection(InOutDirection.out.getKey());
        }
        stmt.setAmount(amount.abs());
        stmt.setOperationStatus(OperationStatus.Pending.getKey());
        stmt.setInSDfId(sdf06.getId());
        stmt.setInOutSDfType(InOutSDfType.type6.getKey());
        stmt.setClearingDate(LocalDate.now());
        stmt.setCreated(Instant.now());
        stmt.setSecurityId(securityId);
        return stmt;
    }

    /**
     * Builds a fresh validation context over the account, registry, registry-list and company maps
     * and runs only the account and registry rules. It returns the stored registry when both pass,
     * and empty when either fails.
     */
    private Optional<TradingClearingRegistry> searchTcrOnGatewayResponse(SDf06 sdf06) {
        final ImdgValidationContext<SDf06> ctx = new ImdgValidationContext<>();
        ctx.addImdg("Map_Account", accImdg);
        ctx.addImdg("Map_TradingClearingRegistry", tcrImdg);
        ctx.addImdg("Map_TradingClearingRegistryList", tcrListImdg);
        ctx.addImdg("Map_Company", cmpImdg);
        ctx.setValidatedObject(sdf06);
        ValidatorImpl<ImdgValidationContext<SDf06>> validator = new ValidatorImpl<>(ctx, new IValidationRule[]{
                Sdf06NewValidationRule.AccountPresent,
                Sdf06NewValidationRule.TcrPresent,
        });
        Optional<EnumMessage> err = validator.tillFirstError();
        if (err.isEmpty()) {
            return Optional.ofNullable((TradingClearingRegistry) validator.getStored(ValidationStored.Sdf06Tcr));
        }
        return Optional.empty();
    }
}
