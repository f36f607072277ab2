/*
 * Builds AssetOperationRequest messages from a statement, a registry, a payment instruction or raw
 * values. The registry, payment-instruction and six-argument overloads all pass their values to
 * the seven-argument from. That method is the only place that swaps an empty currency for RUB and
 * turns the direction enum into its key. The statement overload fills the request directly: it
 * copies the currency and the statement's direction as given and leaves the session id unset.
 */
package ru.tordenor.clearing.service.integration;

import java.math.BigDecimal;

import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;

public class GatewayRequestCreator {
  public static AssetOperationRequest from(Statement stmt, String tradingCode, String tcrCode, String currency) {
    AssetOperationRequest req = new AssetOperationRequest();
    req.setEntityId(stmt.getId());
    req.setAmount(stmt.getAmount());
    req.setSecuritySymbol(currency);
    req.setTradingCode(tradingCode);
    req.setCode(tcrCode);
    req.setDirection(stmt.getInOutDirection());
    return req;
  }

  /**
   * With no direction given, a registry request is an outgoing operation.
   */
  public static AssetOperationRequest from(Registry rgs) {
    return from(rgs, InOutDirection.out);
  }

  public static AssetOperationRequest from(Registry rgs, InOutDirection dir) {
    // The amount is the registry balance after BigDecimalUtil.safeBD, made non-negative with abs,
    // so a balance of -250 is sent as 250. The session id stays null.
    return from(rgs.getId(), rgs.getSecuritySymbol(),
            null,
            BigDecimalUtil.safeBD(rgs.getBalance()).abs(),
            dir,
            rgs.getTradingCode(),
            rgs.getTradingClearingRegistry()
    );
  }

  public static AssetOperationRequest from(PaymentInstruction pmt, String tradingCode, String tcr)  {
    // The currency and amount come from the payment's credit leg, and the direction is always out.
    return from(pmt.getId(), pmt.getCreditLeg_currencyCode(), null, pmt.getCreditLeg_amount(), InOutDirection.out, tradingCode, tcr);
  }

  public static AssetOperationRequest from(Long entityId, Long sessionId, BigDecimal amount, InOutDirection direction, String tradingCode, String tcrCode) {
    // Passes a null currency, so the request ends up with the RUB default.
    return from(entityId, (String) null, sessionId, amount, direction, tradingCode, tcrCode);
  }


  public static AssetOperationRequest from(Long entityId, String currency, Long sessionId, BigDecimal amount, InOutDirection direction, String tradingCode, String tcrCode) {
    // When TextUtil.isEmpty reports the currency empty, the RUB key is used instead, so the
    // security symbol is set on every request built here.
    if (TextUtil.isEmpty(currency)) {
      currency = CurrencyCode.RUB.getKey();
    }
    AssetOperationRequest req = new AssetOperationRequest();
    req.setSessionId(sessionId);
    req.setEntityId(entityId);
    req.setAmount(amount);
    req.setSecuritySymbol(currency);
    req.setTradingCode(tradingCode);
    req.setCode(tcrCode);
    // The direction must not be null, because its key is read here.
    req.setDirection(direction.getKey());
    return req;
  }

}
