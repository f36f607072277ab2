/*
 * For one trading clearing registry, creates a registry list row for each currency account in the
 * request, inserts every row into the in-memory data grid and then notifies the clearing service
 * about each one. createTradingClearingRegistryList builds and inserts all rows first. Only after
 * that does it call sendNotificationToClearingSvc once per new id, so the Kafka messages go out
 * after the whole loop has finished.
 */
package ru.tordenor.clearing.account.service.v2.facade;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.CreateRegistryRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListNewRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class TradingClearingRegistryListFacade {
  private final Logger log = LoggerFactory.getLogger(getClass());

  private final ImdgProvider imdgProvider;
  private final KafkaSender kafkaSender;

  private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
  private final Imdg<TradingClearingRegistryList> tradingClearingRegistryListImdg;
  private final Imdg<Account> accountImdg;

  public TradingClearingRegistryListFacade(ImdgProvider imdgProvider, KafkaSender kafkaSender) {
    this.imdgProvider = imdgProvider;
    // The three map handles are resolved once at construction and reused for every call.
    tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
    tradingClearingRegistryListImdg = imdgProvider.getImdg("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
    accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
    this.kafkaSender = kafkaSender;
  }

  public static class Stored {
    TradingClearingRegistry tcr;
    Account account;
  }

  // В метод входят: запрос на создание траднг кеерингового листа
  // result - список ИД новых обектов
  public List<Long> createTradingClearingRegistryList(TradingClearingRegistryListNewRequest request, Stored stored) {
    // The registry must exist whenever the account list is non-empty, because its id is read in
    // the loop and its company id is read when notifying. With an empty account list no rows are
    // created, no message is sent and an empty list is returned.
    var tcr = tradingClearingRegistryImdg.getSingleObjectByID(request.getTradingClearingRegistryId());

    // One timestamp is taken for the whole batch, so every row gets identical created and updated
    // values.
    Instant now = Instant.now();
    List<Long> newIds = new ArrayList<>();
    for (var currAccId : request.getCurrencyAccountList()) {
      // Each row takes its id from the list map's sequence. The returned ids follow the order of
      // the request's account list.
      Long id = tradingClearingRegistryListImdg.nextIDSequenceFor();
      var tradingClearingRegistryList = new TradingClearingRegistryList();
      tradingClearingRegistryList.setId(id);
      tradingClearingRegistryList.setCreated(now);
      tradingClearingRegistryList.setUpdated(now);
      tradingClearingRegistryList.setTradingClearingRegistryId(tcr.getId());
      tradingClearingRegistryList.setAccountId(currAccId);

      // The currency is copied from the stored account, so each account id in the request must
      // exist in the account map.
      Account account = accountImdg.getSingleObjectByID(currAccId);
      tradingClearingRegistryList.setCurrency(account.getCurrency());

      // A missing status falls back to the Active key. A given status is stored unchanged.
      if (request.getStatus() == null) {
        tradingClearingRegistryList.setStatus(ServiceStatus.Active.getKey());
        log.trace("TCRList status in request not set. Use default: {}", tradingClearingRegistryList.getStatus());
      } else {
        tradingClearingRegistryList.setStatus(request.getStatus());
      }

      tradingClearingRegistryListImdg.insert(tradingClearingRegistryList);
      newIds.add(id);
    }

    log.info("New TCRList.id={} has created.", newIds);

    // Notifications start only after every insert. If an exception is thrown inside the loop, rows
    // inserted before it stay in the grid and no message is sent for any of them.
    newIds
      .forEach(listId -> sendNotificationToClearingSvc(listId, tcr));

    return newIds;
  }

  /**
   * The first argument is the new list row's id and is sent as tcrListId. It travels on the
   * registry-new topic together with the registry's own id and company id.
   */
  private void sendNotificationToClearingSvc(Long tradingClearingRegistryId, TradingClearingRegistry tcr) {
    var request = new CreateRegistryRequest();
    request.setTcrListId(tradingClearingRegistryId);
    request.setCompanyId(tcr.getCompanyId());
    request.setTradingClearingRegistryId(tcr.getId());

    log.debug("Send message to kafka \"{}\": {}", "registry-new", LogFormatter.toStringWrapper(request));

    kafkaSender.sendRequestToQueue("registry-new", request);
  }
}
