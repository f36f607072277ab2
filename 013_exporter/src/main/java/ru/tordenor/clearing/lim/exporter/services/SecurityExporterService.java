/*
 * Builds the security-section (FOND) limit rows. It loads every AS_F registry, drops those
 * rejected by checkNotBlocked and turns each remaining registry into one DEPO line. The line uses
 * the registry's own balance, with no offset from other registries. The base class process()
 * writes this output to limits_security_<yyyyMMddHHmmss>.lim, uploads it and sends the
 * notifications.
 */
package ru.tordenor.clearing.lim.exporter.services;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.lim.exporter.config.LimFormat;
import ru.tordenor.clearing.lim.exporter.config.SFTPConfig;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;

import static java.math.BigDecimal.ZERO;

@Service
public class SecurityExporterService extends AbstractExporterService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    public SecurityExporterService(SFTPConfig.LimGateway gateway,
                                   KafkaSender kafkaSender,
                                   ImdgProvider imdgProvider) {
        super(gateway, kafkaSender, imdgProvider);
    }

    /**
     * Имя файла выгрузки лимитов по ценным бумагам.
     *
     * @return имя файла вида limits_security_yyyyMMddHHmmss.lim
     */
    @Override
    public String getTargetFileName() {
        return prepareFileName("security");
    }

    @Override
    public Section section() {
        // FOND is the section key placed in the lim_exported message and in the failure
        // notification.
        return Section.FOND;
    }

    @Override
    public Collection<String> getLimFileRows() {
        log.debug("Started loading and formation of DEPO file lines");
        registryImdg.predicateBuilder();
        List<String> limFileRows = new ArrayList<>();
        // A single SQL query selects the AS_F registries. Unlike the money and currency exporters,
        // no further lookups are made per registry.
        Collection<Registry> registriesA = registryImdg.getCollectionObjectsBySQL(RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AS_F).build());
        log.debug("Selected {} registriesA.", registriesA.size());
        for (Registry registry : registriesA) {
            // Exactly one line is added per accepted registry, in the query's iteration order.
            if (checkNotBlocked(registry))
                limFileRows.add(getRow(registry));
        }
        log.debug("Successfully completed the formation of rows: {} for export DEPO", limFileRows.size());
        return limFileRows;
    }


    /**
     * Подготовка строки для лим файла. Редактируется статичная строка, в зависимости от сущности.
     *
     * @param registry - реестр AS_F
     * @return подготовленная строка соответствующая формату файла
     */
    public String getRow(Registry registry) {
        StringBuilder row = new StringBuilder();
        row.append("DEPO:  FIRM_ID = ");
        row.append(registry.getTradingCode());
        row.append("; SECCODE = ");
        row.append(registry.getSecuritySymbol());
        row.append("; CLIENT_CODE = ");
        row.append(registry.getTradingClearingRegistry());
        row.append("; OPEN_BALANCE = ");
        // A null balance is exported as zero. Any other balance, including a negative one, is
        // formatted unchanged by LimFormat.toStringD2.
        BigDecimal balance = registry.getBalance() != null ? registry.getBalance() : ZERO;
        row.append(LimFormat.toStringD2(balance));
        // OPEN_LIMIT is written here as "0", whereas the MONEY rows write "0.00".
        row.append("; OPEN_LIMIT = 0");
        row.append("; TRDACCID = ");
        // TRDACCID repeats the trading clearing registry value that is already written as
        // CLIENT_CODE.
        row.append(registry.getTradingClearingRegistry());
        row.append("; LIMIT_KIND = 0;");
        return row.toString();
    }
}
