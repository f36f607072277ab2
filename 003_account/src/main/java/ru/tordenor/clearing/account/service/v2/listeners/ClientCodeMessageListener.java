/*
 * Consumes client code creation requests from Kafka, coming either from the backend or from the
 * gateway, validates them and creates client codes through ClientCodeFacade. afterPropertiesSet
 * waits for the data grid, binds three topics to handlers and only then calls init, so handlers
 * are registered once the grid is available. Gateway batches are validated account by account
 * before anything is created, and the outcome goes back to the gateway on the accounts-to-gateway
 * topic. Backend requests report errors by returning a RequestInfoUpdate instead.
 */
package ru.tordenor.clearing.account.service.v2.listeners;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.account.model.ValidationResult;
import ru.tordenor.clearing.account.service.v2.GatewayRequestCreator;
import ru.tordenor.clearing.account.service.v2.facade.ClientCodeFacade;
import ru.tordenor.clearing.account.service.v2.validators.ClientCodeValidator;
import ru.tordenor.clearing.account.validation.ClientCodeStoreObjects;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccountsGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SendTkrRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.Tkr;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.TradingClearingRegistryType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class ClientCodeMessageListener extends QueueConsumer implements InitializingBean {
  private final Logger log = LoggerFactory.getLogger(getClass());

  private final KafkaSender kafkaSender;
  private final ImdgProvider imdgProvider;
  private final ClientCodeFacade clientCodeFacade;
  private final ClientCodeValidator clientCodeValidator;
  private final GatewayRequestCreator gatewayRequestCreator;
  private final UserRoleVerification userRoleVerification;

  public ClientCodeMessageListener(Consumer<String, Object> kafkaQueue,
                                   Producer<String, Object> kafkaProducer,
                                   KafkaSender kafkaSender,
                                   ImdgProvider imdgProvider,
                                   ClientCodeFacade clientCodeFacade,
                                   ClientCodeValidator clientCodeValidator,
                                   GatewayRequestCreator gatewayRequestCreator, UserRoleVerification userRoleVerification) {
    super(kafkaQueue, kafkaProducer);
    this.kafkaSender = kafkaSender;
    this.imdgProvider = imdgProvider;
    this.clientCodeFacade = clientCodeFacade;
    this.clientCodeValidator = clientCodeValidator;
    this.gatewayRequestCreator = gatewayRequestCreator;
    this.userRoleVerification = userRoleVerification;
  }

  @Override
  public void afterPropertiesSet() {
    imdgProvider.waitAvailable();
    callback(ClientCodeNewRequest.class)
      .setFunction(this::clientCodeNewFromBackend)
      .forDestination("client-code-new", callbacks::put);

    callback(TkrAccountsGatewayRequest.class)
      .setFunction(this::clientCodeNewFromGateway)
      .forDestination("client-code-new-from-gateway", callbacks::put);

    // The update topic is bound to the same handler as the new topic, so an update batch goes
    // through the same validate-then-create path.
    callback(TkrAccountsGatewayRequest.class)
      .setFunction(this::clientCodeNewFromGateway)
      .forDestination("client-code-update-from-gateway", callbacks::put);

    init();
  }

  /**
   * Takes the facade lock before reading the payload. Both paths return null and report their
   * result through the SendTkrRequest published on accounts-to-gateway.
   */
  private RequestInfoUpdate clientCodeNewFromGateway(BaseRequest<TkrAccountsGatewayRequest> tkrRequest) {
    clientCodeFacade.lock();
    TkrAccountsGatewayRequest gatewayRequest = tkrRequest.getRequestPayload();
    SendTkrRequest sendTkrRequest = new SendTkrRequest();
    // Copying the gateway's request id ties the reply to the incoming batch.
    sendTkrRequest.setRequestId(gatewayRequest.getRequestId());

    boolean isAnyoneInvalid = false;
    // Every account is validated before any is created, and each result is kept with its account.
    // Iterating this HashMap later sets the order of tkrs in the reply, which need not match the
    // request order.
    Map<TkrAccount, ValidationResult> accountsAfterValidation = new HashMap<>();
    for (TkrAccount tkrAccount : gatewayRequest.getAccounts()) {
      final ValidationResult validationResult = clientCodeValidator.checkGatewayRequest(tkrAccount);
      if (!validationResult.isValid()) {
        log.debug("Validation failed for tkr.client_code {}", tkrAccount.getClientCode());
        isAnyoneInvalid = true;
      }
      accountsAfterValidation.put(tkrAccount, validationResult);
    }

    // one invalid account rejects the whole request
    if (isAnyoneInvalid) {
      log.debug("Create error request to gateway service");

      // The error reply lists every account of the batch, the valid ones too, each paired with its
      // own validation message. That message may be empty for accounts that passed, and nothing is
      // created.
      List<Tkr> tkrs = accountsAfterValidation.entrySet().stream()
        .map(tkrAccountValidationResultEntry -> gatewayRequestCreator.crateErrorTkrToGateway(
          tkrAccountValidationResultEntry.getKey(),
          tkrAccountValidationResultEntry.getValue().errorMsg())
        )
        .toList();

      sendTkrRequest.setTkrs(tkrs);
      kafkaSender.sendRequestToQueue("accounts-to-gateway", sendTkrRequest);
      return null;
    }

    for (Map.Entry<TkrAccount, ValidationResult> entry : accountsAfterValidation.entrySet()) {
      var clientCodeNewRequest  = new ClientCodeNewRequest();
      TkrAccount tkrAccount = entry.getKey();
      ValidationResult validationResult = entry.getValue();

      log.debug("Creating new clientCode by tkr account: {}", tkrAccount.getClientCode());
      // Company, depo account and currency accounts are taken from the validator that checked this
      // account rather than looked up again here.
      IValidator validator = validationResult.validator();
      Company company = validator.getStored(ClientCodeStoreObjects.COMPANY);
      Optional<Account> depoAccount = validator.getStored(ClientCodeStoreObjects.DEPO_ACCOUNT);
      // A missing depo account becomes a null id, which also removes the depo filter from the
      // registry lookup below.
      Long depoAccountId = depoAccount.map(TordenorObjectBase::getId).orElse(null);
      Map<String, Account> accountByCurrency = validator.getStored(ClientCodeStoreObjects.MAPPED_TO_CURRENCY_ACCOUNTS);

      clientCodeNewRequest.setCompanyId(company.getId());
      clientCodeNewRequest.setCode(tkrAccount.getClientCode());
      clientCodeNewRequest.setDepoAccountId(depoAccountId);
      // The money account is the entry whose key matches the RUB currency key, and all other
      // entries form the foreign currency list. For example, with the RUB-key entry holding
      // account 10 and two other entries holding 11 and 12, moneyAccountId is 10 and
      // currencyAccountList holds 11 and 12 in map order. A RUB entry has to be present, since its
      // id is read right away.
      Account moneyAccount = accountByCurrency.entrySet().stream()
        .filter(currencyCodeAccountEntry -> CurrencyCode.RUB.equalsByKey(currencyCodeAccountEntry.getKey()))
        .map(Map.Entry::getValue)
        .findFirst()
        .orElse(null);
      clientCodeNewRequest.setMoneyAccountId(moneyAccount.getId());
      List<Long> foreignCurrencyList = accountByCurrency.entrySet().stream()
        .filter(currencyCodeAccountEntry -> !CurrencyCode.RUB.equalsByKey(currencyCodeAccountEntry.getKey()))
        .map(currencyCodeAccountEntry -> currencyCodeAccountEntry.getValue().getId())
        .toList();

      clientCodeNewRequest.setCurrencyAccountList(foreignCurrencyList);
      // Creation happens before the lookup, and the reply entry is built from the Client_B
      // registry found afterwards for the same company, money and depo accounts.
      clientCodeFacade.createClientCode(clientCodeNewRequest, validator);
      TradingClearingRegistry tradingClearingRegistry = selectTradingClearingRegistry(company.getId(), moneyAccount.getId(), depoAccountId);
      sendTkrRequest.getTkrs().add(
        gatewayRequestCreator.createTkrGatewayReq(tradingClearingRegistry)
      );
      log.debug("Success created new clientCode by tkr account: {}", tkrAccount.getClientCode());
    }

    // A single reply covers the whole batch and is sent once, after every account has been
    // created.
    kafkaSender.sendRequestToQueue("accounts-to-gateway", sendTkrRequest);
    return null;
  }

  private RequestInfoUpdate clientCodeNewFromBackend(BaseRequest<ClientCodeNewRequest> clientCodeNewRequest) {
    // A non-null result from the role check means the caller is rejected. It is returned as-is
    // before the payload is read or validated.
    final RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(clientCodeNewRequest);
    if (requestInfoUpdate != null) {
      return requestInfoUpdate;
    }
    var request = clientCodeNewRequest.getRequestPayload();

    var validationResult = clientCodeValidator.checkBackendNewRequest(request);
    if (!validationResult.isValid()) {
      return makeErrorResponse(clientCodeNewRequest, validationResult);
    }

    // On success null is returned, so this handler produces no RequestInfoUpdate for a created
    // client code.
    clientCodeFacade.createClientCode(request, validationResult.validator());
    return null;
  }

  private RequestInfoUpdate makeErrorResponse(BaseRequest<ClientCodeNewRequest> clientCodeNewRequest,
                                              ValidationResult validationResult) {
    // The error keeps the incoming request's id and sets a message only when the validation result
    // carries one.
    RequestInfoUpdate requestInfoUpdate = new RequestInfoUpdate();
    requestInfoUpdate.setId(clientCodeNewRequest.getId());
    requestInfoUpdate.setStatus(Status.Error);
    validationResult.errorMsg()
      .ifPresent(requestInfoUpdate::setMessage);
    return requestInfoUpdate;
  }

  /**
   * Builds an equality query on company, money account and the Client_B registry type, adding the
   * depo account only when it is known. With a null depoAccountId any depo value matches. Returns
   * the first match or null, and the map handle is fetched from the provider on each call.
   */
  private TradingClearingRegistry selectTradingClearingRegistry(Long companyId, Long moneyAccountId, Long depoAccountId) {
    Map<String, Comparable<?>> query = new HashMap<>();
    query.put("companyId", companyId);
    query.put("moneyAccountId", moneyAccountId);
    query.put("tradingClearingRegistryType", TradingClearingRegistryType.Client_B.getKey());
    if (depoAccountId != null) {
      query.put("depoAccountId", depoAccountId);
    }

    Imdg<TradingClearingRegistry> tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
    TradingClearingRegistry result = tradingClearingRegistryImdg.getFirstObjectByFieldValues(query);

    log.trace("TradingClearingRegistry by: {}; {} found", query, result == null ? "not" : "");
    return result;
  }
}
