/*
 * Checks an SDf21 record through three enum rules that return an empty Optional on success or an
 * EnumMessage with a ClearingError. AccountPresent resolves the record's depo code to exactly one
 * Depo account and stores it under Sdf21Account. TransactionNumberProcessed and
 * TransactionNumberForSdf20 run their own queries and read nothing stored. They reject the record
 * when its transaction number already appears in a DS_I registry comment or on an existing SDf20.
 */
package ru.tordenor.clearing.service.validation;

import java.math.BigDecimal;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf20;
import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.OperationCode;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum Sdf21ValidationRule implements IValidationRule<ImdgValidationContext<SDf21>> {

  AccountPresent{
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf21> context) {
      SDf21 sdf21 = context.getValidatedObject();
      if (TextUtil.isEmpty(sdf21.getDepoCodeCl()))
        return of(ClearingError.AccountNotPresent, sdf21.getDepoCodeCl());

      Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
      var account = accountImdg.getCollectionObjectsBySQL("account = '%s' and accountType = '%s'".formatted(quoteLiteral(sdf21.getDepoCodeCl()),AccountType.Depo.getKey()));
      // All matches are collected and exactly one is required: zero matches fail, and so do two
      // accounts with the same code.
      if (account.size() != 1)
        return of(ClearingError.AccountNotPresent, sdf21.getDepoCodeCl());

      // The single account in the collection is the one stored for later use.
      context.storeObject(ValidationStored.Sdf21Account,account.iterator().next());
      return empty();
    }
  },

  TransactionNumberProcessed{
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf21> context) {
      SDf21 sdf21 = context.getValidatedObject();
      Imdg<Registry> rgsImdg = context.obtainMap("Map_Registry", Registry.class);
      ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
      // The registry-code SQL limits the search to DS_I entries, and the transaction number is
      // matched against their comment field.
      var prdct = pb.and(
              pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DS_I).build()),
              pb.equals("comment",sdf21.getTransactionNumber()));

      // DELFREE only counts entries with balance at most zero, and RECFREE only those with balance
      // at least zero. A zero balance matches both; other codes get no balance filter.
      if (OperationCode.DELFREE.equalsByKey(sdf21.getOperationCode()))
        prdct = pb.and(prdct, pb.lessEqual("balance", BigDecimal.ZERO));
      else if (OperationCode.RECFREE.equalsByKey(sdf21.getOperationCode()))
        prdct = pb.and(prdct, pb.greatEqual("balance", BigDecimal.ZERO));

      Registry ds_i = rgsImdg.getFirstObjectByPredicate(prdct);
      // Any matching entry means the transaction was already recorded, so the record is rejected
      // and both ids are logged at debug level.
      if (ds_i != null) {
        log.debug("sdf21.id={} found DS*I.id={}",sdf21.getId(),ds_i.getId());
        return of(ClearingError.SuchRecordAlreadyExists);
      }
      return empty();
    }
  },

  TransactionNumberForSdf20{
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf21> context) {
      SDf21 validatedObject = context.getValidatedObject();
      Imdg<SDf20> sDf20Imdg = context.obtainMap("Map_SDf20", SDf20.class);
      // The first SDf20 with an equal transactionNumber rejects the record, so one transaction
      // number cannot appear on both record types.
      SDf20 sdf20 = sDf20Imdg.getFirstObjectByPredicate(sDf20Imdg.predicateBuilder()
              .equals("transactionNumber",validatedObject.getTransactionNumber()));

      if (sdf20 != null)
        return of(ClearingError.SuchRecordAlreadyExists);

      return empty();
    }
  }
  ;

  private static final Logger log = LoggerFactory.getLogger(Sdf21ValidationRule.class);

  private static String quoteLiteral(String value) {
    return value.replace("'", "''");
  }

  /**
   * Builds the name from the enum prefix and the constant, for example
   * "Sdf21ValidationRule.AccountPresent".
   */
  public String ruleName() {
    return "Sdf21ValidationRule." + name();
  }
}
