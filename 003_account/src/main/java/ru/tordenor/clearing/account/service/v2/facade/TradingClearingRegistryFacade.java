/*
 * Creates trading clearing registry records, gives each a generated code, stores it and announces
 * it over Kafka. The request-based create resolves status and registry type with defaults. It then
 * derives a per-company sequence number from the codes already stored for the same company,
 * purpose and type, and passes that number with the company's clearing code to makeCode.
 * parseCodeSeqId reads the number back from the tail of existing codes, so makeCode's fixed
 * five-digit suffix and the parser must stay in step. After insertion, both create paths notify
 * the report service topic first and the clearing service topic second.
 */
package ru.tordenor.clearing.account.service.v2.facade;

import java.time.Instant;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.account.model.TradingClearingRegistryBusiness;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.CreateRegistryRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.NotificationRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.TradingClearingRegistryPurpose;
import ru.tordenor.platform.enumeration.TradingClearingRegistryType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.validation.IValidator;

/**
 * Класс-фасад бизнес-логики модуля.
 */
@Service
public class TradingClearingRegistryFacade {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final ImdgProvider imdgProvider;
    private final KafkaSender kafkaSender;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<DepoAccount> depoAccountImdg;
    private final Imdg<ClearingAccount> clearingAccountImdg;
    private final Imdg<Company> companyImdg;

