/*
 * Builds the ROOT.CLOS notification as a .docx file. It takes the CNTR profile document with the
 * latest validFromDate found for consumerId and resolves the company that document points to. It
 * then finds that company's INN symbol and fills the header plus five placeholders into a file
 * named after the clearing code and the current time. Lookups run in a fixed order, each depending
 * on the one before. The first lookup that finds nothing, or finds a value without a needed field,
 * logs the problem and returns null, as does a failed template insert. getTemplateResourceName
 * gives the ROOT.CLOS template path.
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
public class ROOT_CLOS_NotificationBuilder extends NotificationBuilder {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * All three grids are obtained once in the constructor and shared by every call;
     * buildNotification keeps its working data in locals only.
     */
    private final Imdg<ProfileDocument> profileDocumentImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<CompanySymbols> companySymbolsImdg;

    public ROOT_CLOS_NotificationBuilder(ImdgProvider imdgProvider) {
        super(null);
        profileDocumentImdg = imdgProvider.getImdg("Map_ProfileDocument", ProfileDocument.class);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
    }

    @Override
    public File buildNotification(Long consumerId) {

//    Для компании с идентификатором consumerId  ищем документ в профиле с типом CNTR для уведомления ROOT.CLOS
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
        // Selects CNTR profile documents whose companyId equals consumerId; with none found the
        // build stops with a warning and null.
        Collection<ProfileDocument> profileDocuments = profileDocumentImdg.getCollectionObjectsBySQL(sql);
        ProfileDocument currentProfileDocument = null;
        if (profileDocuments.size() >= 1) {
            // Chooses the latest validFromDate, mapping a null date to LocalDate.MIN so any dated
            // document beats an undated one. For example, dates 2022-05-01, null and 2024-02-15
            // yield the 2024-02-15 document. Ties are not broken by any other field.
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
        // A null date survives the selection only if every matching document lacks one.
        if (validFromDate == null) {
            log.error("validFromDate is null for profile_document {}", currentProfileDocument);
            return null;
        }

        // From here on the document's companyId, not consumerId, drives the company and INN
        // lookups.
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
        // Empty or whitespace-only codes are rejected as well, since the code goes into both the
        // template and the file name.
        if (StringUtils.isBlank(companyClearingCode)) {
            log.error("Company.clearing_code for companyId={} is null", companyId);
            return null;
        }

        // Matches INN symbols for the document's company. If several match, the first one the
        // collection's iterator yields is used; if none match, the build ends with null.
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
        // Five placeholders are filled beside the header. Full name, INN value and document number
        // are inserted as they are, while validFromDate is formatted with the inherited
        // dateFormatter.
        valuesForTemplate.put("${companyFullName}", company.getFullName());
        valuesForTemplate.put("${companySymbolsINN}", companySymbols.getCompanySymbolValue());
        valuesForTemplate.put("${companyClearingCode}", companyClearingCode);
        valuesForTemplate.put("${profileDocumentNumber}", currentProfileDocument.getNumber());
        valuesForTemplate.put("${validFromDate}", dateFormatter.format(validFromDate));

        // With clearing code ABC the name becomes ROOT.CLOS.ABC., then the current local time in
        // filenameDateTimeFormatter's pattern, then .docx. It then goes through
        // normalizeFilenameForOS.
        String outputFilename = "ROOT.CLOS.%s.%s.docx".formatted(companyClearingCode, filenameDateTimeFormatter.format(LocalDateTime.now()));
        outputFilename = normalizeFilenameForOS(outputFilename);
        File outputFile = createOutFile(outputFilename);
        // наполняем шаблон данными
        try {
            // Only a completed insert returns the file; any exception is logged and the method
            // falls through to null.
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
        return "templates/ROOT.CLOS_TEMPLATE.docx";
    }
}
