/*
 * Builds the two-level message for a new currency-pair instrument. An inner security request holds
 * the instrument data, and an outer gateway request adds the trading mode and both currency letter
 * codes and wraps the inner one. A new pair of objects is built per call, and nothing is kept
 * between calls.
 */
package ru.tordenor.clearing.gatewayapi.service.adapter;

import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.curr.mkr.CurrencyInstrument;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewRequest;
import ru.tordenor.platform.enumeration.InstrumentType;

@Service
public class CurrencyPairSecurityRequestAdapter {
    public CurrencyPairSecurityNewGatewayRequest toCurrencySecurityNewRequest(CurrencyInstrument currencyInstrument) {
        CurrencyPairSecurityNewGatewayRequest req = new CurrencyPairSecurityNewGatewayRequest();
        var securityNewRequest = new CurrencyPairSecurityNewRequest();

        // The instrument type is fixed to CRNC, and the ticker fills both the symbol and the short
        // name, so those two always match.
        securityNewRequest.setInstrumentType(InstrumentType.CRNC.getKey());
        securityNewRequest.setSecuritySymbol(currencyInstrument.getTicker());
        securityNewRequest.setShortName(currencyInstrument.getTicker());
        securityNewRequest.setFullName(currencyInstrument.getName());
        securityNewRequest.setBaseUnitSize(currencyInstrument.getNumberOfLotCurrency());
        securityNewRequest.setSettlementType(currencyInstrument.getSettleCode());
        securityNewRequest.setClearingOrganization(currencyInstrument.getClearingOrganization());
        securityNewRequest.setWorkflowStatus(currencyInstrument.getWorkflowStatus());
        securityNewRequest.setMinStep(currencyInstrument.getMinStep());
        securityNewRequest.setPrecision(currencyInstrument.getPrecision());
        securityNewRequest.setLotSize(currencyInstrument.getLotSize());
        req.setTradeMode(currencyInstrument.getTradingMode());
        req.setLotCurrencyLetterCode(currencyInstrument.getLotCurrencyLetterCode());
        req.setMatchedCurrencyLetterCode(currencyInstrument.getMatchedCurrencyLetterCode());
        // Without this the gateway request would carry only trade mode and currency codes, with no
        // instrument data.
        req.setCurrencySecurityNewRequest(securityNewRequest);

        return req;
    }
}
