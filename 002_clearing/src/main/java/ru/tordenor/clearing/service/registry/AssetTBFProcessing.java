package ru.tordenor.clearing.service.registry;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.service.AssetTrio;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.BalanceDimension;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;

@Service
public class AssetTBFProcessing {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Registry grid map. Every search, and every balance write in process, goes through it.
     */
    private final Imdg<Registry> rgsImdg;
    /**
     * Account map. Only searchMoneyByAccAndCompany reads it, to get the account currency.
     */
    private final Imdg<Account> accImdg;
    /**
     * Finds the sibling units (T, B, F) of a registry for the processBy* methods.
     */
    private final RegistryManager rgsMng;

    @Autowired
    public AssetTBFProcessing(ImdgProvider imdgProvider,
                              RegistryManager rgsMng) {
        // Both maps are looked up by their grid names. Registry and account data therefore come
        // from whatever the provider binds to these names.
        rgsImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        accImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.rgsMng = rgsMng;

    }

    public AssetTBFProcessing(Imdg<Registry> rgsImdg, Imdg<Account> accImdg) {
        this.rgsImdg = rgsImdg;
        this.accImdg = accImdg;
        // The manager is built over the same registry map passed in, so sibling lookups and
        // updates here see the same data.
        this.rgsMng = new RegistryManager(rgsImdg);
    }

    /**
     * Clones regT and switches the unit. The registry code is then recomputed from the copy's own
     * fields, so it is not kept from the clone. The original regT is left unchanged.
     */
    public Registry copy(Registry regT, RegistryUnit rgsUnit) {
        Registry copy = regT.clone();

        copy.setRegistryUnit(rgsUnit.getKey());
        copy.setRegistryCode(RegistryUtil.clearingCode(copy));
        RegistryManager.zeroState(copy);
        return copy;
    }

    /**
     * B = B - sum; F = T - B + D**I (только отрицательные) - D**V
     *
     * @param regB - регистр типо B
     * @param regT - регистр типо T
     * @param regF - регистр типо F
     * @param sum  - сумма, на которую уменьшается баланс B
     */
    public void process(Registry regB, Registry regT, Registry regF, BigDecimal sum) {
        boolean regBExists = regB != null;
        if (!regBExists) {
            regB = new Registry();
        }

        // Each balance is replaced by BigDecimalUtil.safeBD of itself before any arithmetic, so
        // the subtract and add calls below work on the normalized values.
        safeWrapField(regT::getBalance, regT::setBalance);
        safeWrapField(regB::getBalance, regB::setBalance);
        safeWrapField(regF::getBalance, regF::setBalance);

        Collection<Registry> dIRegs = searchByParams(
                regT.getAccount(),
                regT.getSecuritySymbol(),
                regT.getCompanyId(),
                RegistryTradingParams.D__I.type(regT.getRegistryInstrumentType())
        );
        BigDecimal dISum = dIRegs.stream()
                .filter(dI -> BigDecimalUtil.safeBD(dI.getBalance()).compareTo(BigDecimal.ZERO) < 0)
                .map(rgs -> BigDecimalUtil.safeBD(rgs.getBalance()))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // D**V registries are matched the same way, but every balance is summed, whatever its
        // sign.
        Collection<Registry> dVRegs = searchByParams(
                regT.getAccount(),
                regT.getSecuritySymbol(),
                regT.getCompanyId(),
                RegistryTradingParams.D__V.type(regT.getRegistryInstrumentType())
        );
        BigDecimal dVSum = dVRegs.stream().map(rgs -> BigDecimalUtil.safeBD(rgs.getBalance())).reduce(BigDecimal.ZERO, BigDecimal::add);

        Instant now = Instant.now();

        // The old balances are captured here because both are overwritten below and the debug log
        // prints before and after values.
        BigDecimal regFBalanceForLog = regF.getBalance();
        BigDecimal regBBalanceForLog = regB.getBalance();

        // A missing B with a non-zero sum is logged as an error, but processing goes on. The sum
        // is still taken from the blank B, and that result feeds into F.
        if (!regBExists && sum != null && sum.compareTo(BigDecimal.ZERO) != 0) {
            log.error("FATAL: A**F.id={}; A**T.id={} A**B is null, yet #sum={}",
                    regF.getId(), regT.getId(), sum);
        }

        // B must be updated first, because F reads the new B. Example: B=100 and sum=30 give B=70.
        // Then T=200, dISum=-7 and dVSum=10 give F = 200-70-7-10 = 113.
        regB.setBalance(regB.getBalance().subtract(sum));
        regF.setBalance(
                regT.getBalance()
                        .subtract(regB.getBalance())
                        .add(dISum)
                        .subtract(dVSum)
        );

        // Only a B that already existed is written back. T is never written here. B and F share
        // one timestamp.
        if (regBExists) {
            regB.setUpdated(now);
            rgsImdg.update(regB);
        }
        regF.setUpdated(now);
        rgsImdg.update(regF);

        log.debug(
                "assets processing [{}#id={}#balance={} | {}#id={}#balance={} | {}#id={}#balance={}] D**I.size={} D**V.size={}. {}.balance -> {}, {}.balance -> {}",
                regF.getRegistryCode(), regF.getId(), regFBalanceForLog,
                regT.getRegistryCode(), regT.getId(), regT.getBalance(),
                regB.getRegistryCode(), regB.getId(), regBBalanceForLog,
                dIRegs.size(), dVRegs.size(),
                regB.getRegistryCode(), regB.getBalance(),
                regF.getRegistryCode(), regF.getBalance()
        );
    }

