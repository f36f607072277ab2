/*
 * Produces the ROOT.NEW notification .docx for a company. It selects the CNTR profile document
 * with the latest validFromDate for consumerId and loads the company that document refers to. It
 * then reads that company's INN symbol and writes header values, company details, document number
 * and date into a file named from the clearing code and the current time. Each step needs the
 * result of the previous one. A missing document, date, company id, company, clearing code or INN
 * symbol logs a message and returns null, as does an exception during insertion.
 * getTemplateResourceName points at the ROOT.NEW template.
 */
package ru.tordenor.clearing.reports.notifications;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Component
public class ROOT_NEW_NotificationBuilder extends NotificationBuilder {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The grids are resolved once by map name at construction and reused, so calls share no
     * mutable fields.
     */
    private final Imdg<ProfileDocument> profileDocumentImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<CompanySymbols> companySymbolsImdg;

    public ROOT_NEW_NotificationBuilder(ImdgProvider imdgProvider) {
        super(null);
        profileDocumentImdg = imdgProvider.getImdg("Map_ProfileDocument", ProfileDocument.class);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
    }

    @Override
    public File buildNotification(Long consumerId) {

//    Для компании с идентификатором consumerId  ищем документ в профиле с типом CNTR для уведомления ROOT.NEW
//    (Поиск по полю companyId)
//    Берем документ с max validFromDate. Из полученной модели берем:
//    id - для DocumentHeader
//    validFromDate - для {validFromDate}
//    number - для {profileDocumentNumber}
//    companyId  - для расшифровки компании, в связи с которой создаем уведомление для ROOT:
//      для Company по идентификатору companyId берем :
//      fullName - {companyFullName},
//      clearingCode - {companyClearingCode}
//    Для компании с идентификатором companyId ищем CompanySymbols (Поиск по полю companyId)
//    для ИНН из них заполняем  {companySymbolsINN}

        String sql = "companyId = %d AND documentType = 'CNTR'".formatted(consumerId);
        // Only CNTR documents with companyId equal to consumerId are fetched; an empty result logs
        // a warning and returns null.
        Collection<ProfileDocument> profileDocuments = profileDocumentImdg.getCollectionObjectsBySQL(sql);
        ProfileDocument currentProfileDocument = null;
        if (profileDocuments.size() >= 1) {
            // Takes the document with the greatest validFromDate, counting a null date as
            // LocalDate.MIN so dated documents always outrank undated ones. With dates null,
            // 2023-07-01 and 2023-09-30 the 2023-09-30 document is chosen. Equal dates are not
            // broken by any other field.
            Optional<ProfileDocument> profileDocumentOptional = profileDocuments.stream().max((o1, o2) -> {
                LocalDate o1ValidFromDate = o1.getValidFromDate();
                LocalDate o2ValidFromDate = o2.getValidFromDate();
                o1ValidFromDate = o1ValidFromDate == null ? LocalDate.MIN : o1ValidFromDate;
                o2ValidFromDate = o2ValidFromDate == null ? LocalDate.MIN : o2ValidFromDate;
                return o1ValidFromDate.compareTo(o2ValidFromDate);
            });
            currentProfileDocument = profileDocumentOptional.get();
        } else {
            log.warn("Profile_document with sql {} not found", sql);
            return null;
        }
        Long notificationId = currentProfileDocument.getId();
        LocalDate validFromDate = currentProfileDocument.getValidFromDate();
        // Reaching this with null means none of the matching documents carried a date.
        if (validFromDate == null) {
            log.error("validFromDate is null for profile_document {}", currentProfileDocument);
            return null;
        }

        // The company and its INN are looked up through this companyId taken from the document
        // rather than through consumerId.
        Long companyId = currentProfileDocument.getCompanyId();
        if (companyId == null) {
            log.error("companyId is null for profile_document {}", currentProfileDocument);
            return null;
        }

        Company company = companyImdg.getSingleObjectByID(companyId);
        if (company == null) {
            log.error("Company for companyId={} is null", companyId);
            return null;
        }
        String companyClearingCode = company.getClearingCode();
        // Blank covers null, empty and whitespace-only codes; the code is needed both as a
        // placeholder value and in the file name.
        if (StringUtils.isBlank(companyClearingCode)) {
            log.error("Company.clearing_code for companyId={} is null", companyId);
            return null;
        }

        // Finds INN symbols for the resolved company. If several match, the first one from the
        // collection's iterator is used; with none, the build stops with null.
        String companySymbolsSql = "companyId = %d AND companySymbol = INN".formatted(companyId);
        CompanySymbols companySymbols = null;
        Collection<CompanySymbols> companySymbolsCollection = companySymbolsImdg.getCollectionObjectsBySQL(companySymbolsSql);
        if (companySymbolsCollection.size() >= 1) {
            companySymbols = companySymbolsCollection.iterator().next();
        } else {
            log.warn("CompanySymbols with sql {} not found", companySymbolsSql);
            return null;
        }

        Map<String, String> valuesForTemplate = new HashMap<>();
        fillHeaderValues(valuesForTemplate, notificationId);
        // Beside the header, five placeholders are set. Only validFromDate is reformatted, through
        // the inherited dateFormatter; the other values are passed on as stored.
        valuesForTemplate.put("${companyFullName}", company.getFullName());
        valuesForTemplate.put("${companySymbolsINN}", companySymbols.getCompanySymbolValue());
        valuesForTemplate.put("${companyClearingCode}", companyClearingCode);
        valuesForTemplate.put("${profileDocumentNumber}", currentProfileDocument.getNumber());
        valuesForTemplate.put("${validFromDate}", dateFormatter.format(validFromDate));

        // For clearing code ABC this gives ROOT.NEW.ABC., then the current local time in
        // filenameDateTimeFormatter's pattern, then .docx. The name is then passed through
        // normalizeFilenameForOS before the file is created.
        String outputFilename = "ROOT.NEW.%s.%s.docx".formatted(companyClearingCode, filenameDateTimeFormatter.format(LocalDateTime.now()));
        outputFilename = normalizeFilenameForOS(outputFilename);
        File outputFile = createOutFile(outputFilename);
        // наполняем шаблон данными
        try {
            // The file is returned only once insertion finishes; an exception is logged and the
            // method then returns null.
            docxService.insertValues(outputFile, valuesForTemplate, true);
            // уведомление успешно сгенерировано
            return outputFile;
        } catch (Exception e) {
            log.error("Can't insert values into template.", e);
        }
        return null;
    }

    @Override
    protected String getTemplateResourceName() {
        return "templates/ROOT.NEW_TEMPLATE.docx";
    }
}
