/*
 * Builds the currency-section limit rows. Each AM_F registry that passes checkNotBlocked yields
 * one MONEY line. Its opening balance is the registry's own balance minus the summed balances of
 * the DM_T registries in status PROC that share its trading clearing registry and security id. The
 * base class process() turns these rows into the file, uploads it and sends the notifications.
 * This class supplies only the rows, the file name and section CURR.
 */
package ru.tordenor.clearing.lim.exporter.services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.lim.exporter.config.LimFormat;
import ru.tordenor.clearing.lim.exporter.config.SFTPConfig;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;

import static java.math.BigDecimal.ZERO;

/**
 * Класс для выгрузки файлов валютных лимитов.
 *
 */
@Service
public class CurrencyExporterService extends AbstractExporterService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    public CurrencyExporterService(final SFTPConfig.LimGateway gateway,
                                   final KafkaSender kafkaSender,
                                   final ImdgProvider imdgProvider) {
        super(gateway, kafkaSender, imdgProvider);
    }

    /**
     * Имя файла выгрузки валютных лимитов.
     *
     * @return имя файла вида limits_money_yyyyMMddHHmmss.lim
     */
    @Override
    public String getTargetFileName() {
        // Uses target "money", so names take the form limits_money_<yyyyMMddHHmmss>.lim.
        return prepareFileName("money");
    }

    @Override
    public Section section() {
        // This key is placed in both the lim_exported message and the failure notification.
        return Section.CURR;
    }

    @Override
    public Collection<String> getLimFileRows() {
        log.debug("Started loading and formation of currency(money) file lines");
        List<String> limFileRows = new ArrayList<>();
        // All AM_F registries come from one SQL query. Each accepted registry may then trigger one
        // more predicate query below.
        Collection<Registry> registriesA = registryImdg.getCollectionObjectsBySQL(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AM_F).build());
        log.debug("Selected {} registriesA.", registriesA.size());
        // A single builder is reused by every predicate the function below creates.
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        // Built per AM_F registry. It selects DM_T-coded registries in status PROC with the same
        // tradingClearingRegistry and securityId values as that registry.
        Function<Registry, ImdgPredicate> prdctDM_T = amRegistry ->
                pb.and(
                        pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_T).build()),
                        pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
                        pb.equals("tradingClearingRegistry", amRegistry.getTradingClearingRegistry()),
                        pb.equals("securityId", amRegistry.getSecurityId())
                );
        for (Registry registry : registriesA) {
            // A registry rejected by checkNotBlocked produces no line at all.
            if (checkNotBlocked(registry)) {
                BigDecimal sumPositive = ZERO;
                // If either key is null, no DM_T lookup is made. sumPositive stays zero and the
                // full own balance is exported.
                if (registry.getTradingClearingRegistry() != null && registry.getSecurityId() != null) {
                    final ImdgPredicate query = prdctDM_T.apply(registry);
                    final Collection<Registry> regsDMT = registryImdg.getCollectionObjectsByPredicate(query);
                    log.trace("Found {} DM_T registries for registry AM_F {}", regsDMT.size(), query);
                    // sum() skips null balances and keeps their signs, so a negative DM_T total
                    // raises the exported balance instead of lowering it.
                    sumPositive = sumPositive.add(sum((regsDMT)));
                }
                // A row is added even when no DM_T registries match; in that case the offset is
                // zero.
                limFileRows.add(getRow(registry, sumPositive));
            }
        }
        log.debug("Successfully completed the formation of rows: {} for export currency(money)", limFileRows.size());
        return limFileRows;
    }

    /**
     * Подготовка строки для лим файла. Редактируется статичная строка, в зависимости от сущности.
     *
     * @param registryA - реестр AM_F
     * @param sumPositive - сумма балансов реестров DM_T, вычитаемая из баланса
     * @return подготовленная строка соответствующая формату файла
     */
    public String getRow(Registry registryA, BigDecimal sumPositive) {
        StringBuilder row = new StringBuilder();
        row.append("MONEY:  FIRM_ID = ");
        row.append(registryA.getTradingCode());
        row.append("; TAG =  SPVB");
        row.append("; CURR_CODE = ");
        row.append(registryA.getSecuritySymbol());
        row.append("; CLIENT_CODE = ");
        // CLIENT_CODE is the same getTradingClearingRegistry() value that the DM_T predicate
        // matches on.
        row.append(registryA.getTradingClearingRegistry());
        row.append("; OPEN_BALANCE = ");
        // A null own balance exports zero whatever sumPositive is. Otherwise, for example, a
        // balance of 1000 with a DM_T total of 250 gives 750, which LimFormat.toStringD2 then
        // formats.
        BigDecimal balance = registryA.getBalance() != null ? registryA.getBalance().subtract(sumPositive) : ZERO;
        row.append(LimFormat.toStringD2(balance));
        // OPEN_LIMIT and LIMIT_KIND are the same fixed values in every row.
        row.append("; OPEN_LIMIT = 0.00");
        row.append("; LIMIT_KIND = 0;");
        return row.toString();
    }
}
