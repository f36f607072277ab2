/*
 * Builds the REX notification for one company as a .docx file. It picks the company's XCNT profile
 * document with the latest validFromDate and loads the company named in that document to get its
 * clearing code. It then fills the header values and ${validFromDate} into an output file named
 * after that code and the current time. Each missing piece and any failure while inserting values
 * is logged and returns null. getTemplateResourceName supplies the template resource path.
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
import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Component
public class REXNotificationBuilder extends NotificationBuilder {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Both grids are fetched once in the constructor by map name and reused on every call, so no
     * per-call state is kept in fields.
     */
    private final Imdg<ProfileDocument> profileDocumentImdg;
    private final Imdg<Company> companyImdg;

    public REXNotificationBuilder(ImdgProvider imdgProvider) {
        super(null);
        profileDocumentImdg = imdgProvider.getImdg("Map_ProfileDocument", ProfileDocument.class);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
    }

    @Override
    public File buildNotification(Long consumerId) {

//    Для компании с идентификатором consumerId  ищем документ в профиле с типом XCNT  (Поиск по полю companyId)
//    Берем документ с max validFromDate. Из полученной модели берем:
//    id - для DocumentHeader
//    validFromDate - для {validFromDate}
//    companyId  - для расшифровки компании, для Company по идентификатору companyId берем clearingCode для имени файла

        String sql = "companyId = %d AND documentType = 'XCNT'".formatted(consumerId);
        // Selects XCNT profile documents whose companyId equals consumerId; an empty result logs a
        // warning and ends the build with null.
        Collection<ProfileDocument> profileDocuments = profileDocumentImdg.getCollectionObjectsBySQL(sql);
        ProfileDocument currentProfileDocument = null;
        if (profileDocuments.size() >= 1) {
            // Keeps the document with the latest validFromDate, treating a null date as
            // LocalDate.MIN so any dated document outranks an undated one: for dates null,
            // 2023-01-10 and 2024-03-01 the 2024-03-01 document wins. Equal dates are not split by
            // any other field.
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
        // A null can only reach this check when no matching document had a date, since a dated one
        // always wins the comparison above.
        if (validFromDate == null) {
            log.error("validFromDate is null for profile_document {}", currentProfileDocument);
            return null;
        }

        Long companyId = currentProfileDocument.getCompanyId();
        if (companyId == null) {
            log.error("companyId is null for profile_document {}", currentProfileDocument);
            return null;
        }

        // The company is resolved from the document's own companyId, not from consumerId directly.
        Company company = companyImdg.getSingleObjectByID(companyId);
        if (company == null) {
            log.error("Company for companyId={} is null", companyId);
            return null;
        }

        String companyClearingCode = company.getClearingCode();
        // isBlank also rejects empty and whitespace-only codes, which matters because the code
        // becomes part of the output file name.
        if (StringUtils.isBlank(companyClearingCode)) {
            log.error("Company.clearing_code for companyId={} is null", companyId);
            return null;
        }

        Map<String, String> valuesForTemplate = new HashMap<>();
        fillHeaderValues(valuesForTemplate, notificationId);
        // Keys use the literal ${name} form of the template placeholders; the date is rendered
        // with the inherited dateFormatter.
        valuesForTemplate.put("${validFromDate}", dateFormatter.format(validFromDate));

        // For clearing code ABC the name is REX.ABC., then the current local time in
        // filenameDateTimeFormatter's pattern, then .docx. The name goes through
        // normalizeFilenameForOS before the file is created.
        String outputFilename = "REX.%s.%s.docx".formatted(companyClearingCode, filenameDateTimeFormatter.format(LocalDateTime.now()));
        outputFilename = normalizeFilenameForOS(outputFilename);
        File outputFile = createOutFile(outputFilename);
        // наполняем шаблон данными
        try {
            // The file is returned only after the insert completes; any exception is logged and
            // control falls through to the final null.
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
        return "templates/REX_TEMPLATE.docx";
    }
}
