/*
 * Validates an SDf10 statement through rules that share one ImdgValidationContext, each returning
 * an error message or an empty Optional. DepoAccountPresent resolves the statement's depo code to
 * a single Account and its DepoAccount and stores both. TcrPresent reads that stored Account to
 * find the trading-clearing registry, so it has to run after DepoAccountPresent. CompanyStatus and
 * Balance read a company stored under CompanyByTradingCode, which none of these rules store, so it
 * must be in the context before they run. Balance applies only to negative quantities and compares
 * the requested amount with the balance left after pending registries.
 */
package ru.tordenor.clearing.service.validation;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf10;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правила валидации выписки {@link ru.zennonia.classes.statics.data.sdf.SDf10}
 */
public enum Sdf10ValidationRule implements IValidationRule<ImdgValidationContext<SDf10>> {
    /**
     * Для выписки есть счет, который можно найти в справочнике {@link DepoAccount}
     */
    DepoAccountPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf10> context) {
            SDf10 tgt = context.getValidatedObject();

            // An empty depo code fails before any map lookup.
            if (TextUtil.isEmpty(tgt.getDepoCode())) {
                return of(ClearingError.DepoAccNotFound, tgt.getDepoCode());
            }

            var accountImdg = context.obtainMap("Map_Account", Account.class);
            var depoAccountImdg = context.obtainMap("Map_DepoAccount", DepoAccount.class);

            var accs = accountImdg.getCollectionObjectsByFieldValues(
                    Map.of("account", tgt.getDepoCode())
            );

            // Exactly one account must carry this number: zero matches and duplicates both produce
            // DepoAccNotFound, since there would be no single id to follow.
            if (accs.size() != 1) {
                return of(ClearingError.DepoAccNotFound, tgt.getDepoCode());
            }
            Account acc = accs.iterator().next();

            // The DepoAccount is found through its accountId column, using an SQL filter built
            // from the numeric id, e.g. "accountId = 42".
            var depoAccount = depoAccountImdg.<DepoAccount>getFirstObjectBySQL(
                    "accountId = %d".formatted(acc.getId())
            );
            if (depoAccount == null) {
                return of(ClearingError.DepoAccNotFound, tgt.getDepoCode());
            }
            // Both objects are stored only when every lookup succeeds; TcrPresent and Balance read
            // the Account under Sdf10Account.
            context.storeObject(ValidationStored.Sdf10DepoAccount, depoAccount);
            context.storeObject(ValidationStored.Sdf10Account, acc);

            return empty();
        }
    },
    /**
     * Компания имеет статус "Активный"
     */
    CompanyStatus {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf10> context) {
            var company = (Company) context.getStoredObject(ValidationStored.CompanyByTradingCode);

            // A missing stored company is reported as not active, with the literal text "null" as
            // the argument.
            if (company == null) {
                return of(ClearingError.CompanyNotActive, "null");
            }
            // Any workflow status other than Active, compared by key, fails.
            if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
                return of(ClearingError.CompanyNotActive, company.getTradingCode());
            }
            return empty();
        }
    },
    /**
     * Для выписки есть счет (TCR), который можно найти в справочнике
     */
    TcrPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf10> context) {
            var account = (Account) context.getStoredObject(ValidationStored.Sdf10Account);
            // Without a stored account (DepoAccountPresent failed or did not run), the registry
            // search is skipped and a placeholder text describes the missing input.
            if (account == null) {
                return of(ClearingError.TCRegistryNotFound, "<no account to search for>");
            }
            var tcrImdg = context.obtainMap("Map_TradingClearingRegistry", TradingClearingRegistry.class);

            // The registry is matched on depoAccountId using the id of the plain Account, not of
            // the DepoAccount.
            var tcr = tcrImdg.<TradingClearingRegistry>getFirstObjectByFieldValues(
                    Map.of("depoAccountId", account.getId())
            );
            if (tcr == null) {
                return of(ClearingError.TCRegistryNotFound, "<depoAccountId = " + account.getId() + ">");
            }
            // Stored for later steps under Sdf10Tcr.
            context.storeObject(ValidationStored.Sdf10Tcr, tcr);
            return empty();
        }
    },
    /**
     * Для списаний проверяется доступный остаток
     */
    Balance {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf10> context) {
            var validatedObject = context.getValidatedObject();
            // Zero and positive quantities pass without any balance check.
            if (BigDecimalUtil.safeBD(new BigDecimal(validatedObject.getQuantity())).compareTo(BigDecimal.ZERO) >= 0) {
                // not a debit transaction
                return empty();
            }
            // Both the company and the account must already be in the context before this rule
            // runs, since they are used below to build the filters and the log line.
            var company = (Company) context.getStoredObject(ValidationStored.CompanyByTradingCode);
            var account = (Account) context.getStoredObject(ValidationStored.Sdf10Account);

            var registryImdg = context.obtainMap("Map_Registry", Registry.class);
            var prdctBldr = registryImdg.predicateBuilder();
            // Builds the shared filter for one registry code: the same account number, security
            // symbol and company, plus the SQL fragment RegistryCodeSqlBuilder produces for that
            // code.
            Function<RegistryTradingParams, ImdgPredicate> prdctByRegistryCode = code -> prdctBldr.and(
                    prdctBldr.equals("account", account.getAccount()),
                    prdctBldr.equals("securitySymbol", validatedObject.getSecurityCode()),
                    prdctBldr.equals("companyId", company.getId()),
                    prdctBldr.sql(RegistryCodeSqlBuilder.getInstance(code).build())
            );

            // AS_F is fetched as a single registry; when none is found, its balance counts as zero
            // below.
            var rgsAsf = (Registry) registryImdg.getSingleObjectByPredicate(prdctByRegistryCode.apply(RegistryTradingParams.AS_F));
            // All DS_I registries matching the filter are collected, but only those in PROC
            // status.
            var rgsDst = registryImdg.<Registry>getCollectionObjectsByPredicate(
                    prdctBldr.and(
                            prdctBldr.equals("registryStatus", RegistryStatus.PROC.getKey()),
                            prdctByRegistryCode.apply(RegistryTradingParams.DS_I)
                    )
            );
            log.trace("validating sdf10 id={} account={} companyId={} found registries: AS*F.id={} DS*I.size={}",
                    validatedObject.getId(), account.getAccount(), company.getId(),
                    rgsAsf == null ? null : rgsAsf.getId(), rgsDst.size());

            var asfBalance = rgsAsf == null ? BigDecimal.ZERO : BigDecimalUtil.safeBD(rgsAsf.getBalance());
            // Only positive DS_I balances are summed, so negative ones never raise the available
            // amount.
            var dstBalance =
                    rgsDst.stream()
                            .map(it -> BigDecimalUtil.safeBD(it.getBalance()))
                            .filter(it -> it.compareTo(BigDecimal.ZERO) > 0)
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
            var stmtAmount = BigDecimalUtil.safeBD(new BigDecimal(validatedObject.getQuantity()));

            // The available amount is the AS_F balance minus the DS_I sum, compared with the
            // absolute quantity. Example: AS_F 100 and DS_I balances 30, -5 and 20 give 100 - 50 =
            // 50 available. A quantity of -60 fails with BalanceInsufficient, while -50 passes
            // because equality is enough.
            if (asfBalance.subtract(dstBalance).compareTo(stmtAmount.abs()) < 0) {
                return of(ClearingError.BalanceInsufficient);
            }

            return empty();
        }
    };

    /**
     * Shared by all constants; constant bodies use it only when validate runs, after the enum
     * class is initialised.
     */
    private static final Logger log = LoggerFactory.getLogger(Sdf10ValidationRule.class);

    @Override
    public String ruleName() {
        // Prefixes the constant name, e.g. "Sdf10ValidationRule.Balance".
        return "Sdf10ValidationRule." + this.name();
    }
}
