/*
 * Processes one SDf20 securities movement identified by a statement request's group id. It loads
 * and validates the record, derives a signed quantity from the operation code and reads the
 * lookups the validator stored. It then ensures the asset T/F/B registries and a D-designated,
 * I-unit registry exist, and marks that registry OK so the same record is skipped on a rerun.
 * Unless an SDf21 with the same transaction number exists, it posts the quantity to the T registry
 * and records a Statement. AssetTBFProcessing runs on the triple in both branches, and incoming
 * movements produce an asset-operation request on Kafka.
 */
package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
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
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf20;
import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationListRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.AssetTrio;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.OperationCode;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.StatementType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class Sdf20Executor {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * хранилища
     */
    private final Imdg<SDf20> sDf20Imdg;
    private final Imdg<SDf21> sDf21Imdg;
    /**
     * Consulted only to test whether a session with workflowStatus ACTV exists, which decides
     * whether the plan balance is updated.
     */
    private final Imdg<Session> sessionImdg;
    private final Imdg<Registry> rgsImdg;
    /**
     * Receives one Statement per SDf20 whose quantity is posted to the T registry.
     */
    private final Imdg<Statement> stmtImdg;

    /**
     * общее для блоков участие
     */
    private final Function<SDf20, IValidator> validation;
    /**
     * Turns the validator's first error into a log message.
     */
    private final IMessageResolver msgRslv;
    /**
     * The kafkaSenderWithoutRequestInfo bean, used only for the asset-operation queue.
     */
    private final KafkaSender kafka;
    /**
     * Creates missing asset registries and recomputes B/T/F after each posting.
     */
    private final AssetTBFProcessing assetsMng;

    @Autowired
    public Sdf20Executor(ImdgProvider imdgProvider,
                         Function<SDf20, IValidator> validation,
                         IMessageResolver msgRslv,
                         RegistryManager rgsMng,
                         @Qualifier("kafkaSenderWithoutRequestInfo") KafkaSender kafka,
                         AssetTBFProcessing assetsMng
    ) {
        this.sDf20Imdg = imdgProvider.getImdg("Map_SDf20", SDf20.class);
        this.rgsImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.stmtImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
        this.sDf21Imdg = imdgProvider.getImdg("Map_SDf21", SDf21.class);
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);

        this.validation = validation;
        this.msgRslv = msgRslv;
        this.kafka = kafka;
        this.assetsMng = assetsMng;
    }

    public void execute(BaseRequest<StatementRequest> systemRequest) {
        Instant now = Instant.now();
        StatementRequest payload = systemRequest.getRequestPayload();
        log.debug("executing {}.generationId={}", payload.getTable(), payload.getGroupId());
        // Only the first SDf20 whose generationId equals the group id is processed. The id is
        // formatted as a number into the SQL text.
        SDf20 sDf20 = sDf20Imdg.getFirstObjectBySQL("generationId = %d".formatted(payload.getGroupId()));
        if (sDf20 == null) {
            log.error("sDf20 not found for generationId={}", payload.getGroupId());
            return;
        }

        // Validation stops at the first failing rule; on failure nothing is written and no request
        // is sent.
        IValidator validator = validation.apply(sDf20);
        Optional<EnumMessage> err = validator.tillFirstError();
        if (err.isPresent()) {
            log.error("sdf20.id={} error {}", sDf20.getId(), msgRslv.resolve(err.get()));
            return;
        }
        // The quantity string may carry leading zeroes; for example, "0000150" parses to 150.
        BigDecimal quantity = BigDecimalUtil.safeBD(BigDecimalUtil.parseLeadingZeroes(sDf20.getQuantity()));
        final InOutDirection direction;
        // RECFREE is incoming and DELFREE is outgoing, carried as a negative quantity (150 becomes
        // -150). Any other code is treated as incoming with a positive quantity.
        if (OperationCode.RECFREE.equalsByKey(sDf20.getOperationCode())) {
            direction = InOutDirection.in;
        } else if (OperationCode.DELFREE.equalsByKey(sDf20.getOperationCode())) {
            direction = InOutDirection.out;
            quantity = quantity.negate();
        } else {
            direction = InOutDirection.in;
        }

        // These objects were looked up and stored by the validator during tillFirstError. ds_i and
        // assets may be null and are created below; the company, account, security and
        // trading-clearing registry are used as stored.
        Registry ds_i = (Registry) validator.getStored(ValidationStored.Sdf20Dst);
        AssetTrio assets = (AssetTrio) validator.getStored(ValidationStored.Sdf20Ast);
        Company cmp = (Company) validator.getStored(ValidationStored.Sdf20Company);
        Account acc = (Account) validator.getStored(ValidationStored.Sdf20Account);
        Security security = (Security) validator.getStored(ValidationStored.Sdf20Security);
        TradingClearingRegistry tcr = (TradingClearingRegistry) validator.getStored(ValidationStored.Sdf20Tcr);

        if (assets == null) {
            log.debug("assets were not found for sdf20.id={} creating", sDf20.getId());
            // New asset registries are built from the account, security, trading-clearing registry
            // and company, then inserted as three separate entries.
            assets = assetsMng.createSAssets(
                    acc, sDf20.getSecurity(), security.getId(), tcr.getTradingClearingRegistryType(), tcr.getId(), tcr.getCode(), cmp);
            rgsImdg.insert(assets.a__t());
            rgsImdg.insert(assets.a__f());
            rgsImdg.insert(assets.a__b());
        }

        if (ds_i == null) {
            ds_i = assets.a__t().clone();
            RegistryManager.zeroState(ds_i);
            ds_i.setBalance(quantity);
            ds_i.setRegistryDesignation(RegistryDesignation.D.getKey());
            ds_i.setRegistryUnit(RegistryUnit.I.getKey());
            ds_i.setRegistryCode(RegistryUtil.clearingCode(ds_i));
            rgsImdg.insert(ds_i);
            log.debug("created DS*I.id={} for sdf20.id={}", ds_i.getId(), sDf20.getId());
        } else if (RegistryStatus.OK.equalsByKey(ds_i.getRegistryStatus())) {
            log.debug("DS*I.id={} found for sdf20.id={}. skipping sdf20", ds_i.getId(), sDf20.getId());
            return;
        }

        Registry as_t = assets.a__t();

        //TODO что сделать если статус ds_i.status != ok
        ds_i.setComment(sDf20.getTransactionNumber());
        ds_i.setContract(sDf20.getInDocument());
        ds_i.setRegistryStatus(RegistryStatus.OK.getKey());
        ds_i.setUpdated(now);
        rgsImdg.update(ds_i);

        var pb = sDf21Imdg.predicateBuilder();
        // If an SDf21 with the same transaction number exists, the posting is not applied here;
        // only the B/T/F recomputation runs.
        SDf21 sdf21 = sDf21Imdg.getFirstObjectByPredicate(pb.equals("transactionNumber", sDf20.getTransactionNumber()));
        if (sdf21 == null) {
            // The signed quantity goes straight into the balance; for example, a T balance of 100
            // with DELFREE 30 becomes 70.
            as_t.setBalance(BigDecimalUtil.safeBD(as_t.getBalance()).add(quantity));
            boolean sessionIsPresent = sessionImdg.getFirstObjectByFieldValues(
                    Map.of("workflowStatus", SessionStatus.ACTV.getKey())) != null;
            if (sessionIsPresent) {
                BigDecimal planBalance = BigDecimalUtil.safeBD(as_t.getPlanBalance());
                BigDecimal dsiBalance = BigDecimalUtil.safeBD(ds_i.getBalance());
                as_t.setPlanBalance(planBalance.add(dsiBalance));
            }
            // Credit and debit accumulate absolute amounts by direction; in the example above, the
            // debit grows by 30.
            if (direction.equals(InOutDirection.in)) {
                as_t.setCredit(BigDecimalUtil.safeBD(as_t.getCredit()).add(quantity.abs()));
            } else {
                as_t.setDebit(BigDecimalUtil.safeBD(as_t.getDebit()).add(quantity.abs()));
            }

            // checkBalance stores the closing balance reported in the SDf20, independent of the
            // computed balance.
            as_t.setCheckBalance(BigDecimalUtil.parseLeadingZeroes(sDf20.getCloseBalance()));
            as_t.setUpdated(now);

            rgsImdg.update(as_t);
            // Arguments go in B, T, F order with a zero amount, matching the call in the SDf21
            // branch.
            assetsMng.process(assets.a__b(), assets.a__t(), assets.a__f(), BigDecimal.ZERO);
            // The statement gets the signed quantity, from which createStatement derives its
            // direction.
            Statement stmt = createStatement(cmp.getId(), acc, quantity, sDf20.getId(), sDf20.getTransactionNumber(), security.getId());
            stmtImdg.insert(stmt);
            log.debug("sdf20.id={}, processing as_t.id={}, as_f.id={}, as_b.id={}, ds_t.id={}. statement.id={}",
                    sDf20.getId(), assets.a__t().getId(), assets.a__f().getId(), assets.a__b().getId(), ds_i.getId(), stmt.getId());
        } else {
            log.debug("sdf20.id={}, found sdf21.id={} by transactionNumber={}. skipping to gateway request",
                    sDf20.getId(), sdf21.getId(), sDf20.getTransactionNumber());
            assetsMng.process(assets.a__b(), assets.a__t(), assets.a__f(), BigDecimal.ZERO);
        }

        // Only incoming movements are reported, including unrecognised operation codes. The
        // request quantity is re-parsed from the SDf20 text rather than taken from the signed
        // value.
        if (InOutDirection.in.equals(direction)) {
            Collection<AssetOperationRequest> requests = new ArrayList<>();
            AssetOperationRequest req = requestFromStatement(
                    BigDecimalUtil.parseLeadingZeroes(sDf20.getQuantity()),
                    sDf20.getSecurity(), cmp.getTradingCode(), tcr.getCode());
            requests.add(req);
            AssetOperationListRequest assetOperationListRequest = new AssetOperationListRequest();
            assetOperationListRequest.setAssetOperationRequests(requests);
            // A one-element list is sent to the asset-operation queue.
            kafka.sendRequestToQueue("asset-operation", assetOperationListRequest);
        }
    }

    private AssetOperationRequest requestFromStatement(
            BigDecimal quantity,
            String securitySymbol,
            String tradingCode,
            String tcrCode
    ) {
        // entityId is left null and the direction is fixed to in, because only incoming movements
        // reach this builder.
        AssetOperationRequest req = new AssetOperationRequest();
        req.setEntityId(null);
        req.setQuantity(quantity);
        req.setSecuritySymbol(securitySymbol);
        req.setTradingCode(tradingCode);
        req.setCode(tcrCode);
        req.setDirection(InOutDirection.in.getKey());
        return req;
    }


    private Statement createStatement(Long companyId, Account account, BigDecimal quantity, Long sdf20Id, String transactionNumber, Long securityId) {
        Statement stmt = new Statement();
        stmt.setAddresseeId(companyId);
        stmt.setSenderId(Sender.Rdc.getId());
        stmt.setStatementType(StatementType.incr.getKey());
        stmt.setAccountId(account.getId());
        stmt.setAccount(account.getAccount());
        stmt.setSecurityId(securityId);
        // Zero counts as incoming. The sign sets the direction and the amount is stored unsigned;
        // for example, -30 gives out with amount 30.
        if (quantity.compareTo(BigDecimal.ZERO) >= 0) {
            stmt.setInOutDirection(InOutDirection.in.getKey());
        } else {
            stmt.setInOutDirection(InOutDirection.out.getKey());
        }
        stmt.setAmount(quantity.abs());
        stmt.setOperationStatus(OperationStatus.Executed.getKey());
        stmt.setInSDfId(sdf20Id);
        stmt.setInOutSDfType(InOutSDfType.type20.getKey());
        // The clearing date and creation time come from the current clock, not from the SDf20 or
        // the request.
        stmt.setClearingDate(LocalDate.now());
        stmt.setComment(transactionNumber);
        stmt.setCreated(Instant.now());
        return stmt;
    }

}
