/*
 * Checks an SDf20 record held in an ImdgValidationContext through a chain of enum rules. Each rule
 * returns an empty Optional on success, or an EnumMessage that pairs a ClearingError with a
 * detail. The rules look up related data in named IMDG maps and save what they find in the context
 * under ValidationStored keys. AccountPresent saves the depo account that CompanyPresent,
 * TCRPresent, DS_TPresent and AssetsPresent read back. Those rules therefore need AccountPresent
 * to have passed earlier on the same context. Otherwise they report their own not-found error and
 * run no query.
 */
package ru.tordenor.clearing.service.validation;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf20;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.service.AssetTrio;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.NoRef;
import ru.tordenor.platform.enumeration.OperationCode;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Each constant overrides validate and builds its result with of(...) and empty(), which are not
 * declared here and so come through IValidationRule.
 */
public enum Sdf20ValidationRule implements IValidationRule<ImdgValidationContext<SDf20>> {
  Fields {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf20> context) {
      var validatedObject = context.getValidatedObject();

      // An empty quantity is rejected before it is parsed, so only non-empty text reaches the
      // parser.
      if (TextUtil.isEmpty(validatedObject.getQuantity()))
        return of(ClearingError.WrongField,"quantity");

      var qty = BigDecimalUtil.parseLeadingZeroes(validatedObject.getQuantity());
      // Only a negative value fails, because the test is strictly below zero: a quantity of 0
      // passes and -5 fails on "quantity".
      if (BigDecimalUtil.safeBD(qty).compareTo(BigDecimal.ZERO) < 0)
        return of(ClearingError.WrongField,"quantity");

      // The operation code must match the key of a known OperationCode; an unknown key gives null
      // and fails on "operationCode".
      OperationCode opCde = IEnumKey.getEnumByKey(OperationCode.class,validatedObject.getOperationCode());
      if (opCde == null)
        return of(ClearingError.WrongField,"operationCode");

      return empty();
    }
  },

  AccountPresent {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf20> context) {
      SDf20 sdf20 = context.getValidatedObject();
      String depoCodeCl = sdf20.getDepoCodeCl();
      // A missing depo code fails before any map is queried, and the empty value is passed on as
      // the error detail.
      if (TextUtil.isEmpty(depoCodeCl))
        return of(ClearingError.AccountNotFoundB,depoCodeCl);

      Imdg<Account> accImdg = context.obtainMap("Map_Account", Account.class);
      // quoteLiteral doubles single quotes, so a code such as A'B becomes A''B and stays one SQL
      // string literal. Only accounts of Depo type match, and the first match is taken.
      Account acc = accImdg.getFirstObjectBySQL("account = '%s' and accountType = '%s'".formatted(quoteLiteral(depoCodeCl),AccountType.Depo.getKey()));
      if (acc == null)
        return of(ClearingError.AccountNotFoundB,depoCodeCl);

      ServiceStatus status = IEnumKey.getEnumByKey(ServiceStatus.class,acc.getStatus());
      // Only the Active, Reopened and Appl statuses pass. A status key that maps to no
      // ServiceStatus gives null and also fails.
      if (!(ServiceStatus.Active.equals(status) ||
              ServiceStatus.Reopened.equals(status) ||
              ServiceStatus.Appl.equals(status))
      )
        return of(ClearingError.AccountNotActive,acc.getId());

      // Later rules read the account from here; a failed or skipped AccountPresent leaves this key
      // empty.
      context.storeObject(ValidationStored.Sdf20Account,acc);
      return empty();
    }
  },

  CompanyPresent {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf20> context) {
      Account acc = (Account) context.getStoredObject(ValidationStored.Sdf20Account);
      // The placeholder detail shows that the company search could not start because no account
      // was stored.
      if (acc == null)
        return of(ClearingError.CompanyNotFoundB,"<no account to search by>");
      if (acc.getCompanyId() == null)
        return of(ClearingError.CompanyNotFoundB,"<account.id=" + acc.getId() + " companyId is empty>");

      Imdg<Company> cmpImdg = context.obtainMap("Map_Company", Company.class);
      Company company = cmpImdg.getSingleObjectByID(acc.getCompanyId());

      if (company == null)
        return of(ClearingError.CompanyNotFoundB,acc.getCompanyId());

      // The company's workflow status is compared by key with Active; any other value rejects the
      // company even though it exists.
      if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()))
        return of(ClearingError.CompanyNotActive,company.getId());

      context.storeObject(ValidationStored.Sdf20Company,company);
      return empty();
    }
  },

  SecurityPresent {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf20> context) {
      SDf20 sDf20 = context.getValidatedObject();
      var security = sDf20.getSecurity();

      if (TextUtil.isEmpty(security))
        return of(ClearingError.SecurityNotFound,security);

      // The selector is given the fixed-income, money-market, equity and currency-pair security
      // maps, so one symbol is resolved across all four.
      SecuritySelector<Security> slctr = new SecuritySelector<>(
              context.obtainMap("Map_FixedIncomeSecurity", Security.class),
              context.obtainMap("Map_MoneyMarketSecurity", Security.class),
              context.obtainMap("Map_EquitySecurity", Security.class),
              context.obtainMap("Map_CurrencyPairSecurity", Security.class));

      var securityFound = slctr.selectSecurityBySymbol(security);
      if (securityFound == null)
        return of(ClearingError.SecurityNotFound,security);

      context.storeObject(ValidationStored.Sdf20Security,securityFound);
      return empty();
    }
  },

  TCRPresent {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf20> context) {
      Account acc = (Account) context.getStoredObject(ValidationStored.Sdf20Account);
      if (acc == null)
        return of(ClearingError.TCRegistryNotFound,"<no account to search by>");

      Imdg<TradingClearingRegistry> tcrImdg = context.obtainMap("Map_TradingClearingRegistry", TradingClearingRegistry.class);
      // The first registry entry whose depoAccountId equals the stored account's id is taken.
      var tcr = tcrImdg.getFirstObjectByFieldValues(Map.of("depoAccountId",acc.getId()));
      if (tcr == null)
        return of(ClearingError.TCRegistryNotFound,"<depoAccountId = " + acc.getId() + ">");

      context.storeObject(ValidationStored.Sdf20Tcr,tcr);
      return empty();
    }
  },

  DS_TPresent {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf20> context) {
      SDf20 sDf20 = context.getValidatedObject();
      var transactionNumber = sDf20.getTransactionNumber();
      var security = sDf20.getSecurity();
      Account acc = (Account) context.getStoredObject(ValidationStored.Sdf20Account);

      if (TextUtil.isEmpty(transactionNumber) || TextUtil.isEmpty(security) || acc == null)
        return of(ClearingError.RecordNotFound,"DS*I");

      //Для сделки вне системы запись DS*I не ищется
      if (NoRef.NONREF.equalsByKey(sDf20.getInDocument()))
        return empty();

      Imdg<Registry> rgsImdg = context.obtainMap("Map_Registry", Registry.class);
      ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();

      // The query combines the registry-code SQL for DS_I with equality on account id, security
      // symbol, and contract equal to the record's inDocument.
      var dstPrdct = pb.and(
              pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DS_I).build()),
              pb.equals("accountId", acc.getId()),
              pb.equals("securitySymbol", security),
              pb.equals("contract", sDf20.getInDocument()));

      Registry ds_t = rgsImdg.getFirstObjectByPredicate(dstPrdct);
      if (ds_t != null) {
        context.storeObject(ValidationStored.Sdf20Dst,ds_t);
      }
      return empty();
    }
  },

  AssetsPresent {
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<SDf20> context) {
      SDf20 sDf20 = context.getValidatedObject();
      String inDocument = sDf20.getInDocument();

      var security = sDf20.getSecurity();
      Account acc = (Account) context.getStoredObject(ValidationStored.Sdf20Account);

      // inDocument, security and a stored account are all required; if any is missing the rule
      // reports all three asset labels as not found.
      if (TextUtil.isEmpty(inDocument) || TextUtil.isEmpty(security) || acc == null)
        return of(ClearingError.RecordNotFound,"AS*T/AS*F/AS*B");

      Imdg<Registry> rgsImdg = context.obtainMap("Map_Registry", Registry.class);
      RegistryManager rgsMng = new RegistryManager(rgsImdg);

      // Each of the three asset record types is looked up separately by account id and security
      // symbol.
      Optional<Registry> as_t = rgsMng.searchByAccSec(acc.getId(),security,RegistryTradingParams.AS_T);
      Optional<Registry> as_f = rgsMng.searchByAccSec(acc.getId(),security,RegistryTradingParams.AS_F);
      Optional<Registry> as_b = rgsMng.searchByAccSec(acc.getId(),security,RegistryTradingParams.AS_B);

      // All three found saves an AssetTrio built in F, B, T order. Only some found, for example T
      // and F but not B, fails. None found passes with nothing stored.
      if (as_t.isPresent() && as_f.isPresent() && as_b.isPresent()) {
        context.storeObject(ValidationStored.Sdf20Ast, new AssetTrio(as_f.get(),as_b.get(),as_t.get()));
        return empty();
      } else if (as_t.isPresent() || as_f.isPresent() || as_b.isPresent()) {
        // only part of the asset records exists
        return of(ClearingError.RecordNotFound,"AS*T/AS*F/AS*B");
      }
      return empty();
    }
  },

  ;

  private static final Logger log = LoggerFactory.getLogger(Sdf20ValidationRule.class);

  /**
   * Doubles each single quote so the value can sit inside a quoted SQL literal; both account
   * queries call it only after an emptiness check.
   */
  private static String quoteLiteral(String value) {
    return value.replace("'", "''");
  }

  /**
   * Prefixes the constant name with the enum name, for example "Sdf20ValidationRule.Fields".
   */
  public String ruleName() {
      return "Sdf20ValidationRule." + name();
  }

}