    /**
     * Matches on equality for account, security symbol, company and PROC status. It adds an SQL
     * fragment that RegistryCodeSqlBuilder builds from params to select the registry code. It
     * returns every match, possibly none.
     */
    public Collection<Registry> searchByParams(String account, String securitySymbol, Long companyId, RegistryTradingParams params) {
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        ImdgPredicate dIPredicate = pb.and(
                pb.equals("account", account),
                pb.equals("securitySymbol", securitySymbol),
                pb.equals("companyId", companyId),
                pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
                pb.sql(
                        RegistryCodeSqlBuilder.getInstance(params).build()
                )
        );

        return rgsImdg.getCollectionObjectsByPredicate(dIPredicate);
    }

    /**
     * Nothing happens and nothing is reported if F or T is not found, and B's balance is left
     * unchanged.
     */
    public void processByAm_b(Registry regB, BigDecimal sum) {
        Optional<Registry> regF = rgsMng.findRegByUnit(regB.getCompanyId(), regB.getAccountId(), regB.getContract(), regB, RegistryUnit.F);
        Optional<Registry> regT = rgsMng.findRegByUnit(regB.getCompanyId(), regB.getAccountId(), regB.getContract(), regB, RegistryUnit.T);

        if (regF.isPresent() && regT.isPresent()) {
            process(regB, regT.get(), regF.get(), sum);
        }
    }

    /**
     * Returns the trio in (F, B, T) order, the same order the create methods use. It returns
     * empty, without touching any balance, when B or T is missing.
     */
    public Optional<AssetTrio> processByAm_f(Registry regF, BigDecimal sum) {
        Optional<Registry> regB = rgsMng.findRegByUnit(regF.getCompanyId(), regF.getAccountId(), regF.getContract(), regF, RegistryUnit.B);
        Optional<Registry> regT = rgsMng.findRegByUnit(regF.getCompanyId(), regF.getAccountId(), regF.getContract(), regF, RegistryUnit.T);

        if (regB.isPresent() && regT.isPresent()) {
            process(regB.get(), regT.get(), regF, sum);
            return Optional.of(new AssetTrio(regF, regB.get(), regT.get()));
        }

        return Optional.empty();
    }

    /**
     * Same as processByAm_f, but starting from T. The trio again comes back in (F, B, T) order.
     */
    public Optional<AssetTrio> processByA__t(Registry regT, BigDecimal sum) {
        Optional<Registry> regB = rgsMng.findRegByUnit(regT.getCompanyId(), regT.getAccountId(), regT.getContract(), regT, RegistryUnit.B);
        Optional<Registry> regF = rgsMng.findRegByUnit(regT.getCompanyId(), regT.getAccountId(), regT.getContract(), regT, RegistryUnit.F);

        if (regB.isPresent() && regF.isPresent()) {
            process(regB.get(), regT, regF.get(), sum);
            return Optional.of(new AssetTrio(regF.get(), regB.get(), regT));
        }

        return Optional.empty();
    }


