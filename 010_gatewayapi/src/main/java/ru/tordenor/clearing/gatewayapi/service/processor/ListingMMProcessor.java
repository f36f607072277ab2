/*
 * Publishes money-market instruments to the "money-gateway-market-security" queue. Instruments
 * with a null code are dropped and the rest are sorted by a comparator built from code and
 * workflow status. Each instrument whose code is at least six characters long is then converted by
 * the adapter and sent. Failures are caught and logged per instrument, so the loop continues.
 */
package ru.tordenor.clearing.gatewayapi.service.processor;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr.ExchangeInstrument;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr.MMListingsRequest;
import ru.tordenor.clearing.gatewayapi.service.CodeStatusComparator;
import ru.tordenor.clearing.gatewayapi.service.adapter.MoneyMarketSecurityRequestAdapter;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewGatewayRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service
public class ListingMMProcessor {

  private final Logger log = LoggerFactory.getLogger(getClass());
  private final MoneyMarketSecurityRequestAdapter moneyMarketSecurityRequestAdapter;
  private final KafkaSender kafkaSender;

  public ListingMMProcessor(MoneyMarketSecurityRequestAdapter moneyMarketSecurityRequestAdapter,
      KafkaSender kafkaSender) {
    this.moneyMarketSecurityRequestAdapter = moneyMarketSecurityRequestAdapter;
    this.kafkaSender = kafkaSender;
  }

  public void process(MMListingsRequest request) {

    List<ExchangeInstrument> exchangeInstrumentList = request.getExchangeInstrumentList();

    CodeStatusComparator<ExchangeInstrument> comparatorByCodeAndWorkflowStatus = CodeStatusComparator.create(
        ExchangeInstrument::getCode,
        ExchangeInstrument::getWorkflowStatus
    );

    exchangeInstrumentList = exchangeInstrumentList.stream()
        .filter(ei -> {
          // Only null is filtered here, logged at debug level. An empty code passes this step and
          // is rejected later in the loop.
          if(ei.getCode() == null) {
            log.debug("ExchangeInstrument {}, ignore 1002: required field 'code' was empty", ei.getId());
          }
          return ei.getCode() != null;
        })
        .sorted(comparatorByCodeAndWorkflowStatus)
        .collect(Collectors.toList());

    for (ExchangeInstrument exchangeInstrument : exchangeInstrumentList) {

      try {
        UUID exchangeInstrumentId;
        exchangeInstrumentId = exchangeInstrument.getId();
        log.debug("Process exchangeInstrumentId : {}", exchangeInstrumentId);

        // "ABC123" (6 characters) is sent, while "ABC12" (5) or "" is skipped with a warning.
        if (!StringUtils.isEmpty(exchangeInstrument.getCode()) && exchangeInstrument.getCode().length() >= 6) {
          MoneyMarketSecurityNewGatewayRequest moneyMarketSecurityNewRequest =
              moneyMarketSecurityRequestAdapter.toMoneyMarketSecurityNewRequest(
                  exchangeInstrument
              );

          kafkaSender.sendRequestToQueue(
              "money-gateway-market-security",
              moneyMarketSecurityNewRequest);
        } else {
          log.warn("Incorrect code : {}, skip record", exchangeInstrument.getCode());
        }
      } catch (Throwable e) {
        log.error("{}", ExceptionUtils.getStackTrace(e));
      }
    }
    log.debug("process MMListingsRequest done");
  }
}