    public TradingClearingRegistryFacade(ImdgProvider imdgProvider, KafkaSender kafkaSender) {
        this.imdgProvider = imdgProvider;
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.depoAccountImdg = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);
        this.clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.kafkaSender = kafkaSender;
    }

    /**
     * Создание сущности TradingClearingRegistry (Код ТКР (ТСЕЛ))
     * @param request запрос на создание
     */
    public TradingClearingRegistry createTradingClearingRegistry(TradingClearingRegistryNewRequest request, IValidator validator) {
        // The id comes from the map's own sequence and is unrelated to the five-digit number
        // inside the code.
        Long id = tradingClearingRegistryImdg.nextIDSequenceFor();
        TradingClearingRegistry tradingClearingRegistry = new TradingClearingRegistry();
        tradingClearingRegistry.setId(id);
        tradingClearingRegistry.setCompanyId(request.getCompanyId());
        tradingClearingRegistry.setMoneyAccountId(request.getMoneyAccountId());
        tradingClearingRegistry.setDepoAccountId(request.getDepoAccountId());
        // Account records are looked up by accountId only when the request carries that id. They
        // serve solely as fallbacks for the registry type below.
        DepoAccount depoAccount = (request.getDepoAccountId() != null) ?
                depoAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", request.getDepoAccountId()))
                : null;
        ClearingAccount clearingAccount = (request.getMoneyAccountId() != null) ?
                clearingAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", request.getMoneyAccountId()))
                : null;
        // A missing status defaults to the key of ServiceStatus.Active; a supplied value is stored
        // as is.
        if (request.getStatus() == null) {
            tradingClearingRegistry.setStatus(ServiceStatus.Active.getKey());
            log.trace("TCR status in request not set. Use default: {}", tradingClearingRegistry.getStatus());
        } else {
            tradingClearingRegistry.setStatus(request.getStatus());
            log.trace("TCR status in request set: {}", tradingClearingRegistry.getStatus());
        }

        String tradingRegistryType;
        // Type resolution order is the explicit request type, then the depo account's type, then
        // the clearing account's type, and otherwise Owner_A. The chosen key also decides which
        // sequence the code number is taken from.
        if (request.getTradingClearingRegistryType() != null) {
            tradingRegistryType = request.getTradingClearingRegistryType();
        } else if (depoAccount != null) {
            tradingRegistryType = depoAccount.getDepoAccountType();
        } else if (clearingAccount != null) {
            tradingRegistryType = clearingAccount.getClearingAccountType();
        } else {
            tradingRegistryType = TradingClearingRegistryType.Owner_A.getKey();
        }
        tradingClearingRegistry.setTradingClearingRegistryType(tradingRegistryType);
        // Purpose is fixed to C, and the sequence search below filters on it.
        TradingClearingRegistryPurpose registryPurpose = TradingClearingRegistryPurpose.C;
        tradingClearingRegistry.setTradingClearingRegistryPurpose(registryPurpose.getKey());

        // The company is read by id because its clearing code feeds makeCode. The sequence is
        // computed before insertion, so the new record does not count itself.
        final Company company = companyImdg.getSingleObjectByID(request.getCompanyId());
        Long seqId = companySequenceNextId(request.getCompanyId(), registryPurpose, tradingRegistryType);
        String code = makeCode(company.getClearingCode(),registryPurpose, tradingRegistryType, seqId);

        log.debug("For new TCR.id={} of companyId={} next sequence={}; code={}",
                id, request.getCompanyId(), seqId, code);
        tradingClearingRegistry.setCode(code);

        Instant now = Instant.now();
        tradingClearingRegistry.setCreated(now);
        tradingClearingRegistry.setUpdated(now);
        // Insertion comes before both notifications, so the registry is already stored when
        // messages carrying its id are sent.
        tradingClearingRegistryImdg.insert(tradingClearingRegistry);
        log.info("New TCR.id={} was created.", tradingClearingRegistry.getId());

        sendNotificationToReportSvc(tradingClearingRegistry);
        sendNotificationToClearingSvc(tradingClearingRegistry);

        log.debug("successfully processed, id {}", id);
        return tradingClearingRegistry;
    }

    /**
     * Builds a registry from already resolved business objects: the company and the money account
     * are required, and the depo account is optional. It sets purpose C and timestamps, then
     * stores the record and notifies both services in the same order as the request-based
     * overload.
     */
    public TradingClearingRegistry createTradingClearingRegistry(TradingClearingRegistryBusiness businessRequest) {
        Long id = tradingClearingRegistryImdg.nextIDSequenceFor();
        TradingClearingRegistry tradingClearingRegistry = new TradingClearingRegistry();
        tradingClearingRegistry.setId(id);
        tradingClearingRegistry.setCompanyId(businessRequest.getCompany().getId());
        tradingClearingRegistry.setMoneyAccountId(businessRequest.getMoneyAccount().getId());
        // The depo account id is set only when the Optional holds a value; otherwise it stays
        // unset.
        businessRequest.getDepoAccount().ifPresent(depoAccount -> tradingClearingRegistry.setDepoAccountId(depoAccount.getId()));

        if (businessRequest.getTradingClearingRegistryType().isEmpty() && businessRequest.getDepoAccount().isPresent()) {
        }
        TradingClearingRegistryPurpose registryPurpose = TradingClearingRegistryPurpose.C;
        tradingClearingRegistry.setTradingClearingRegistryPurpose(registryPurpose.getKey());

        businessRequest.getCompany();

        Instant now = Instant.now();
        tradingClearingRegistry.setCreated(now);
        tradingClearingRegistry.setUpdated(now);
        tradingClearingRegistryImdg.insert(tradingClearingRegistry);
        log.info("New TCR.id={} was created.", tradingClearingRegistry.getId());

        sendNotificationToReportSvc(tradingClearingRegistry);
        sendNotificationToClearingSvc(tradingClearingRegistry);

        log.debug("successfully processed, id {}", id);
        return tradingClearingRegistry;
    }
    /**
     * Получить след. номер в последовательности для ТКР компании
     * @param companyId первичный ключ компании
     * @param registryPurpose тип ТКР
     * @param tradingRegistryType вид ТКР
     * @return следущий номер
     */
    private Long companySequenceNextId(Long companyId, TradingClearingRegistryPurpose registryPurpose, String tradingRegistryType) {
        // Matches on all three of company id, purpose key and type key, so each combination has
        // its own number series.
        final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg
                = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        final ImdgPredicateBuilder pb = tradingClearingRegistryImdg.predicateBuilder();
        final Collection<TradingClearingRegistry> existTCR = tradingClearingRegistryImdg.getCollectionObjectsByPredicate(
                pb.and(
                        pb.equals("companyId", companyId),
                        pb.equals("tradingClearingRegistryPurpose", registryPurpose.getKey()),
                        pb.equals("tradingClearingRegistryType", tradingRegistryType)
                )
        );
        // When nothing matches, the series starts at 1.
        if (existTCR.isEmpty()) {
            log.trace("For company id={} not found exist TCR.", companyId);
            return 1L;
        } else {
            log.trace("For company id={} found {} exist TCR.", companyId, existTCR.size());
            // берем из кодов всех существующих ТКР самую "старшую" цифровую часть и увеличиваем на 1
            long maxN = 0L;
            for(TradingClearingRegistry tcr : existTCR) {
                final Long codeN = this.parseCodeSeqId(tcr.getCode());
                // Codes that fail to parse give null and are skipped, so if none parse, maxN stays
                // 0 and the result is 1. For example, existing codes ending in 00003 and 00010
                // give a maximum of 10 and return 11.
                if (codeN != null) {
                    if (maxN < codeN) maxN = codeN;
                }
            }
            return maxN + 1;
        }
    }

    /**
     * Получить номер последовательности из кода ТКР
     * @param code код ТКР
     * @return извлеченная цифровая часть
     */
    private Long parseCodeSeqId(String code) {
        // Null or blank codes give null, which the caller treats as carrying no number.
        if (code == null || code.isBlank()) {
            return null;
        } else {
            try {
                // попытка разбора серии цифр с конца (последние 5 знаков)
                String toParse = code.trim();
                // After trimming, codes of five characters or fewer are parsed whole. For example,
                // 0012CxT00007 yields 00007, which is 7. A tail containing a letter throws
                // NumberFormatException, which is logged and turned into null.
                if (toParse.length() > 5) {
                    toParse = toParse.substring(toParse.length() - 5);
                }
                return Long.parseLong(toParse);
            } catch (NumberFormatException nan) {
                log.warn("Can not parse number from TCR code \"{}\": {}", code, nan.getMessage());
                return null;
            }
        }
    }

    /**
     * Построить код ТКР
     * @param companyClearingCode расчетный код компании
     * @param registryPurpose назначение ТКР
     * @param tradingRegistryType вид ТКР
     * @param id очередной номер
     * @return сгенеренный код ТКР
     */
    private String makeCode(String companyClearingCode, TradingClearingRegistryPurpose registryPurpose,
                            String tradingRegistryType, Long id) {
        // The clearing code is cut to its last four characters and left-padded with zeros to four:
        // 12 becomes 0012 and ABC12345 becomes 2345.
        String code = companyClearingCode;
        if (code.length() > 4) {
            code = code.substring(code.length() - 4);
        }
        code = "%4s".formatted(code).replace(' ', '0');
        // The literal C, the type key and a literal T follow; with type key x, the middle part is
        // CxT.
        code += "C";
        String trType = tradingRegistryType + "T";
        code += trType;
        // The number is zero-padded to five digits and, above 99999, cut to its last five, so 7
        // becomes 00007 and 123456 becomes 23456. Full example: clearing code 12, type x and id 7
        // give 0012CxT00007.
        String sId = "%5s".formatted(id).replace(' ', '0');
        if (sId.length() > 5) {
            sId = sId.substring(sId.length() - 5);
        }
        code += sId;
        return code;
    }

    /**
     * Отправить сообщение в кафку для уведомления о создании ТКР
     * @param tradingClearingRegistry созданный ТКР
     */
    private void sendNotificationToClearingSvc(TradingClearingRegistry tradingClearingRegistry) {
        // The clearing service message names the company and the new registry id, and goes to the
        // registry-new topic.
        final CreateRegistryRequest request = new CreateRegistryRequest();
        request.setCompanyId(tradingClearingRegistry.getCompanyId());
        request.setTradingClearingRegistryId(tradingClearingRegistry.getId());

        log.debug("Send message to kafka \"{}\": {}", "registry-new", LogFormatter.toStringWrapper(request));
        kafkaSender.sendRequestToQueue("registry-new", request);
    }

    /**
     * Отправить сообщение в кафку для уведомления сервиса репортов о создании ТКР
     * @param tradingClearingRegistry созданный ТКР
     */
    private void sendNotificationToReportSvc(TradingClearingRegistry tradingClearingRegistry) {
        // The report notification names the new registry (015_reports' NTCR reads it by id).
        NotificationRequest request = new NotificationRequest();
        // The registry id travels as consumerId on the create-notification-ntcr topic. This
        // message is sent before the clearing notification, because both create paths call this
        // method first.
        request.setConsumerId(tradingClearingRegistry.getId());

        log.debug("Send message to kafka \"{}\": {}", "create-notification-ntcr", LogFormatter.toStringWrapper(request));
        kafkaSender.sendRequestToQueue("create-notification-ntcr", request);
    }
}