    /**
     * Создать 3 регистра для бумаг
     */
    public AssetTrio createSAssets(Account acc, String securitySymbol, Long securityId, String tcrType,
                                          Long tcrId, String tcr, Company company) {
        // Fills in the T registry for a security position: instrument type S, dimension PICS,
        // status OK, zero opening balance. F and B are then derived from T with copy. Nothing is
        // stored in the grid here, so the caller must save the trio.
        Registry ast;
        ast = new Registry();
        ast.setCreated(Instant.now());
        ast.setSecuritySymbol(securitySymbol);
        ast.setSecurityId(securityId);
        ast.setAccountId(acc.getId());
        ast.setAccount(acc.getAccount());
        ast.setAccountType(acc.getAccountType());
        ast.setRegistryDesignation(RegistryDesignation.A.getKey());
        ast.setRegistryInstrumentType(RegistryInstrumentType.S.getKey());
        ast.setRegistryCapacity(tcrType); // помещаем код дсо в мощность
        ast.setRegistryUnit(RegistryUnit.T.getKey());
        // The registry code is computed at this point, before the company fields below are set on
        // the registry.
        ast.setRegistryCode(RegistryUtil.clearingCode(ast));
        ast.setClearingCode(company.getClearingCode());
        // The trading code receives the company's clearing code, the same value as the clearing
        // code.
        ast.setTradingCode(company.getClearingCode());
        ast.setCompanyId(company.getId());
        ast.setShortName(company.getShortName());
        ast.setFullName(company.getFullName());
        ast.setTradingClearingRegistryId(tcrId);
        ast.setTradingClearingRegistry(tcr);
        ast.setRegistryStatus(RegistryStatus.OK.getKey());
        ast.setBalanceDimension(BalanceDimension.PICS.getKey());
        ast.setOpenBalance(BigDecimal.ZERO);
        RegistryManager.zeroState(ast);

        // The copies are made only after T is fully filled in, so F and B inherit all company and
        // trading-clearing fields and differ from T only in unit and code.
        Registry asf = copy(ast, RegistryUnit.F);
        Registry asb = copy(ast, RegistryUnit.B);

        return new AssetTrio(asf, asb, ast);
    }

    /**
     * Создать 3 регистра для ден. средств
     */
    public AssetTrio createMAssets(Account acc, String securitySymbol, Long securityId, String tcrType,
                                   Long tcrId, String tcr, Company company) {
        // Mirrors createSAssets for money (type M, dimension MONY). The F and B siblings are built
        // inline with the same clone, unit, code and zeroState steps that copy performs.
        Registry ast;
        ast = new Registry();
        ast.setCreated(Instant.now());
        ast.setSecuritySymbol(securitySymbol);
        ast.setSecurityId(securityId);
        ast.setAccountId(acc.getId());
        ast.setAccount(acc.getAccount());
        ast.setAccountType(acc.getAccountType());
        ast.setRegistryDesignation(RegistryDesignation.A.getKey());
        ast.setRegistryInstrumentType(RegistryInstrumentType.M.getKey());
        ast.setRegistryCapacity(tcrType); // помещаем код дсо в мощность
        ast.setRegistryUnit(RegistryUnit.T.getKey());
        ast.setRegistryCode(RegistryUtil.clearingCode(ast));
        ast.setClearingCode(company.getClearingCode());
        ast.setTradingCode(company.getClearingCode());
        ast.setCompanyId(company.getId());
        ast.setShortName(company.getShortName());
        ast.setFullName(company.getFullName());
        ast.setTradingClearingRegistryId(tcrId);
        ast.setTradingClearingRegistry(tcr);
        ast.setRegistryStatus(RegistryStatus.OK.getKey());
        ast.setBalanceDimension(BalanceDimension.MONY.getKey());
        ast.setOpenBalance(BigDecimal.ZERO);
        RegistryManager.zeroState(ast);

        Registry asf = ast.clone();
        asf.setRegistryUnit(RegistryUnit.F.getKey());
        asf.setRegistryCode(RegistryUtil.clearingCode(asf));
        RegistryManager.zeroState(asf);

        Registry asb = ast.clone();
        asb.setRegistryUnit(RegistryUnit.B.getKey());
        asb.setRegistryCode(RegistryUtil.clearingCode(asb));
        RegistryManager.zeroState(asb);

        return new AssetTrio(asf, asb, ast);
    }

    /**
     * Поиск регистра
     */
    public Optional<Registry> searchByTcrCompanyAccount(Registry rgs, RegistryTradingParams params) {
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        ImdgPredicate prdct = pb.and(
                pb.sql(
                        RegistryCodeSqlBuilder.getInstance(params).build()
                ),
                pb.equals("tradingClearingRegistryId", rgs.getTradingClearingRegistryId()),
                pb.equals("companyId", rgs.getCompanyId()),
                pb.equals("accountId", rgs.getAccountId()),
                pb.equals("securityId", rgs.getSecurityId())
        );

        return Optional.ofNullable(rgsImdg.getFirstObjectByPredicate(prdct));
    }

