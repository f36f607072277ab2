/*
 * Validates an SDf06 statement through a set of enum rules that share one ImdgValidationContext.
 * Each rule reads the statement, looks up data in named in-memory grid maps, and returns either an
 * error message or an empty result. The company and account lookups store their matches in the
 * context under ValidationStored keys. CompanyAndAccountMatch, Balance and TcrPresent then read
 * those stored objects instead of querying again. The sign of the statement sum drives two rules:
 * a negative sum triggers a balance check, and it turns a missing trading clearing registry into
 * an error instead of a pass.
 */
package ru.tordenor.clearing.service.validation;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.zennonia.classes.statics.data.sdf.SDf06;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.service.AnltSearcher;
import ru.tordenor.clearing.service.TcrSearcher;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Each constant is one rule with its own validate body, and ruleName gives every constant a
 * qualified name.
 */
public enum Sdf06NewValidationRule implements IValidationRule<ImdgValidationContext<SDf06>> {
    Fields {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf06> context) {
            final SDf06 statement = context.getValidatedObject();
            // Both number and sum must be set. The first missing field is reported by name, so a
            // statement missing both reports only number.
            if (statement.getNumber() == null) {
                return of(ClearingError.WrongField, "number");
            }
            if (statement.getSum() == null) {
                return of(ClearingError.WrongField, "sum");
            }
            return empty();
        }
    },

    CompanySymbolAndCompanyPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf06> context) {
            final SDf06 sdf06 = context.getValidatedObject();
            final Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
            // An empty deal code fails before any lookup. A non-empty deal is matched against the
            // company's tradingCode field.
            if (TextUtil.isEmpty(sdf06.getDeal())) {
                return of(ClearingError.CompanyNotFoundB, sdf06.getDeal());
            }
            final ImdgPredicateBuilder pb = companyImdg.predicateBuilder();
            final Company company = companyImdg.getFirstObjectByPredicate(pb.equals("tradingCode", sdf06.getDeal()));
            if (company == null) {
                return of(ClearingError.CompanyNotFoundB, sdf06.getDeal());
            }
            // Stored so that CompanyAndAccountMatch and Balance can reuse this company without
            // another lookup.
            context.storeObject(ValidationStored.Sdf06Company, company);
            return empty();
        }
    },

    AccountPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf06> context) {
            SDf06 statement = context.getValidatedObject();
            if (TextUtil.isEmpty(statement.getAccount())) {
                return of(ClearingError.AccountNotFoundB, statement.getAccount());
            }
            final var accountImdg = context.obtainMap("Map_Account", Account.class);
            final var pb = accountImdg.predicateBuilder();
            // Only accounts of type Clrn or Anlt match, so an account with the same number but
            // another type is reported as not found.
            final var account = accountImdg.getFirstObjectByPredicate(
                    pb.and(
                            pb.equals("account", statement.getAccount()),
                            pb.or(
                                    pb.equals("accountType", AccountType.Clrn.getKey()),
                                    pb.equals("accountType", AccountType.Anlt.getKey())
                            )
                    )
            );
            if (account == null) {
                return of(ClearingError.AccountNotFoundB, statement.getAccount());
            }
            // Stored for CompanyAndAccountMatch and TcrPresent, and TcrPresent also branches on
            // this account's accountType.
            context.storeObject(ValidationStored.Sdf06Account, account);
            return empty();
        }
    },

    CompanyAndAccountMatch {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf06> context) {
            Company company = context.getStoredObject(ValidationStored.Sdf06Company);
            Account account = context.getStoredObject(ValidationStored.Sdf06Account);
            // Reads both stored objects without a null check, so it relies on both lookup rules
            // having succeeded. A mismatch is reported as the combined field account/tradingCode.
            if (!Objects.equals(account.getCompanyId(), company.getId())) {
                return of(ClearingError.WrongField, "account/tradingCode");
            }
            return empty();
        }
    },

    Session {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf06> context) {
            final var sessionImdg = context.obtainMap("Map_Session", Session.class);
            // Any session whose workflowStatus is Active blocks the statement, whatever its
            // account or company.
            final var activeSessions = sessionImdg.getCollectionObjectsByFieldValues(Map.of("workflowStatus", WorkflowStatus.Active.getKey()));
            if (activeSessions.size() > 0) {
                return of(ClearingError.ActiveSessionIsPresent);
            }
            return empty();
        }
    },

    Balance {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf06> context) {
            var statement = context.getValidatedObject();
            // A zero or positive sum adds money and needs no balance check.
            if (BigDecimalUtil.safeBD(statement.getSum()).compareTo(BigDecimal.ZERO) >= 0) {  // SUM >= 0
                return empty();
            }
            Company company = context.getStoredObject(ValidationStored.Sdf06Company);
            var registryImdg = context.obtainMap("Map_Registry", Registry.class);

            final var prdctBldr = registryImdg.predicateBuilder();
            // Builds a filter for registries of this statement's account and this company whose
            // registry code matches the given trading parameter. The code test comes from the SQL
            // fragment that RegistryCodeSqlBuilder produces.
            Function<RegistryTradingParams, ImdgPredicate> prdctByRegistryCode = (code) ->
                prdctBldr.and(
                        prdctBldr.equals("account", statement.getAccount()),
                        prdctBldr.equals("companyId", company.getId()),
                        prdctBldr.sql(
                                RegistryCodeSqlBuilder.getInstance(code)
                                        .build()
                        )
                );
            // The AM_F registry is taken whatever its status.
            var rgsAmf = registryImdg.getSingleObjectByPredicate(prdctByRegistryCode.apply(RegistryTradingParams.AM_F));
            // The DM_T registry counts only while its status is PROC or MNG.
            var rgsDmt = registryImdg.getSingleObjectByPredicate(prdctBldr.and(
                    prdctByRegistryCode.apply(RegistryTradingParams.DM_T),
                    prdctBldr.or(
                            prdctBldr.equals("registryStatus", RegistryStatus.PROC.getKey()),
                            prdctBldr.equals("registryStatus", RegistryStatus.MNG.getKey())
                    )
            ));
            log.trace("validating sdf06 id={} account={} companyId={} found registries: AM*F.id={} DM*T.id={}",
                    statement.getId(), statement.getAccount(), company.getId(),
                    (rgsAmf == null ? null : rgsAmf.getId()),
                    (rgsDmt == null ? null : rgsDmt.getId()));
            // A registry that is not found counts as a zero balance.
            BigDecimal amfBalance = rgsAmf == null ? BigDecimal.ZERO : BigDecimalUtil.safeBD(rgsAmf.getBalance());
            BigDecimal dmtBalance = rgsDmt == null ? BigDecimal.ZERO : BigDecimalUtil.safeBD(rgsDmt.getBalance());
            final BigDecimal stmtAmount = BigDecimalUtil.safeBD(statement.getSum());
            // The available amount is AM_F minus DM_T, and it must cover the absolute sum. With
            // AM_F 1000, DM_T 300 and sum -800, 700 is below 800 and the check fails. With sum
            // -700 it passes, since equality is allowed.
            if (amfBalance.subtract(dmtBalance).compareTo(stmtAmount.abs()) < 0) {
                return of(ClearingError.BalanceInsufficient);
            }
            return empty();
        }
    },

    TcrPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<SDf06> context) {
            final SDf06 sdf06 = context.getValidatedObject();
            final var account = context.<Account>getStoredObject(ValidationStored.Sdf06Account);
            // A missing stored account fails here in either direction, because this return does
            // not go through err.
            if (account == null) {
                return of(ClearingError.TCRegistryNotFound, "<no account to search for>");
            }

            final InOutDirection dir;
            // A zero or positive sum is incoming and a negative sum is outgoing. The direction
            // only decides whether a not-found result is forgiven.
            if (BigDecimalUtil.safeBD(sdf06.getSum()).compareTo(BigDecimal.ZERO) >= 0) {
                dir = InOutDirection.in;
            } else {
                dir = InOutDirection.out;
            }

            final Imdg<TradingClearingRegistry> tcrImdg = context.obtainMap("Map_TradingClearingRegistry", TradingClearingRegistry.class);
            final Imdg<TradingClearingRegistryList> tcrListImdg = context.obtainMap("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
            // For incoming statements it logs the not-found error at debug and returns an empty
            // result. For outgoing statements it returns the error unchanged.
            Function<Optional<EnumMessage>, Optional<EnumMessage>> err = (msg) -> {
                // если приход - все ок
                if (dir.equals(InOutDirection.in)) {
                    log.debug("TCR not found {}, direction {}, ok", msg.map(Object::toString).orElse(null), dir);
                    return Optional.empty();
                }
                // если расход - не ок
                else {
                    return msg;
                }
            };

            final Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
            final Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
            // Anlt accounts are resolved through the statement's spec and pay_val rather than
            // through the account id.
            if (AccountType.Anlt.getKey().equals(account.getAccountType())) {
                log.debug("account.id={} is ANLT", account.getId());
                if (TextUtil.isEmpty(sdf06.getSpec())) {
                    log.debug("ANLT couldn't find by account.id={} spec empty", account.getId());
                    // Without a spec the Anlt search cannot run, so this is treated as not found
                    // and still passes for incoming sums.
                    return err.apply(of(ClearingError.TCRegistryNotFound, "<spec empty>"));
                }
                final AnltSearcher anltSearcher = new AnltSearcher(tcrImdg, tcrListImdg, companyImdg, accountImdg);
                final AnltSearcher.AnltSearch anltSrch = anltSearcher.loadByAnlt(sdf06.getSpec(), sdf06.getPay_val());
                if (!anltSrch.isFound()) {
                    log.debug("ANLT couldn't find by account.id={} by spec {}", account.getId(), sdf06.getSpec());
                    return err.apply(of(ClearingError.TCRegistryNotFound, sdf06.getSpec()));
                }
                log.debug("account.id={}, TCR.id={} ANLT found by account.id={} by spec {}", anltSrch.getAccount().getId(), anltSrch.getTcr().getId(), account.getId(), sdf06.getSpec());
                // On success the found trading clearing registry is stored in the context under
                // Sdf06Tcr.
                context.storeObject(ValidationStored.Sdf06Tcr, anltSrch.getTcr());
                return empty();
            }
            // All non-Anlt accounts search by account id and pay_val instead.
            final TcrSearcher tcrSearcher = new TcrSearcher(tcrImdg, tcrListImdg, companyImdg, accountImdg);
            final var anltSearch = tcrSearcher.searchByAccountId(account.getId(), sdf06.getPay_val());
            if (anltSearch.isFound()) {
                context.storeObject(ValidationStored.Sdf06Tcr, anltSearch.getTcr());
                return empty();
            }
            log.debug("couldn't find TCR by account.id={} accountType {}", account.getId(), account.getAccountType());
            // The message carries the account id so that the failed lookup can be traced.
            return err.apply(of(ClearingError.TCRegistryNotFound, "<moneyAccountId = " + account.getId() + ">"));
        }
    },
    ;

    private static final Logger log = LoggerFactory.getLogger(Sdf06NewValidationRule.class);

    /**
     * Qualifies the constant name with the enum name, so Balance gives
     * Sdf06NewValidationRule.Balance.
     */
    public String ruleName() {
        return "Sdf06NewValidationRule." + name();
    }
}
