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
 * Builds ROOT.ACTV from the company's most recently updated relation, its Company record and its
 * INN symbol. Each missing piece is logged and yields null.
 */
@Component
public class ROOT_ACTV_NotificationBuilder extends NotificationBuilder {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<Company> companyImdg;
    private final Imdg<Relation> relationImdg;
    private final Imdg<CompanySymbols> companySymbolsImdg;

    public ROOT_ACTV_NotificationBuilder(ImdgProvider imdgProvider) {
        super(null);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        relationImdg = imdgProvider.getImdg("Map_Relation", Relation.class);
        companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
    }

    @Override
    public File buildNotification(Long consumerId) {

//        Для компании с идентификатором consumerId  ищем связь с максимальной датой обновления
//        из таблицы relation (в этой таблице ищем (consumerId = поисковая величина)
//        Берем id связи в качестве notificationId для DocumentHeader
//        из данного объекта берем
//        дату обновления updated_at

//        Для компании с идентификатором consumerId  из таблицы  Company  берем:
//        full_name  - {companyFullName}
//        clearing_code - {companyClearingCode}
//        Для компании с идентификатором consumerId  из таблицы  companySymbols  с полем column companySymbol = INN
//        берем ИНН из companySymbolValue для {companySymbolsINN}

//        Дату обновления берем для {relationUpdatedAt}

        Company company = companyImdg.getSingleObjectByID(consumerId);
        // The company is read directly by consumerId. It is checked before the relation query, so
        // a missing company or blank clearing code skips the other lookups.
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
        // Only when no matching relation has a date can a null updated arrive here.
        if (updatedAt == null) {
            log.error("updated_at is null for relation {}", relation);
            return null;
        }

        String companySymbolsSql = "companyId = %d AND companySymbol = INN".formatted(consumerId);
        CompanySymbols companySymbols = null;
        Collection<CompanySymbols> companySymbolsCollection = companySymbolsImdg.getCollectionObjectsBySQL(companySymbolsSql);
        if (companySymbolsCollection.size() >= 1) {
            // No ordering is applied. If several INN rows match, whichever the grid returns first
            // is used.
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
        // The instant is turned into a calendar date in getNotificationZoneId(). An update shortly
        // before midnight UTC can therefore show the next day in a zone ahead of UTC.
        valuesForTemplate.put("${relationUpdatedAt}", dateFormatter.format(updatedAt.atZone(getNotificationZoneId()).toLocalDate()));

        // The file timestamp uses LocalDateTime.now() in the JVM default zone, not
        // getNotificationZoneId().
        String outputFilename = "ROOT.ACTV.%s.%s.docx".formatted(companyClearingCode, filenameDateTimeFormatter.format(LocalDateTime.now()));
        outputFilename = normalizeFilenameForOS(outputFilename);
        File outputFile = createOutFile(outputFilename);
        // наполняем шаблон данными
        try {
            docxService.insertValues(outputFile, valuesForTemplate, true);
            // уведомление успешно сгенерировано
            return outputFile;
        } catch (Exception e) {
            // Template errors are only logged, and the caller receives null just as it does for
            // absent data.
            log.error("Can't insert values into template.", e);
        }
        return null;
    }

    @Override
    protected String getTemplateResourceName() {
        return "templates/ROOT.ACTV_TEMPLATE.docx";
    }
}
