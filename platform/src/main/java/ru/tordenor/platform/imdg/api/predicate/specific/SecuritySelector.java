package ru.tordenor.platform.imdg.api.predicate.specific;

import java.util.List;

import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

/**
 * Finds a security in the maps of the four security kinds, in this order: fixed income, money market,
 * equity, currency pair. The first map that holds it wins.
 *
 * @param <T> the class the securities are read as
 */
public class SecuritySelector<T> {

    private final List<Imdg<T>> securityImdgs;

    public SecuritySelector(Imdg<T> fixedIncomeSecurityImdg, Imdg<T> moneyMarketSecurityImdg,
                            Imdg<T> equitySecurityImdg, Imdg<T> currencyPairSecurityImdg) {
        this.securityImdgs = List.of(fixedIncomeSecurityImdg, moneyMarketSecurityImdg, equitySecurityImdg,
                currencyPairSecurityImdg);
    }

    public SecuritySelector(ImdgProvider imdgProvider, Class<T> clazz) {
        this(imdgProvider.getImdg("Map_FixedIncomeSecurity", clazz),
                imdgProvider.getImdg("Map_MoneyMarketSecurity", clazz),
                imdgProvider.getImdg("Map_EquitySecurity", clazz),
                imdgProvider.getImdg("Map_CurrencyPairSecurity", clazz));
    }

    public T selectSecurityById(Long id) {
        if (id == null) {
            return null;
        }
        for (Imdg<T> imdg : securityImdgs) {
            T security = imdg.getSingleObjectByID(id);
            if (security != null) {
                return security;
            }
        }
        return null;
    }

    public T selectSecurityBySymbol(String securitySymbol) {
        if (securitySymbol == null) {
            return null;
        }
        for (Imdg<T> imdg : securityImdgs) {
            T security = imdg.getFirstObjectByPredicate(imdg.predicateBuilder().equals("securitySymbol", securitySymbol));
            if (security != null) {
                return security;
            }
        }
        return null;
    }
}
