package ru.tordenor.clearing.reports.notifications;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

/**
 * Builds ROOT.BLKD with the same data as ROOT.ACTV: the latest relation, the Company record and
 * the INN. Only the file prefix and the template differ. Any gap is logged and gives null.
 */
@Component
public class ROOT_BLKD_NotificationBuilder extends NotificationBuilder {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<Company> companyImdg;
    private final Imdg<Relation> relationImdg;
    private final Imdg<CompanySymbols> companySymbolsImdg;

    public ROOT_BLKD_NotificationBuilder(ImdgProvider imdgProvider) {
        super(null);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        relationImdg = imdgProvider.getImdg("Map_Relation", Relation.class);
        companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
    }

    @Override
    public File buildNotification(Long consumerId) {

//        Для компании с идентификатором consumerId  ищем связь с максимальной датой обновления из таблицы relation
//        (в этой таблице ищем (consumerId = поисковая величина )
//        Берем id связи в качестве notificationId для DocumentHeader
//        из данного объекта берем дату обновления updated_at
//
//        Для компании с идентификатором consumerId  из таблицы  Company  берем:
//         full_name  - {companyFullName} clearing_code - {companyClearingCode}
//        Для компании с идентификатором consumerId  из таблицы  companySymbols  с полем column companySymbol = INN
//        берем ИНН из companySymbolValue для {companySymbolsINN}
//
//        дату обновления берем для {relationUpdatedAt}

        Company company = companyImdg.getSingleObjectByID(consumerId);
        // The lookup is by consumerId directly. Company and clearing code are validated before the
        // relation and symbol queries run.
        if (company == null) {
            log.error("Company for companyId={} is null", consumerId);
            return null;
        }
        String companyClearingCode = company.getClearingCode();
        if (StringUtils.isBlank(companyClearingCode)) {
            log.error("Company.clearing_code for companyId={} is null", consumerId);
            return null;
        }

        String relationsSql = "consumerId = %d".formatted(consumerId);
        Relation relation = null;
        Collection<Relation> relations = relationImdg.getCollectionObjectsBySQL(relationsSql);
        if (relations.size() >= 1) {
            // The relation with the greatest updated value supplies the header id and the date.
            // A null updated ranks lowest, so any dated relation beats an undated one.
            Optional<Relation> relationOptional = relations.stream().max(Comparator.comparing(Relation::getUpdated,
                    Comparator.nullsFirst(Comparator.naturalOrder())));
            relation = relationOptional.get();
        } else {
            log.warn("Relation with sql {} not found", relationsSql);
            return null;
        }

        Long notificationId = relation.getId();
        Instant updatedAt = relation.getUpdated();
        // A null updated reaches this check only when no matching relation has a date.
        if (updatedAt == null) {
            log.error("updated_at is null for relation {}", relation);
            return null;
        }

        String companySymbolsSql = "companyId = %d AND companySymbol = INN".formatted(consumerId);
        CompanySymbols companySymbols = null;
        Collection<CompanySymbols> companySymbolsCollection = companySymbolsImdg.getCollectionObjectsBySQL(companySymbolsSql);
        if (companySymbolsCollection.size() >= 1) {
            // The first INN row in the grid's iteration order is used. Several matches are not
            // ranked.
            companySymbols = companySymbolsCollection.iterator().next();
        } else {
            log.warn("CompanySymbols with sql {} not found", companySymbolsSql);
            return null;
        }

        Map<String, String> valuesForTemplate = new HashMap<>();
        fillHeaderValues(valuesForTemplate, notificationId);
        valuesForTemplate.put("${companyFullName}", company.getFullName());
        valuesForTemplate.put("${companySymbolsINN}", companySymbols.getCompanySymbolValue());
        valuesForTemplate.put("${companyClearingCode}", companyClearingCode);
        // The date is taken in getNotificationZoneId(), so near midnight it can differ from the
        // UTC calendar day.
        valuesForTemplate.put("${relationUpdatedAt}", dateFormatter.format(updatedAt.atZone(getNotificationZoneId()).toLocalDate()));

        // The name has the form ROOT.BLKD.<clearing code>.<timestamp>.docx, with the timestamp
        // from the JVM default zone.
        String outputFilename = "ROOT.BLKD.%s.%s.docx".formatted(companyClearingCode, filenameDateTimeFormatter.format(LocalDateTime.now()));
        outputFilename = normalizeFilenameForOS(outputFilename);
        File outputFile = createOutFile(outputFilename);
        // наполняем шаблон данными
        try {
            docxService.insertValues(outputFile, valuesForTemplate, true);
            // уведомление успешно сгенерировано
            return outputFile;
        } catch (Exception e) {
            // The exception is logged and swallowed. The method returns null for every kind of
            // failure.
            log.error("Can't insert values into template.", e);
        }
        return null;
    }

    @Override
    protected String getTemplateResourceName() {
        return "templates/ROOT.BLKD_TEMPLATE.docx";
    }
}
