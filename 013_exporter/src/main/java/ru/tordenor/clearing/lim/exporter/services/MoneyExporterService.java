/*
 * Builds the money-section (MKR) limit rows. Each AM_F registry that passes checkNotBlocked yields
 * one MONEY line. Its opening balance is the registry's balance reduced by the summed balances of
 * its matching DM_T registries in status PROC. Matching means the same trading clearing registry
 * and security id. process() in the base class writes, uploads and deletes the file and sends the
 * Kafka notifications. This class supplies only rows, name and section.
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
 * Класс для выгрузки файлов лимитов в разрезе денежных авуаров.
 */
@Service
public class MoneyExporterService extends AbstractExporterService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    public MoneyExporterService(SFTPConfig.LimGateway gateway,
                                KafkaSender kafkaSender,
                                ImdgProvider imdgProvider) {
        super(gateway, kafkaSender, imdgProvider);
    }

    /**
     * Имя файла выгрузки денежных лимитов.
     *
     * @return имя файла вида limits_money_yyyyMMddHHmmss.lim
     */
    @Override
    public String getTargetFileName() {
        // Target "money" gives names of the form limits_money_<yyyyMMddHHmmss>.lim, the same
        // pattern CurrencyExporterService produces.
        return prepareFileName("money");
    }

    @Override
    public Section section() {
        // The MKR key is sent in the lim_exported message and in the failure notification.
        return Section.MKR;
    }

    @Override
    public Collection<String> getLimFileRows() {
        log.debug("Started loading and formation of money file lines");
        List<String> limFileRows = new ArrayList<>();
        // One SQL query loads every AM_F registry. Each accepted registry may add one predicate
        // query in the loop.
        Collection<Registry> registriesA = registryImdg.getCollectionObjectsBySQL(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AM_F).build());
        log.debug("Selected {} registriesA.", registriesA.size());
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
        // For a given AM_F registry, this matches DM_T-coded registries in status PROC with equal
        // tradingClearingRegistry and securityId. The builder pb is shared by every predicate
        // produced here.
        Function<Registry, ImdgPredicate> prdctDM_T = amRegistry ->
                pb.and(
                        pb.sql(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_T).build()),
                        pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
                        pb.equals("tradingClearingRegistry", amRegistry.getTradingClearingRegistry()),
                        pb.equals("securityId", amRegistry.getSecurityId())
                );
        for (Registry registry : registriesA) {
            // Registries that checkNotBlocked rejects are left out of the file entirely.
            if (checkNotBlocked(registry)) {
                BigDecimal sumPositive = ZERO;
                // When either matching key is null, the lookup is skipped and the offset stays
                // zero.
                if (registry.getTradingClearingRegistry() != null && registry.getSecurityId() != null) {
                    final ImdgPredicate query = prdctDM_T.apply(registry);
                    final Collection<Registry> regsDMT = registryImdg.getCollectionObjectsByPredicate(query);
                    log.trace("Found {} DM_T registries for registry AM_F {}", regsDMT.size(), query);
                    // sum() ignores null balances but keeps signs. For example, DM_T balances 200,
                    // -50 and null give an offset of 150.
                    sumPositive = sumPositive.add(sum((regsDMT)));
                }
                // A line is produced for every accepted registry, including those with no DM_T
                // matches.
                limFileRows.add(getRow(registry, sumPositive));
            }
        }
        log.debug("Successfully completed the formation of rows: {} for export money", limFileRows.size());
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
        row.append(registryA.getTradingClearingRegistry());
        row.append("; OPEN_BALANCE = ");
        // Example: an own balance of 1000 with an offset of 150 gives 850, formatted by
        // LimFormat.toStringD2. A null own balance gives zero, and the offset is then not applied.
        BigDecimal balance = registryA.getBalance() != null ? registryA.getBalance().subtract(sumPositive) : ZERO;
        row.append(LimFormat.toStringD2(balance));
        // The OPEN_LIMIT and LIMIT_KIND values do not depend on the registry.
        row.append("; OPEN_LIMIT = 0.00");
        row.append("; LIMIT_KIND = 0;");
        return row.toString();
    }
}