    /**
     * Поиск регистров b, f, t для денег, исходя из параметров
     *
     * @param companyId - ид компании
     * @param accountId - ид счета
     */
    public Optional<AssetTrio> searchMoneyByAccAndCompany(Long companyId, Long accountId) {
        // With no such account, the currency cannot be found, so an empty result is returned and
        // an error is logged.
        Account account = accImdg.getSingleObjectByID(accountId);
        if (account == null) {
            log.error("company.id={}, account.id={} - account not found", companyId, accountId);
            return Optional.empty();
        }
        String currency;
        // An empty account currency falls back to RUB. Money registries are matched by having
        // their security symbol equal to this currency.
        if (TextUtil.isEmpty(account.getCurrency())) {
            currency = CurrencyCode.RUB.getKey();
        } else {
            currency = account.getCurrency();
        }

        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        // One builder serves all three queries. The predicates differ only in the registry code
        // params passed to the lambda.
        Function<RegistryTradingParams, ImdgPredicate> prdct = (rgsCode) -> pb.and(
                pb.sql(
                        RegistryCodeSqlBuilder.getInstance(rgsCode).build()
                ),
                pb.equals("companyId", companyId),
                pb.equals("accountId", accountId),
                pb.equals("securitySymbol", currency)
        );

        // Looks up the F, B and T money registries separately. The result is present only when all
        // three exist, and a partial trio is dropped.
        Registry amf = rgsImdg.getFirstObjectByPredicate(prdct.apply(RegistryTradingParams.AM_F));
        Registry amb = rgsImdg.getFirstObjectByPredicate(prdct.apply(RegistryTradingParams.AM_B));
        Registry amt = rgsImdg.getFirstObjectByPredicate(prdct.apply(RegistryTradingParams.AM_T));

        if (amf != null && amb != null && amt != null) {
            return Optional.of(new AssetTrio(amf, amb, amt));
        }

        return Optional.empty();
    }

    /**
     * Поиск регистров b, f, t для бумаг, исходя из параметров
     *
     * @param companyId - ид компании
     * @param accountId - ид счета
     */
    public Optional<AssetTrio> searchSecurityByAccAndCompany(Long companyId, Long accountId, String securitySymbol) {
        // Same as the money search, but the security symbol is given directly, so no account
        // lookup is needed.
        ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();
        Function<RegistryTradingParams, ImdgPredicate> prdct = (rgsCode) -> pb.and(
                pb.sql(
                        RegistryCodeSqlBuilder.getInstance(rgsCode).build()
                ),
                pb.equals("companyId", companyId),
                pb.equals("accountId", accountId),
                pb.equals("securitySymbol", securitySymbol)
        );

        // The local names read amf/amb/amt, but these are the AS_F, AS_B and AS_T securities
        // registries.
        Registry amf = rgsImdg.getFirstObjectByPredicate(prdct.apply(RegistryTradingParams.AS_F));
        Registry amb = rgsImdg.getFirstObjectByPredicate(prdct.apply(RegistryTradingParams.AS_B));
        Registry amt = rgsImdg.getFirstObjectByPredicate(prdct.apply(RegistryTradingParams.AS_T));

        if (amf != null && amb != null && amt != null) {
            return Optional.of(new AssetTrio(amf, amb, amt));
        }

        return Optional.empty();
    }

    /**
     * True only when the normalized balance is strictly below the normalized amount. A balance of
     * 50 against an amount of 50 gives false, so an equal balance counts as sufficient.
     */
    public boolean insufficientBalance(Registry registry, BigDecimal amount) {
        return BigDecimalUtil.safeBD(registry.getBalance()).compareTo(BigDecimalUtil.safeBD(amount)) < 0;
    }

    /**
     * Reads a field through its getter and writes back the BigDecimalUtil.safeBD form through its
     * setter, so later arithmetic in process uses the normalized value.
     */
    private void safeWrapField(Supplier<BigDecimal> getter, Consumer<BigDecimal> setter) {
        BigDecimal fieldValue = getter.get();
        setter.accept(BigDecimalUtil.safeBD(fieldValue));
    }
}
