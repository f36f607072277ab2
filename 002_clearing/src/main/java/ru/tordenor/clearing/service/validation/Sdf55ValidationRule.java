/*
 * Checks a StatementRequest by following a chain of records through IMDG maps, each rule storing
 * its result in the context for the next one. The chain runs from groupId to the SDf55 with that
 * generationId, then to the SDf54 with the same docnm_ref, then to the PaymentInstruction whose id
 * is that SDf54's generationId. It then takes the TradingClearingRegistry entry for the
 * instruction's credit-leg account and sender, and finally the money asset trio. Each later rule
 * reads the stored object and uses it directly, so it needs every earlier rule to have passed on
 * the same context.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf54;
import ru.zennonia.classes.statics.data.sdf.SDf55;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum Sdf55ValidationRule implements IValidationRule<ImdgValidationContext<StatementRequest>> {

  Fields {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<StatementRequest> context) {
      StatementRequest validatedObject = context.getValidatedObject();
      // A null groupId fails here, before GenerationIdFound formats it into a query with %d.
      if (validatedObject.getGroupId() == null)
        return of(ClearingError.WrongField,"groupId");

      return empty();
    }
  },

  GenerationIdFound {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<StatementRequest> context) {
      StatementRequest validatedObject = context.getValidatedObject();
      Long groupId = validatedObject.getGroupId();

      Imdg<SDf55> sDf55Imdg = context.obtainMap("Map_sDf55", SDf55.class);
      // groupId is matched against the SDf55 generationId field; the error text labels the value
      // as SDf55.id.
      SDf55 sDf55 = sDf55Imdg.getFirstObjectBySQL("generationId = %d".formatted(groupId));
      if (sDf55 == null)
        return of(ClearingError.RecordNotFound,"SDf55.id=%d".formatted(groupId));

      context.storeObject(ValidationStored.Sdf55ByGroupId,sDf55);
      return empty();
    }
  },

  Sdf54Present {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<StatementRequest> context) {
      SDf55 sDf55 = (SDf55) context.getStoredObject(ValidationStored.Sdf55ByGroupId);

      Imdg<SDf54> sDf54Imdg = context.obtainMap("Map_sDf54", SDf54.class);
      // String.valueOf turns docnm_ref into text and single quotes are doubled, so a value like
      // 12'A is searched as '12''A'.
      SDf54 sDf54 = sDf54Imdg.getFirstObjectBySQL("docnm_ref = '%s'".formatted(String.valueOf(sDf55.getDocnm_ref()).replace("'", "''")));
      if (sDf54 == null)
        return of(ClearingError.RecordNotFound,"SDf54.docnm_ref=%s".formatted(sDf55.getDocnm_ref()));

      context.storeObject(ValidationStored.Sdf55Sdf54ByDocnmRef,sDf54);
      return empty();
    }
  },

  PaymentInstructionPresent {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<StatementRequest> context) {
      SDf54 sDf54 = (SDf54) context.getStoredObject(ValidationStored.Sdf55Sdf54ByDocnmRef);

      Imdg<PaymentInstruction> pmtImdg = context.obtainMap("Map_PaymentInstruction", PaymentInstruction.class);
      // The payment instruction is loaded by id, using the SDf54's generationId as that id.
      PaymentInstruction paymentInstruction = pmtImdg.getSingleObjectByID(sDf54.getGenerationId());
      if (paymentInstruction == null)
        return of(ClearingError.RecordNotFound,"PaymentInstruction.id=%d".formatted(sDf54.getGenerationId()));

      context.storeObject(ValidationStored.Sdf55PaymentInstruction,paymentInstruction);
      return empty();
    }
  },

  TcrPresent {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<StatementRequest> context) {
      Imdg<TradingClearingRegistry> tcrImdg = context.obtainMap("Map_TradingClearingRegistry", TradingClearingRegistry.class);
      PaymentInstruction pmt = (PaymentInstruction) context.getStoredObject(ValidationStored.Sdf55PaymentInstruction);

      Long accCredId = pmt.getCreditLeg_accountId();
      Long addresseeId = pmt.getSenderId();
      // Both the credit-leg account id and the sender id are required; the sender id is used as
      // the company id in the query.
      if (accCredId == null || addresseeId == null)
        return of(ClearingError.RecordNotFound,"TCR - no PI(id=%d)#CreditLeg_accountId/SenderId".formatted(pmt.getId()));

      // The account id goes in quoted and the company id unquoted. For example, 15 and 7 give
      // "moneyAccountId = '15' and companyId = 7".
      var tcr = tcrImdg.getFirstObjectBySQL("moneyAccountId = '%d' and companyId = %d".formatted(accCredId, addresseeId));
      if (tcr == null)
        return of(ClearingError.RecordNotFound,"TCR moneyAccountId = '%d' and companyId = %d".formatted(accCredId, addresseeId));

      context.storeObject(ValidationStored.Sdf55Tcr,tcr);
      return empty();
    }
  },

  AssetsPresent {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<StatementRequest> context) {
      Imdg<Registry> rgsImdg = context.obtainMap("Map_Registry", Registry.class);
      Imdg<Account> accImdg = context.obtainMap("Map_Account", Account.class);

      PaymentInstruction pmt = (PaymentInstruction) context.getStoredObject(ValidationStored.Sdf55PaymentInstruction);

      Long accCredId = pmt.getCreditLeg_accountId();
      Long addresseeId = pmt.getSenderId();

      var assets = new AssetTBFProcessing(rgsImdg,accImdg);
      // The search takes the company (sender) id first and the account id second, the reverse of
      // the TCR query; an empty result fails with the AM*F/AM*B/AM*T label.
      var assetTrio = assets.searchMoneyByAccAndCompany(addresseeId,accCredId);

      if (assetTrio.isEmpty())
        return of(ClearingError.RecordNotFound,"AM*F/AM*B/AM*T");

      // The trio found is stored under Sdf55Assets.
      context.storeObject(ValidationStored.Sdf55Assets,assetTrio.get());
      return empty();
    }
  },

  ;

  private static final Logger log = LoggerFactory.getLogger(Sdf55ValidationRule.class);

  /**
   * Builds the name from the enum prefix and the constant, for example
   * "Sdf55ValidationRule.TcrPresent".
   */
  public String ruleName() {
    return "Sdf55ValidationRule." + name();
  }

}
