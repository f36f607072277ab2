/*
 * Turns an inbound money-market instrument into a gateway message wrapping a new money-market
 * security request. The instrument type is fixed to RATE, and the initiator id is carried on the
 * outer message as its uuid.
 */
package ru.tordenor.clearing.gatewayapi.service.adapter;

import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr.ExchangeInstrument;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewRequest;
import ru.tordenor.platform.enumeration.InstrumentType;

@Service
public class MoneyMarketSecurityRequestAdapter {
    public MoneyMarketSecurityNewGatewayRequest toMoneyMarketSecurityNewRequest(ExchangeInstrument exchangeInstrument) {
        MoneyMarketSecurityNewGatewayRequest req = new MoneyMarketSecurityNewGatewayRequest();
        var moneyMarketSecurityNewRequest = new MoneyMarketSecurityNewRequest();
        String code = exchangeInstrument.getCode();

        // The symbol is the code cut to at most seven characters, while the full code is kept as
        // the convention. For example, a code of ABCDEFGHIJ gives symbol ABCDEFG, and a code of
        // ABC stays ABC. A null code throws NullPointerException.
        moneyMarketSecurityNewRequest.setSecuritySymbol(code.substring(0, Math.min(7, code.length())));
        moneyMarketSecurityNewRequest.setConvention(code);
        moneyMarketSecurityNewRequest.setNominalCurrency(exchangeInstrument.getSettlementCurrencyLetterCode());
        moneyMarketSecurityNewRequest.setClearingOrganization(exchangeInstrument.getClearingOrganization());
        moneyMarketSecurityNewRequest.setInstrumentType(InstrumentType.RATE.getKey());
        moneyMarketSecurityNewRequest.setShortName(exchangeInstrument.getName());
        moneyMarketSecurityNewRequest.setLotSize(exchangeInstrument.getLot());
        moneyMarketSecurityNewRequest.setTermType(exchangeInstrument.getBankDepositAgreementType());
        moneyMarketSecurityNewRequest.setWorkflowStatus(exchangeInstrument.getWorkflowStatus());
        req.setMoneyMarketSecurityNewRequest(moneyMarketSecurityNewRequest);

        // A missing initiator id leaves the uuid null instead of throwing.
        req.setUuid(exchangeInstrument.getInitiatorId() != null ? exchangeInstrument.getInitiatorId().toString() : null);
        return req;
    }
}
