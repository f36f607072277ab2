/*
 * Routes incoming queue messages to clearing work. Once Spring has injected the collaborators,
 * afterPropertiesSet registers one handler per destination, which is either a fixed name or a Task
 * topic. Each handler reads its payload as a given request class. After all handlers are
 * registered, afterPropertiesSet calls init() from the QueueConsumer base. Handlers built with
 * setConsumer only trigger work. Handlers built with setFunction return a value to the base; for
 * the clearing-start topic that value is null on success or an error RequestInfoUpdate built by
 * makeErrorResponse. The class keeps no mutable state of its own besides the inherited callbacks.
 */
package ru.tordenor.clearing.service;

import java.time.LocalTime;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.CreateRegistryRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.Sdf04Request;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SessionContinueEvent;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.AssetOperationApprovalRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.payment.PIClearingOutbondActionNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.IdentificationFundsRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeRefundDateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeStatusExtractRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryReturnDepositRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistrySplitDepositActionRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.STradesImportedRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.service.executors.Sdf06Executor;
import ru.tordenor.clearing.service.executors.Sdf10Executor;
import ru.tordenor.clearing.service.payment.PaymentInstructionOutboundService;
import ru.tordenor.clearing.session.stage.CurrencySession;
import ru.tordenor.clearing.session.stage.FinalMkrSession;
import ru.tordenor.clearing.session.stage.IntermediateMkrSession;
import ru.tordenor.clearing.session.stage.PrimaryAuctionB0Session;
import ru.tordenor.clearing.session.stage.PrimaryAuctionBnSession;
import ru.tordenor.clearing.session.stage.PrimaryAuctionT0Session;
import ru.tordenor.clearing.session.stage.ReturnDepositSession;
import ru.tordenor.clearing.session.stage.SecondaryAuctionT0Session;
import ru.tordenor.clearing.session.stage.SessionManager;
import ru.tordenor.clearing.session.stage.SessionTerminator;
import ru.tordenor.clearing.session.stage.TaskType;
import ru.tordenor.clearing.session.stage.UnitedSession;
import ru.tordenor.clearing.session.stage.impl.BalanceRevise;
import ru.tordenor.clearing.statement.StatementServiceV2;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ValidationException;

/**
 * Spring creates a single bean. The Kafka consumer bean qualified as kafkaConsumer and the
 * response producer go to the base class, and every other argument is a service that some handler
 * calls.
 */
