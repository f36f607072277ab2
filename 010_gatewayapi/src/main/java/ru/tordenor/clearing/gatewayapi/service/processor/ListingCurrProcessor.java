/*
 * Publishes currency-pair listing instruments to the "currency-pair-securities-gateway-new" queue.
 * The incoming list is first filtered to instruments that have a ticker and are marked as
 * exchange-traded. It is then sorted by a comparator built from ticker and workflow status. Each
 * remaining instrument is converted by the adapter and sent in that sorted order. Conversion and
 * sending failures are caught per instrument, so the rest of the list is still sent.
 */
package ru.tordenor.clearing.gatewayapi.service.processor;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.curr.mkr.CurrListingsRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.curr.mkr.CurrencyInstrument;
import ru.tordenor.clearing.gatewayapi.service.CodeStatusComparator;
import ru.tordenor.clearing.gatewayapi.service.adapter.CurrencyPairSecurityRequestAdapter;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewGatewayRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class ListingCurrProcessor {

  private final Logger log = LoggerFactory.getLogger(getClass());
  private final CurrencyPairSecurityRequestAdapter currencyPairSecurityRequestAdapter;
  private final KafkaSender kafkaSender;

  public ListingCurrProcessor(CurrencyPairSecurityRequestAdapter currencyPairSecurityRequestAdapter,
      KafkaSender kafkaSender) {
    this.currencyPairSecurityRequestAdapter = currencyPairSecurityRequestAdapter;
    this.kafkaSender = kafkaSender;
  }

  public void process(CurrListingsRequest request) {

    List<CurrencyInstrument> currencyInstrumentList = request.getCurrencyInstrumentList();

    CodeStatusComparator<CurrencyInstrument> comparatorByCodeAndWorkflowStatus = CodeStatusComparator.create(
        CurrencyInstrument::getTicker,
        CurrencyInstrument::getWorkflowStatus
    );

    // keep only EXCHANGE instruments with a non-empty ticker
    currencyInstrumentList = currencyInstrumentList.stream()
        .filter(ei -> {
          if (StringUtils.isEmpty(ei.getTicker())) {
            log.warn("CurrencyInstrument {}, ignore 1002: required field 'ticker' was empty", ei.getId());
            return false;
          } else if ("EXCHANGE".equalsIgnoreCase(StringUtils.trim(ei.getExchangeOffexchange()))) {
            return true;
          }
          log.trace("CurrencyInstrument {} with ticker={} ignore: not allow exchange_offexchange={}",
              ei.getId(),
              ei.getTicker(),
              ei.getExchangeOffexchange());
          return false;
        })
        .sorted(comparatorByCodeAndWorkflowStatus)
        .collect(Collectors.toList());

    // Messages go out in the comparator's order, not in input order.
    for (CurrencyInstrument currencyInstrument : currencyInstrumentList) {
      // Declared outside the try so the catch can name the instrument; it stays null if getId
      // itself throws.
      UUID currencyInstrumentId = null;
      try {
        currencyInstrumentId = currencyInstrument.getId();
        log.debug("Process currencyInstrumentId : {}", currencyInstrumentId);

        CurrencyPairSecurityNewGatewayRequest currencySecurityNewRequest =
            currencyPairSecurityRequestAdapter.toCurrencySecurityNewRequest(
                currencyInstrument
            );

        kafkaSender.sendRequestToQueue(
            "currency-pair-securities-gateway-new",
            currencySecurityNewRequest);
      } catch (Throwable e) {
        log.error("currencyInstrumentId={}: {}", currencyInstrumentId, ExceptionUtils.getStackTrace(e));
      }
    }
    log.debug("process CurrListingsRequest done");
  }
}