@Service
public class EventsReceiver extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final Environment environment;
    private final IMessageResolver errorResolver;
    private final ClearingService clearingService;
    private final RegistryService registryService;
    private final PrimaryAuctionBnSession primaryAuctionBnSession;
    private final PrimaryAuctionT0Session primaryAuctionT0Session;
    private final SecondaryAuctionT0Session secondaryAuctionT0Session;
    private final CurrencySession currencySession;
    private final PrimaryAuctionB0Session primaryAuctionB0Session;
    private final IntermediateMkrSession intermediateMkrSession;
    private final FinalMkrSession finalMkrSession;
    private final UnitedSession unitedSession;
    private final ReturnDepositSession returnDepositSession;
    private final SessionManager sessionManager;
    private final Sdf06Executor sdf06Executor;
    private final Sdf10Executor sdf10Executor;
    private final BalanceRevise balanceRevise;
    private final Sdf05Sender sdf05Sender;
    private final StatementServiceV2 statementService;
    private final SessionTerminator sessionTerminator;
    private final PaymentInstructionOutboundService pmtOutboundService;

    /**
     * Spring matches the parameters by type, so their order differs from the field order without
     * any effect.
     */
    @Autowired
    public EventsReceiver(@Qualifier("kafkaConsumer") Consumer<String, Object> kafkaQueue,
                          Producer<String, Object> kafkaResponseQueue,
                          Environment environment,
                          IMessageResolver errorResolver,
                          ClearingService clearingService,
                          RegistryService registryService,
                          PrimaryAuctionBnSession primaryAuctionBnSession,
                          SecondaryAuctionT0Session secondaryAuctionT0Session,
                          CurrencySession currencySession,
                          PrimaryAuctionB0Session primaryAuctionB0Session,
                          PrimaryAuctionT0Session primaryAuctionT0Session,
                          IntermediateMkrSession intermediateMkrSession,
                          FinalMkrSession finalMkrSession,
                          UnitedSession unitedSession,
                          ReturnDepositSession returnDepositSession,
                          SessionManager sessionManager,
                          Sdf06Executor sdf06Executor, Sdf10Executor sdf10Executor, BalanceRevise balanceRevise, Sdf05Sender sdf05Sender, StatementServiceV2 statementService, SessionTerminator sessionTerminator, PaymentInstructionOutboundService pmtOutboundService) {

        // The consumer and producer must reach QueueConsumer before the fields are set, because
        // Java requires the super call first.
        super(kafkaQueue, kafkaResponseQueue);
        this.environment = environment;
        this.errorResolver = errorResolver;
        this.clearingService = clearingService;
        this.registryService = registryService;
        this.primaryAuctionBnSession = primaryAuctionBnSession;
        this.secondaryAuctionT0Session = secondaryAuctionT0Session;
        this.currencySession = currencySession;
        this.primaryAuctionB0Session = primaryAuctionB0Session;
        this.primaryAuctionT0Session = primaryAuctionT0Session;
        this.intermediateMkrSession = intermediateMkrSession;
        this.finalMkrSession = finalMkrSession;
        this.unitedSession = unitedSession;
        this.returnDepositSession = returnDepositSession;
        this.sessionManager = sessionManager;
        this.sdf06Executor = sdf06Executor;
        this.sdf10Executor = sdf10Executor;
        this.balanceRevise = balanceRevise;
        this.sdf05Sender = sdf05Sender;
        this.statementService = statementService;
        this.sessionTerminator = sessionTerminator;
        this.pmtOutboundService = pmtOutboundService;
    }

    @Override
    public void afterPropertiesSet() {
        // Only the group id is taken from the Sdf04Request payload, and clearingService works from
        // that id.
        callback(Sdf04Request.class).setConsumer(event -> {
            Sdf04Request requestPayload = event.getRequestPayload();
            clearingService.paymentUpdateBySdf04(requestPayload.getGroupId());
        }).forDestination("sdf04-process", callbacks::put);

        // The launcher payload is ignored, and sdfCreate is called with no arguments.
        callback(LauncherCommandRequest.class).setConsumer(event -> clearingService
                        .sdfCreate())
                .forDestination(Task.createOrder.topic(), callbacks::put);

        // The whole CommonIdRequest envelope is passed on, not only its payload.
        callback(CommonIdRequest.class).setConsumer(clearingService::continueClearing)
                .forDestination("continue-clearing", callbacks::put);

        // A ValidationException is turned into an error reply with the request's id, while success
        // returns null. Any other exception is not caught here and propagates to the base.
        callback(LauncherCommandRequest.class).setFunction(r -> {
            try {
                sessionManager.defineAndStartSession(r);
                return null;
            } catch (ValidationException ve) {
                return makeErrorResponse(r, ve);
            }
        }).forDestination(Task.startOfClearing.topic(), callbacks::put);

        // This is a function, so whatever sendOutBoundPayment returns is handed back to the base.
        callback(PIClearingOutbondActionNewRequest.class).setFunction(pmtOutboundService::sendOutBoundPayment)
                .forDestination("clearing-outbound-action", callbacks::put);

        // StatementRequest is also registered for statement-process-sdf06. Each destination has
        // its own handler, so the same request class reaches statementService or sdf06Executor
        // depending on where it arrived.
        callback(StatementRequest.class).setConsumer(statementService::processReq)
                .forDestination("statement-process", callbacks::put);

        // The same event goes to all nine sessions in the order listed. If one of them throws, the
        // sessions after it are not called for that event.
        callback(SessionContinueEvent.class).setConsumer(req -> {
                    primaryAuctionBnSession.continueSession(req);
                    primaryAuctionT0Session.continueSession(req);
                    secondaryAuctionT0Session.continueSession(req);
                    currencySession.continueSession(req);
                    primaryAuctionB0Session.continueSession(req);
                    intermediateMkrSession.continueSession(req);
                    finalMkrSession.continueSession(req);
                    unitedSession.continueSession(req);
                    returnDepositSession.continueSession(req);
                })
                .forDestination("sdf57-process", callbacks::put);

        callback(StatementRequest.class).setConsumer(sdf06Executor::execute)
                .forDestination("statement-process-sdf06", callbacks::put);

        // Both executors see every approval, sdf06Executor first. An exception from it stops the
        // event before it reaches sdf10Executor.
        callback(AssetOperationApprovalRequest.class).setConsumer(req -> {
            sdf06Executor.processGatewayResponse(req);
            sdf10Executor.processGatewayResponse(req);
        }).forDestination("asset-operation-approval", callbacks::put);

        // The import notification carries nothing that is used, because executeSTrade takes no
        // arguments.
        callback(STradesImportedRequest.class).setConsumer( event ->
                clearingService.executeSTrade()
        ).forDestination("s_trades-imported", callbacks::put);

        // Only the payload is passed to updateRegistryIfNeeded, so the envelope's own fields do
        // not reach the registry service.
        callback(CreateRegistryRequest.class)
                .setConsumer(event -> registryService.updateRegistryIfNeeded(event.getRequestPayload()))
                .forDestination("registry-new", callbacks::put);

        // This and the following registry actions are functions, so the value registryService
        // returns for each request becomes the handler's result.
        callback(RegistryReturnDepositRequest.class)
                .setFunction(registryService::returnDeposit)
                .forDestination("registry-return-deposit-action", callbacks::put);

        callback(RegistryChangeStatusExtractRequest.class)
                .setFunction(registryService::changeStatusExtract)
                .forDestination("registry-change-status-extract-action", callbacks::put);

        callback(IdentificationFundsRequest.class)
                .setFunction(registryService::identificationFunds)
                .forDestination("registry-identification-funds", callbacks::put);

        callback(RegistryChangeRefundDateRequest.class)
                .setFunction(registryService::changeRefundDate)
                .forDestination("registry-change-refund-date-action", callbacks::put);

        // The createRegistry_GRYT launcher topic only resets balances, and the command's payload
        // is not read.
        callback(LauncherCommandRequest.class).setConsumer(event -> registryService.resetBalances())
                .forDestination(Task.createRegistry_GRYT.topic(), callbacks::put);

        callback(RegistrySplitDepositActionRequest.class).setFunction(registryService::splitDeposit)
                .forDestination("registry-split-deposit-action", callbacks::put);

        // fromTime stays null unless the task, its payload and the payload's fromTime are all
        // present, so a bare command still submits a StartRevise task.
        callback(LauncherCommandRequest.class).setConsumer(task -> {
                    LocalTime fromTime = null;
                    if (task != null && task.getRequestPayload() != null && task.getRequestPayload().getFromTime() != null) {
                        fromTime = task.getRequestPayload().getFromTime();
                    }
                    balanceRevise.submit(new ru.tordenor.clearing.session.stage.Task<>(TaskType.StartRevise, fromTime));
                })
                .forDestination(Task.getAllBalance.topic(), callbacks::put);

        // The verification command always submits an SDF51 task with no data, whatever the payload
        // holds.
        callback(LauncherCommandRequest.class).setConsumer(task -> {
                    balanceRevise.submit(new ru.tordenor.clearing.session.stage.Task<>(TaskType.SDF51, null));
                })
                .forDestination(Task.getVerification.topic(), callbacks::put);

        callback(LauncherCommandRequest.class).setConsumer(task -> {
                    // The literal code "9" is fixed here and nothing in the command changes it.
                    sdf05Sender.sendSdf05("9");
                })
                .forDestination(Task.sdf05WithCode9Final.topic(), callbacks::put);

        // Registering with Object.class lets kill-session accept a payload of any type, which is
        // passed straight to stopCurrentSession.
        callback(Object.class).setFunction(sessionTerminator::stopCurrentSession)
                .forDestination("kill-session", callbacks::put);

        // force-stop-session is registered only when the active profiles include dev. In any other
        // profile, nothing is registered for that destination.
        if (environment.acceptsProfiles(Profiles.of("dev"))) {
            callback(LauncherCommandRequest.class).setFunction(sessionTerminator::forceStopSession)
                    .forDestination("force-stop-session", callbacks::put);
        }
        // init() comes last so that every handler above is already in callbacks when the base
        // starts using them.
        init();
    }


    /**
     * The enum message carried by the exception is resolved to text, which is logged together with
     * the request and placed in the reply. The reply carries the original request id and
     * Status.Error, so it can be matched to the failed request.
     */
    RequestInfoUpdate makeErrorResponse(BaseRequest<?> r, ValidationException ve) {
        String errorText = errorResolver.resolve(ve.getEnumMsg());
        log.error("Error at {}: {}", r, errorText);
        RequestInfoUpdate errorMsg = new RequestInfoUpdate();
        errorMsg.setId(r.getId());
        errorMsg.setStatus(Status.Error);
        errorMsg.setMessage(errorText);
        return errorMsg;
    }
}
