/*
 * Consumes gateway messages about bonds, equities, money-market securities and currency pairs from
 * Kafka destinations and creates or updates the matching objects in IMDG maps. Each handler first
 * looks for an existing security by its securitySymbol. If none is found it calls the
 * type-specific service's create method; otherwise it builds an update request from the found
 * object and calls the update method. Bond and equity messages also resolve the issuer company by
 * UUID, then create or update the listings, coupon periods and cash flows they carry, each tied to
 * the resulting security id. Currency pair messages get one listing built from the pair itself.
 * Handlers return null when no error response was made, and the handlers are registered in
 * afterPropertiesSet before the inherited init runs.
 */
package ru.tordenor.clearing.securities.service.cud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriod;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.platform.dictionary.CurrencyPairDictionary;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.EquitySecurityGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.FixedIncomeGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.company.SecurityFondGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CouponPeriodUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeCashFlowUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.ListingUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewGatewayRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.security.CurrencyPairSecurityUpdateRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.clearing.securities.validation.ValidationProvider;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.enumeration.UserRole;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.error.ValidationException;

/**
 * Класс для раскладывания по IMDG сообщений из шлюза о бумагах.
 * <p>
 * Для каждого сообщения бумага ищется по тикеру (securitySymbol) и создается либо обновляется,
 * после чего создаются либо обновляются ее дочерние объекты (listing, купонные периоды, денежные потоки).
 */
@Service
public class GatewaySecurityService extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Typed IMDG maps, each obtained once in the constructor by map name and then shared by all
     * handlers for lookups.
     */
    private final Imdg<FixedIncomeSecurity> fixedIncomeSecurityImdg;
    private final Imdg<EquitySecurity> equitySecurityImdg;
    private final Imdg<MoneyMarketSecurity> moneyMarketSecurityImdg;
    private final Imdg<CurrencyPairSecurity> currencyPairSecurityImdg;
    private final Imdg<Listing> listingImdg;
    private final Imdg<CouponPeriod> couponPeriodImdg;
    private final Imdg<FixedIncomeCashFlow> fixedIncomeCashFlowImdg;
    private final Imdg<CompanySymbols> companySymbolsImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<CurrencyPairDictionary> currencyPairDictionaryImdg;

    /**
     * Kept so afterPropertiesSet can wait for the grid to become available before init.
     */
    private final ImdgProvider imdgProvider;
    private final ImdgId idGenerator;

    /**
     * Type-specific services that do the actual create and update; this class only chooses between
     * the create path and the update path and builds the requests.
     */
    private final FixedIncomeSecurityService fixedIncomeSecurityService;
    private final EquitySecurityService equitySecurityService;
    private final MoneyMarketSecurityService moneyMarketSecurityService;
    private final CurrencyPairSecurityService currencyPairSecurityService;
    private final ListingService listingService;
    private final CouponPeriodService couponPeriodService;
    private final FixedIncomeCashFlowService fixedIncomeCashFlowService;

    private final ValidationProvider validation;
    private final UserRoleVerification userRoleVerification;
    private final ValidationHelper validationHelper;

    /**
     * Turns an error enum from a ValidationException into readable text for the logs.
     */
    private final IMessageResolver messageResolver;

    /**
     * Builds the non-null RequestInfoUpdate that signals a failed request back to the queue
     * consumer.
     */
    private final RequestHelper requestHelper;

    /**
     * Wired by Spring; the Kafka consumer and producer go to the QueueConsumer superclass, and
     * every map is fetched from the provider here rather than lazily.
     */
    @Autowired
    public GatewaySecurityService(Consumer<String, Object> kafkaQueue,
                                  Producer<String, Object> kafkaProducer,
                                  ImdgProvider imdgProvider,
                                  ValidationProvider validation,
                                  UserRoleVerification userRoleVerification, ValidationHelper validationHelper,
                                  RequestHelper requestHelper,
                                  IMessageResolver messageResolver, FixedIncomeSecurityService fixedIncomeSecurityService,
                                  EquitySecurityService equitySecurityService, MoneyMarketSecurityService moneyMarketSecurityService,
                                  CurrencyPairSecurityService currencyPairSecurityService,
                                  ListingService listingService, CouponPeriodService couponPeriodService,
                                  FixedIncomeCashFlowService fixedIncomeCashFlowService) {
        // The superclass must get the queue objects first, since Java requires the super call
        // before any field assignment in the constructor body.
        super(kafkaQueue, kafkaProducer);
        this.validation = validation;

        // Map names are plain strings; a name that does not match the grid's configuration only
        // shows up when a handler queries that map.
        this.fixedIncomeSecurityImdg = imdgProvider.getImdg("Map_FixedIncomeSecurity", FixedIncomeSecurity.class);
        this.equitySecurityImdg = imdgProvider.getImdg("Map_EquitySecurity", EquitySecurity.class);
        this.moneyMarketSecurityImdg = imdgProvider.getImdg("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
        this.currencyPairSecurityImdg = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
        this.currencyPairDictionaryImdg = imdgProvider.getImdg("Map_CurrencyPairDictionary", CurrencyPairDictionary.class);
        this.currencyPairSecurityService = currencyPairSecurityService;
        this.listingImdg = imdgProvider.getImdg("Map_Listing", Listing.class);
        this.couponPeriodImdg = imdgProvider.getImdg("Map_CouponPeriod", CouponPeriod.class);
        this.fixedIncomeCashFlowImdg = imdgProvider.getImdg("Map_FixedIncomeCashFlow", FixedIncomeCashFlow.class);
        this.companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);

        this.imdgProvider = imdgProvider;
        // The id generator comes from the same provider as the maps.
        this.idGenerator = imdgProvider.getImdgIdGenerator();

        // The stored verifier is whatever setRoleForVerification returns after the Admin role has
        // been set on the injected instance.
        this.userRoleVerification = userRoleVerification.setRoleForVerification(UserRole.Admin);
        this.validationHelper = validationHelper;
        this.requestHelper = requestHelper;

        this.messageResolver = messageResolver;

        this.fixedIncomeSecurityService = fixedIncomeSecurityService;
        this.equitySecurityService = equitySecurityService;
        this.moneyMarketSecurityService = moneyMarketSecurityService;

        this.listingService = listingService;
        this.couponPeriodService = couponPeriodService;
        this.fixedIncomeCashFlowService = fixedIncomeCashFlowService;
    }


    /**
     * Runs after Spring has injected the bean, so every field is ready before any message can
     * reach a handler.
     */
    @Override
    public void afterPropertiesSet() {
        // Both bond and equity destinations go to newSecurities; that method chooses the branch by
        // the payload's securityType field, not by the destination it came from.
        callback(FixedIncomeGatewayRequest.class)
                .setFunction(this::newSecurities)
                .forDestination("security-bond-gateway-request-new", callbacks::put);
        callback(EquitySecurityGatewayRequest.class)
                .setFunction(this::newSecurities)
                .forDestination("security-eqty-gateway-request-new", callbacks::put);
        // The money-market handler takes a typed BaseRequest, unlike the other three, which cast
        // the payload themselves.
        callback(MoneyMarketSecurityNewGatewayRequest.class)
                .setFunction(this::newMoneyMarketSecurity)
                .forDestination("money-gateway-market-security", callbacks::put);
        callback(CurrencyPairSecurityNewGatewayRequest.class)
                .setFunction(this::newSecuritiesCurrencyPair)
                .forDestination("currency-pair-securities-gateway-new", callbacks::put);


        // Blocks until the grid answers. Handler registration comes first, so the callbacks map is
        // already full when the inherited init runs.
        imdgProvider.waitAvailable();
        init();
    }

    /**
     * Поиск компании с указанным UUID
     * @param byUuid искомый uuid
     * @return id найденной компании либо null
     */
    Long findCompany(String byUuid) {
        // A message without a UUID is logged and leaves the issuer as null instead of failing.
        if (byUuid == null) {
            log.warn("Request without company UUID");
            return null;
        }

        // Issuer lookup goes through the symbol table: rows whose symbol kind is UUID and whose
        // value equals the given UUID.
        Collection<CompanySymbols> companySymbols = companySymbolsImdg.getCollectionObjectsByFieldValues(
                Map.of("companySymbol", CompanySymbol.UUID.getKey(), "companySymbolValue", byUuid));
        if (companySymbols.isEmpty()) {
            log.warn("Company not found with uuid={}", byUuid);
            return null;
        }

        // Duplicate symbol rows are tolerated. The first row in the collection's iteration order
        // wins, so which company is picked is not fixed when there are several.
        if (companySymbols.size() > 1) {
            log.warn("For {} = {} found {} company_symbol, use first"
                    , CompanySymbol.UUID.getKey(), byUuid, companySymbols.size());
        }
        // The company row is read only to check its status.
        Long companyId = companySymbols.iterator().next().getCompanyId();
        //проверим что эта компания активна
        Company company = companyImdg.getSingleObjectByID(companyId);
        // A missing or non-Active company is only logged at info level. The id is still returned,
        // so such a company can still be set as issuer.
        if (company == null || !WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
            log.info("Found companySymbols UUID {}, company.id={} not exist or disabled", byUuid, companyId);
        }
        // Returns null only when no UUID was given or no symbol row matched.
        return companyId;
    }

    /**
     * Поиск ожидаемых бумаг. Могут находиться ошибочные дубли.
     * @param imdg imdg ожидаемых бумаг
     * @param securitySymbol искомый symbol
     * @return найденная бумага
     * @param <T> тип бумаги
     */
    <T extends Security> T findSecurityBySecuritySymbol(Imdg<T> imdg, final String securitySymbol) {
        //пустой symbol не допустим
        if (StringUtils.isEmpty(securitySymbol)) {
            return null;
        }

        // Exact match on securitySymbol in the given map. The method is generic, so the same
        // lookup serves all four security kinds.
        Collection<T> securities = imdg.getCollectionObjectsByFieldValues(Map.of("securitySymbol", securitySymbol));
        if (securities.isEmpty()) {
            log.trace("{} not found by securitySymbol={}", imdg.getMapName(), securitySymbol);
            return null;
        }
        // Duplicates are only warned about; callers then update whichever one comes first, and the
        // others stay untouched.
        if (securities.size() > 1) {
            log.warn("Found {} {} by securitySymbol={}", securities.size(), imdg.getMapName(), securitySymbol);
        }
        T security = securities.iterator().next();
        log.trace("Found {}[{}] with securitySymbol={}", imdg.getMapName(), security.getId(), securitySymbol);
        return security;
    }

    /**
     * Создает или обновляет валютную пару по тикеру (securitySymbol), затем создает или обновляет ее listing.
     *
     * @param baseRequest новая валютная пара
     * @return ошибка либо null
     */
    private RequestInfoUpdate newSecuritiesCurrencyPair(BaseRequest<?> baseRequest) {
        log.debug("CurrencyPairSecurityGatewayRequest id={} received", baseRequest.getId());
        // The cast holds because this method is registered only for the currency-pair gateway
        // destination.
        CurrencyPairSecurityNewGatewayRequest req = (CurrencyPairSecurityNewGatewayRequest) baseRequest.getRequestPayload();

        Security security = null;
        Long securityId = null;

        try {
            CurrencyPairSecurityNewRequest currencyPairRequest = req.getCurrencySecurityNewRequest();
            // A message without the inner pair request falls through to the final success return
            // after a warning.
            if (currencyPairRequest != null) {
                //пустой symbol не допустим
                if (StringUtils.isEmpty(currencyPairRequest.getSecuritySymbol())) {
                    log.warn("Skip creating CurrencyPairSecurity without securityId");
                    // Returns null, which counts as success, so the message is consumed without an
                    // error response.
                    return null;
                } else {
                    log.debug("Processed request with securitySymbol: {}", currencyPairRequest.getSecuritySymbol());
                }

                // Missing currency codes do not stop processing. The pair is still created or
                // updated, just without a currencyPairId.
                if (req.getLotCurrencyLetterCode() == null || req.getMatchedCurrencyLetterCode() == null) {
                    log.warn("Required field was empty: LotCurrencyLetterCode={}, MatchedCurrencyLetterCode={}"
                            , req.getLotCurrencyLetterCode(), req.getMatchedCurrencyLetterCode());
                } else {
                    // Looks up the dictionary pair by base currency (lot currency) and quote
                    // currency (matched currency), for example a lot in one currency quoted in
                    // another. The order of the two codes matters.
                    CurrencyPairDictionary currencyPairD = currencyPairDictionaryImdg.getFirstObjectByFieldValues(
                            Map.of("baseCurrency", req.getLotCurrencyLetterCode(),
                                    "quoteCurrency", req.getMatchedCurrencyLetterCode()));
                    if (currencyPairD == null) {
                        log.warn("CurrencyPairDictionary not found by {}/{}", req.getLotCurrencyLetterCode(),
                                req.getMatchedCurrencyLetterCode());
                    } else {
                        log.trace("CurrencyPairId={} by {}/{}", currencyPairD.getId(), req.getLotCurrencyLetterCode(),
                                req.getMatchedCurrencyLetterCode());
                        // Writes the resolved id into the incoming request so that the create path
                        // and toUpdateRequest both pick it up.
                        currencyPairRequest.setCurrencyPairId(currencyPairD.getId());
                    }
                }

                //пробуем найти вначале, потом создаем
                String securitySymbol = currencyPairRequest.getSecuritySymbol();
                // Lookup is only in the currency-pair map; a security with the same symbol in
                // another map is not seen.
                security = findSecurityBySecuritySymbol(currencyPairSecurityImdg, securitySymbol);
                if(security == null) {
                    // On the create path, a ValidationException leaves security null, so the catch
                    // block returns an error response.
                    security = currencyPairSecurityService.newCurrencyPairSecurity0(currencyPairRequest);
                } else {
                    // On the update path, security already holds the found object. If the update
                    // throws, the catch block continues with the found security's id.
                    CurrencyPairSecurityUpdateRequest updateRequest = toUpdateRequest(security, currencyPairRequest);
                    security = currencyPairSecurityService.updateCurrencyPairSecurity0(updateRequest);
                }
                // The id is taken from the object the service returned, or from the found one if
                // only the lookup succeeded.
                securityId = security.getId();

                //далее создание listing
                ListingNewRequest listingReq = new ListingNewRequest();
                listingReq.setSecurityId(securityId);
                // The market comes from the gateway's trade mode. Together with securityId it is
                // the key findListing uses, so one listing is kept per security and market.
                listingReq.setMarket(req.getTradeMode());
                listingReq.setLotSize(currencyPairRequest.getLotSize());
                listingReq.setSymbolCode(currencyPairRequest.getSecuritySymbol());
                listingReq.setMinStep(currencyPairRequest.getMinStep());
                listingReq.setPrecision(currencyPairRequest.getPrecision());
                listingReq.setSymbolName(security.getFullName());
                // The trading currency is set to RUB for every currency pair listing, whatever
                // currencies the pair has.
                listingReq.setTradingCurrency(CurrencyCode.RUB.getKey());

                // A listing that already exists for this security and market is updated rather
                // than created again.
                Listing existListing = findListing(listingReq);
                if (existListing == null) {
                    log.trace("For currency pair security[{}] do new Listing", securityId);
                    Listing listing = listingService.newListing0(listingReq);
                    log.debug("New listing.id={}", listing.getId());
                } else {
                    log.trace("For currency pair security[{}] do update Listing[{}]",
                            securityId, existListing.getId());
                    ListingUpdateRequest partUpdateRequest = toUpdateRequest(existListing, listingReq);
                    Listing listing = listingService.updateListing0(partUpdateRequest);
                    log.debug("Has updated listing.id={}", listing.getId());
                }
            } else {
                log.warn("currencyPairSecurityGatewayRequest is null");
            }
        } catch (ValidationException expected) {
            // Only a failure before any security was found or created becomes an error response.
            // This also covers failures in the listing step, since that step shares this single
            // catch block.
            if (security == null) {
                log.error("Error create or update issue: {}", messageResolver.resolve(expected.getEnumMsg()));
                return requestHelper.makeErrorResponse(baseRequest, expected.getEnumMsg());
            } else {
                // A found or created security turns the failure into a warning, and the method
                // still reports success.
                log.warn("Error create or update issue: {}. But issue id={} found, try continue..."
                        , messageResolver.resolve(expected.getEnumMsg()), security.getId());
            }
        }

        // Reached after a successful run, after a warning-level ValidationException, or when the
        // inner request was missing.
        if (security == null) {
            log.error("No new or update security.");
        } else {
            log.debug("Use security {}.id={} ({} {})",
                    security.getClass().getSimpleName(), securityId, security.getInstrumentType(), security.getShortName());
        }
        log.debug("successfully processed, request id {}", baseRequest.getId());
        // Null tells the consumer that there is nothing to report back.
        return null;
    }

    /**
     * Создает или обновляет облигацию либо акцию по тикеру (securitySymbol),
     * затем создает или обновляет ее listing, купонные периоды и денежные потоки.
     *
     * @param baseRequest новая облигация либо акция
     * @return ошибка либо null
     */
    private RequestInfoUpdate newSecurities(BaseRequest<?> baseRequest) {
        log.debug("SecurityFondGatewayRequest id={} received", baseRequest.getId());
        // Cast to the common base type; the concrete bond or equity type is cast later inside the
        // branch that matches securityType.
        SecurityFondGatewayRequest req = (SecurityFondGatewayRequest) baseRequest.getRequestPayload();

        //класс либо облигация либо бумага. передаваться может только одна а не оба разом
        //но Request универсальный, отсюда if(bond), if(security)
        //пытаемся найти компанию, которая является эмитентом, по ней поиск company, находится company_id и записывается в security.issuer_id
        Long companyId = findCompany(req.getUuid());
        // Not finding the issuer is not an error. The null id is passed on, and the update paths
        // may keep the existing issuer instead.
        if (companyId == null) {
            log.debug("CompanyId (issuer) not found.");
        } else {
            log.debug("CompanyId (issuer) found: {}", companyId);
        }

        // Declared outside the try so the catch block can tell whether a lookup or create had
        // already produced a security.
        Security security = null;

        try {
            // The three type checks are separate ifs, but a single securityType value can match
            // only one key, so at most one branch runs.
            if (InstrumentType.BOND.equalsByKey(req.getSecurityType())) {
                // The cast assumes the payload class agrees with securityType; a mismatch throws
                // ClassCastException, which this method does not catch.
                FixedIncomeGatewayRequest fixedIncomeGatewayRequest = (FixedIncomeGatewayRequest) req;
                FixedIncomeSecurityNewRequest fixedIncomeRequest = fixedIncomeGatewayRequest.getSecurity();
                //пустой symbol не допустим
                if (StringUtils.isEmpty(fixedIncomeRequest.getSecuritySymbol())) {
                    log.warn("Skip creating eqtySecurtity without securityId: uuid: {}", req.getUuid());
                    // Skips the whole message, so listings, coupon periods and cash flows in it
                    // are dropped as well.
                    return null;
                } else {
                    log.debug("Processed request with securitySymbol: {}", fixedIncomeRequest.getSecuritySymbol());
                }
                // The issuer is set before the lookup. On the update path, a null issuer is then
                // filled from the existing bond by toUpdateRequest.
                fixedIncomeRequest.setIssuerId(companyId);
                log.trace("FixedIncomeSecurityNewRequest - BOND");

                //пробуем найти вначале, потом создаем
                //Во избежании дублей проверяем наличие тикера
                String securitySymbol = fixedIncomeRequest.getSecuritySymbol();
                // Bonds are searched only in the fixed-income map, so an equity with the same
                // symbol does not count as a match.
                security = findSecurityBySecuritySymbol(fixedIncomeSecurityImdg, securitySymbol);

                if (security == null) {
                    // Creation happens only when no bond with this symbol exists, which keeps a
                    // repeated message from making a second bond.
                    security = fixedIncomeSecurityService.newFixedIncome0(fixedIncomeRequest);
                } else {
                    // The found bond's id and issuer feed the update request; every other field
                    // comes from the message.
                    FixedIncomeSecurityUpdateRequest updateRequest = toUpdateRequest(security, fixedIncomeRequest);
                    security = fixedIncomeSecurityService.updateFixedIncome0(updateRequest);
                }
            }
            // Same find-then-create-or-update flow as the bond branch, but against the equity map
            // and services.
            if (InstrumentType.EQTY.equalsByKey(req.getSecurityType())) {
                EquitySecurityGatewayRequest equitySecurityGatewayRequest = (EquitySecurityGatewayRequest) req;
                EquitySecurityNewRequest equityRequest = equitySecurityGatewayRequest.getSecurity();
                //пустой symbol не допустим
                if (StringUtils.isEmpty(equityRequest.getSecuritySymbol())) {
                    log.warn("Skip creating equitySecurity without securityId: uuid: {}", req.getUuid());
                    return null;
                } else {
                    log.debug("Processed request with securitySymbol: {}", equityRequest.getSecuritySymbol());
                }
                // The issuer is set even when it is null. For an update, toUpdateRequest then
                // keeps the issuer of the existing equity.
                equityRequest.setIssuerId(companyId);
                log.trace("EquitySecurityNewRequest - FOND");

                //пробуем найти вначале, потом создаем
                String securitySymbol = equityRequest.getSecuritySymbol();
                security = findSecurityBySecuritySymbol(equitySecurityImdg, securitySymbol);

                if (security == null) {
                    security = equitySecurityService.newEquity0(equityRequest);
                } else {
                    EquitySecurityUpdateRequest updateRequest = toUpdateRequest(security, equityRequest);
                    security = equitySecurityService.updateEquity0(updateRequest);

                }
            }
            // Currency pairs come through newSecuritiesCurrencyPair instead.
            if (InstrumentType.CRNC.equalsByKey(req.getSecurityType())) {
                // IllegalStateException is not a ValidationException, so it leaves this method
                // instead of producing an error response.
                throw new IllegalStateException("CRNC support in other function");
            }
        } catch (ValidationException expected) {
            // Example: a new bond whose create call throws leaves security null, so an error
            // response is returned and no child objects are processed.
            if (security == null) {
                log.error("Error create or update issue: {}", messageResolver.resolve(expected.getEnumMsg()));
                return requestHelper.makeErrorResponse(baseRequest, expected.getEnumMsg());
            } else {
                // Example: bond 17 is found, but its update throws. Security still points at bond
                // 17, so the children below are attached to id 17.
                log.warn("Error create or update issue: {}. But issue id={} found, try continue..."
                        , messageResolver.resolve(expected.getEnumMsg()), security.getId());
            }
        }

        Long securityId;
        // This branch runs when securityType matched none of the three types: no security was
        // looked up, yet the child loops still run with a null id.
        if (security == null) {
            securityId = null;
            log.error("No new or update security.");
        } else {
            securityId = security.getId();
            log.debug("Use security {}.id={} ({} {})",
                    security.getClass().getSimpleName(), securityId, security.getInstrumentType(), security.getShortName());
        }

        // Null lists are replaced with empty ones on the request itself, so the three loops below
        // need no null checks.
        if (req.getListing() == null) {
            req.setListing(new ArrayList<>());
        }
        if (req.getCouponPeriods() == null) {
            req.setCouponPeriods(new ArrayList<>());
        }
        if (req.getFixedIncomesCashFlow() == null) {
            req.setFixedIncomesCashFlow(new ArrayList<>());
        }

        // Each child item has its own try block, so one failing item is logged and the rest are
        // still processed.
        for (Object partRequestObject : req.getListing()) {
            try {
                // The listing list is iterated as Object and cast here; an element of another type
                // throws ClassCastException, which the inner catch does not handle.
                ListingNewRequest partRequest = (ListingNewRequest) partRequestObject;
                // Overwrites whatever security id the gateway sent with the id resolved above,
                // which may be null.
                partRequest.setSecurityId(securityId);
                // Matches on this security id and the item's market; a hit is updated, a miss is
                // created.
                Listing existListing = findListing(partRequest);
                if (existListing == null) {
                    log.trace("For company[{}] do new Listing", companyId);
                    Listing listing = listingService.newListing0(partRequest);
                    log.debug("New listing.id={}", listing.getId());
                } else {
                    log.trace("For company[{}] do update Listing[{}]",
                            companyId, existListing.getId());
                    ListingUpdateRequest partUpdateRequest = toUpdateRequest(existListing, partRequest);
                    Listing listing = listingService.updateListing0(partUpdateRequest);
                    log.debug("Has updated listing.id={}", listing.getId());
                }
            } catch (ValidationException expected) {
                log.warn("At request {} for securityId={} has error when create or update listing: {}",
                        baseRequest.getId(), securityId, messageResolver.resolve(expected.getEnumMsg()));
            }
        }
        // Coupon periods are keyed by security id and period number, so a repeated message updates
        // the same periods instead of adding new ones.
        for (CouponPeriodNewRequest partRequest : req.getCouponPeriods()) {
            try {
                // Forces every coupon period onto the resolved security id.
                partRequest.setSecurityId(securityId);
                // With a null security id the lookup returns null without a query, so the create
                // path is taken.
                CouponPeriod existCouponPeriod = findCouponPeriod(partRequest);
                if (existCouponPeriod == null) {
                    log.trace("For company[{}] do new CouponPeriod", companyId);
                    CouponPeriod couponPeriod = couponPeriodService.newCouponPeriod0(partRequest);
                    log.debug("New couponPeriod.id={}", couponPeriod.getId());
                } else {
                    log.trace("For company[{}] do update CouponPeriod[{}]",
                            companyId, existCouponPeriod.getId());
                    CouponPeriodUpdateRequest partUpdateRequest = toUpdateRequest(existCouponPeriod, partRequest);
                    CouponPeriod couponPeriod = couponPeriodService.updateCouponPeriod0(partUpdateRequest);
                    log.debug("Has update couponPeriod.id={}", couponPeriod.getId());
                }
            } catch (ValidationException expected) {
                // Failure on one coupon period does not stop the remaining periods or the cash
                // flows after them.
                log.warn("At request {} for securityId={} has error when create or update couponPeriod: {}",
                        baseRequest.getId(), securityId, messageResolver.resolve(expected.getEnumMsg()));
            }
        }
        //securityId передается в поле securitySymbol
        for (FixedIncomeCashFlowNewRequest partRequest : req.getFixedIncomesCashFlow()) {
            try {
                // String.valueOf turns a null id into the text "null". findFixedIncomeCashFlow
                // cannot parse that text and reports no match, so a create is attempted.
                partRequest.setSecuritySymbol(String.valueOf(securityId));
                // The lookup parses the id back out of securitySymbol; for example, "42" becomes
                // 42L and is then matched with number and valueDate.
                FixedIncomeCashFlow existFixedIncomeCashFlow = findFixedIncomeCashFlow(partRequest);
                if (existFixedIncomeCashFlow == null) {
                    log.trace("For company[{}] do new FixedIncomeCashFlow", companyId);
                    FixedIncomeCashFlow fixedIncomeCashFlow = fixedIncomeCashFlowService.fixedIncomeCashFlowNew0(partRequest);
                    log.debug("New fixedIncomeCashFlow.id={}", fixedIncomeCashFlow.getId());
                } else {
                    log.trace("For company[{}] do update FixedIncomeCashFlow[{}]",
                            companyId, existFixedIncomeCashFlow.getId());
                    FixedIncomeCashFlowUpdateRequest partUpdateRequest = toUpdateRequest(existFixedIncomeCashFlow, partRequest);
                    FixedIncomeCashFlow fixedIncomeCashFlow = fixedIncomeCashFlowService.fixedIncomeCashFlowUpdate0(partUpdateRequest);
                    log.debug("Has update fixedIncomeCashFlow.id={}", fixedIncomeCashFlow.getId());
                }
            } catch (ValidationException expected) {
                // A failing cash flow is logged and skipped like the other child items.
                log.warn("At request {} for securityId={} has error when create or update fixedIncomeCashFlow: {}",
                        baseRequest.getId(), securityId, messageResolver.resolve(expected.getEnumMsg()));
            }
        }
        // Reported as success even when no security was resolved or some child items failed; those
        // cases appear only in the logs.
        log.debug("successfully processed, request id {}", baseRequest.getId());
        return null;
    }

    /**
     * Ищем listing по security_id, market
     *
     * @param byRequest при каких параметрах искать
     * @return найденный (либо нет) объект
     */
    Listing findListing(ListingNewRequest byRequest) {
        // A HashMap is used because the values can be null, and Map.of rejects null values.
        Map<String, Comparable<?>> query = new HashMap<>();
        query.put("securityId", byRequest.getSecurityId());
        // Security id and market together act as the listing's natural key.
        query.put("market", byRequest.getMarket());
        // Takes the first match, so duplicates with the same key are not detected here.
        Listing existListing = listingImdg.getFirstObjectByFieldValues(query);
        if (existListing == null) {
            log.trace("Listing not found by query {}", query);
        } else {
            log.trace("Found listing.id={} by query {}", existListing.getId(), query);
        }

        return existListing;
    }

    /**
     * Ищем coupon_period по security_id, number
     *
     * @param byRequest при каких параметрах искать
     * @return найденный (либо нет) объект
     */
    CouponPeriod findCouponPeriod(CouponPeriodNewRequest byRequest) {
        // Without a security id there is no key to match on, and the caller treats the null result
        // as not found.
        if (byRequest.getSecurityId() == null) {
            return null;
        }
        ImdgPredicateBuilder pb = couponPeriodImdg.predicateBuilder();
        // Both conditions must hold: same security and same coupon number.
        CouponPeriod existCouponPeriod = couponPeriodImdg.getFirstObjectByPredicate(pb.and(
                pb.equals("securityId", byRequest.getSecurityId()),
                pb.equals("number", byRequest.getNumber())));
        if (existCouponPeriod == null) {
            log.trace("CouponPeriod not found by securityId={}", byRequest.getSecurityId());
        } else {
            log.trace("CouponPeriod.id={} found by securityId={}", existCouponPeriod.getId(), byRequest.getSecurityId());
        }
        return existCouponPeriod;
    }

    /**
     * Ищем fixed_income_cash_flow по security_id, number, value_date
     *
     * @param byRequest при каких параметрах искать
     * @return найденный (либо нет) объект
     */
    FixedIncomeCashFlow findFixedIncomeCashFlow(FixedIncomeCashFlowNewRequest byRequest) {
        Long securityId;
        try {
            // The id travels as text in securitySymbol, so it must be parsed back into a Long
            // before querying.
            securityId = Long.valueOf(byRequest.getSecuritySymbol());
        } catch (NumberFormatException | NullPointerException nan) {
            // Both a null symbol and a non-numeric one end here. The null result makes the caller
            // create a new cash flow instead of updating one.
            log.error("Not a number \"{}\": {}", byRequest.getSecuritySymbol(), nan.toString());
            return null;
        }
        Map<String, Comparable<?>> query = new HashMap<>();
        query.put("securityId", securityId);
        // Number and valueDate narrow the search only when present. If both are null, any cash
        // flow of the security matches, and the first one found is updated.
        if(byRequest.getNumber() != null) {
            query.put("number", byRequest.getNumber());
        }
        if(byRequest.getValueDate() != null) {
            query.put("valueDate", byRequest.getValueDate());
        }
        // Returns the first match; there is no duplicate check.
        FixedIncomeCashFlow existFixedIncomeCashFlow = fixedIncomeCashFlowImdg.getFirstObjectByFieldValues(query);
        if (existFixedIncomeCashFlow == null) {
            log.trace("FixedIncomeCashFlow not found by securityId={}", securityId);
        } else {
            log.trace("FixedIncomeCashFlow.id={} found by securityId={}", existFixedIncomeCashFlow.getId(), securityId);
        }
        return existFixedIncomeCashFlow;
    }

    /**
     * Преобразуем Request к Update Request.
     * Если в запросе нет эмитента, сохраняется эмитент существующей бумаги.
     *
     * @param security обновляем
     * @param newRequest обновление
     * @return обновленное
     */
    FixedIncomeSecurityUpdateRequest toUpdateRequest(Security security, FixedIncomeSecurityNewRequest newRequest) {
        // Fields that appear in the update request are copied from the message, except the id and
        // possibly the issuer.
        FixedIncomeSecurityUpdateRequest updateRequest = new FixedIncomeSecurityUpdateRequest();
        updateRequest.setId(security.getId());
        // Fills the issuer on the incoming request as a side effect. Example: issuer UUID not
        // found, so companyId is null; the existing bond has issuer 5, so 5 is written back and
        // sent in the update.
        if (newRequest.getIssuerId() == null && security.getIssuerId() != null) {
            newRequest.setIssuerId(security.getIssuerId());
            log.debug("Issuer exist in security[{}].issuerId={}, do leave them.",
                    security.getId(), security.getIssuerId());
        }

        // Every field below is copied as given, so a null in the message is passed to the update
        // service as null.
        updateRequest.setSecuritySymbol(newRequest.getSecuritySymbol());
        updateRequest.setShortName(newRequest.getShortName());
        updateRequest.setFullName(newRequest.getFullName());
        updateRequest.setIsin(newRequest.getIsin());
        updateRequest.setBondType(newRequest.getBondType());
        updateRequest.setLotSize(newRequest.getLotSize());
        updateRequest.setNominalValue(newRequest.getNominalValue());
        updateRequest.setNominalForDate(newRequest.getNominalForDate());
        updateRequest.setNominalCurrency(newRequest.getNominalCurrency());
        updateRequest.setMaturityDate(newRequest.getMaturityDate());
        updateRequest.setCoupon(newRequest.getCoupon());
        updateRequest.setCouponFrequency(newRequest.getCouponFrequency());
        // Read after the fallback above, so it carries either the resolved company or the existing
        // issuer.
        updateRequest.setIssuerId(newRequest.getIssuerId());
        updateRequest.setShortNameEng(newRequest.getShortNameEng());
        updateRequest.setFullNameEng(newRequest.getFullNameEng());
        updateRequest.setWorkflowStatus(newRequest.getWorkflowStatus());
        updateRequest.setInstrumentType(newRequest.getInstrumentType());
        return updateRequest;
    }

    /**
     * Преобразуем Request к Update Request
     * @param security обновляем
     * @param newRequest обновление
     * @return обновленное
     */
    EquitySecurityUpdateRequest toUpdateRequest(Security security, EquitySecurityNewRequest newRequest) {
        // Unlike the bond version, this one leaves the incoming request unchanged and chooses the
        // issuer inline.
        EquitySecurityUpdateRequest updateRequest = new EquitySecurityUpdateRequest();
        updateRequest.setId(security.getId());

        updateRequest.setSecuritySymbol(newRequest.getSecuritySymbol());
        updateRequest.setShortName(newRequest.getShortName());
        updateRequest.setFullName(newRequest.getFullName());
        updateRequest.setIsin(newRequest.getIsin());
        updateRequest.setShareType(newRequest.getShareType());
        updateRequest.setLotSize(newRequest.getLotSize());
        // Example: incoming issuer null and existing issuer 9 gives 9; incoming issuer 3 gives 3.
        updateRequest.setIssuerId(newRequest.getIssuerId() != null ? newRequest.getIssuerId() : security.getIssuerId());
        updateRequest.setShortNameEng(newRequest.getShortNameEng());
        updateRequest.setFullNameEng(newRequest.getFullNameEng());
        updateRequest.setWorkflowStatus(newRequest.getWorkflowStatus());
        updateRequest.setInstrumentType(newRequest.getInstrumentType());
        return updateRequest;
    }

    /**
     * Преобразуем Request к Update Request
     * @param listing обновляем
     * @param newRequest обновление
     * @return обновленное
     */
    ListingUpdateRequest toUpdateRequest(Listing listing, ListingNewRequest newRequest) {
        // Only the id comes from the stored listing; everything else, including the lookup keys,
        // comes from the request.
        ListingUpdateRequest updateRequest = new ListingUpdateRequest();
        updateRequest.setId(listing.getId());
        // Security id and market equal the found listing's values, because findListing matched on
        // them.
        updateRequest.setSecurityId(newRequest.getSecurityId());
        updateRequest.setMarket(newRequest.getMarket());
        updateRequest.setLotSize(newRequest.getLotSize());
        updateRequest.setTradingCurrency(newRequest.getTradingCurrency());
        updateRequest.setWorkflowStatus(newRequest.getWorkflowStatus());
        updateRequest.setSymbolCode(newRequest.getSymbolCode());
        updateRequest.setSymbolName(newRequest.getSymbolName());
        updateRequest.setMinStep(newRequest.getMinStep());
        updateRequest.setPrecision(newRequest.getPrecision());
        return updateRequest;
    }

    /**
     * Преобразуем Request к Update Request
     * @param couponPeriod обновляем
     * @param newRequest обновление
     * @return обновленное
     */
    CouponPeriodUpdateRequest toUpdateRequest(CouponPeriod couponPeriod, CouponPeriodNewRequest newRequest) {
        // The id is taken from the stored period; security id and number come from the request and
        // equal the keys used in the lookup.
        CouponPeriodUpdateRequest updateRequest = new CouponPeriodUpdateRequest();
        updateRequest.setId(couponPeriod.getId());
        updateRequest.setSecurityId(newRequest.getSecurityId());
        updateRequest.setCouponRate(newRequest.getCouponRate());
        updateRequest.setNumber(newRequest.getNumber());
        updateRequest.setPeriodEndDate(newRequest.getPeriodEndDate());
        updateRequest.setPeriodStartDate(newRequest.getPeriodStartDate());
        return updateRequest;
    }

    /**
     * Преобразуем Request к Update Request
     * @param fxedIncomeCashFlow обновляем
     * @param newRequest обновление
     * @return обновленное
     */
    FixedIncomeCashFlowUpdateRequest toUpdateRequest(FixedIncomeCashFlow fxedIncomeCashFlow, FixedIncomeCashFlowNewRequest newRequest) {
        // Builds the update request from the found cash flow's id plus the message fields.
        FixedIncomeCashFlowUpdateRequest updateRequest = new FixedIncomeCashFlowUpdateRequest();
        updateRequest.setId(fxedIncomeCashFlow.getId());
        // Keeps the security id in text form, in the same securitySymbol convention used when the
        // request was prepared.
        updateRequest.setSecuritySymbol(newRequest.getSecuritySymbol());
        updateRequest.setAccruedCoupon(newRequest.getAccruedCoupon());
        updateRequest.setNominalValue(newRequest.getNominalValue());
        updateRequest.setNumber(newRequest.getNumber());
        updateRequest.setValueDate(newRequest.getValueDate());
        return updateRequest;
    }

    /**
     * Handles money-market messages. It resolves the issuer, then finds, creates or updates the
     * security by symbol. It processes no child objects and returns an error response on any
     * ValidationException.
     */
    private RequestInfoUpdate newMoneyMarketSecurity(BaseRequest<MoneyMarketSecurityNewGatewayRequest> baseRequest) {
        log.debug("MoneyMarketSecurityNewRequest id={} received", baseRequest.getId());
        // Typed payload, so no cast is needed, unlike the other handlers.
        MoneyMarketSecurityNewGatewayRequest gatewayReq = baseRequest.getRequestPayload();

        //пытаемся найти компанию, которая является эмитентом, её id записывается в security.issuer_id
        Long companyId = findCompany(gatewayReq.getUuid());

        //поиск и создание/обновление выполняются под блокировкой сервиса
        synchronized (moneyMarketSecurityService) {
            // Assumes the inner request is present; the shown code has no null check before it is
            // used.
            MoneyMarketSecurityNewRequest req = gatewayReq.getMoneyMarketSecurityNewRequest();
            // The issuer is set unconditionally. toUpdateRequest copies it as is, so a null
            // companyId is also sent on the update path.
            req.setIssuerId(companyId);
            // The lookup sits inside the synchronized block, so threads locking the same service
            // object cannot both find the symbol missing and both create it.
            MoneyMarketSecurity existMMS = findSecurityBySecuritySymbol(moneyMarketSecurityImdg, req.getSecuritySymbol());
            try {
                if (existMMS == null) {
                    // The variable is reused to hold the newly created security, only for logging
                    // its id.
                    existMMS = moneyMarketSecurityService.newMoneyMarket0(req);
                    log.debug("New moneyMarketSecurityService.id={}", existMMS.getId());
                } else {
                    // Only the id comes from the stored security; all other fields come from the
                    // message.
                    MoneyMarketSecurityUpdateRequest updateRequest = toUpdateRequest(existMMS, req);
                    existMMS = moneyMarketSecurityService.updateMoneyMarket0(updateRequest);
                    // A null result from the update service is turned into an error response with
                    // the ListingNotFound code.
                    if (existMMS == null) {
                        return requestHelper.makeErrorResponse(baseRequest, SecuritiesError.ListingNotFound);
                    }
                    log.debug("Was update moneyMarketSecurityService.id={}", existMMS.getId());
                }
                // The success return comes before the lock is released, because the whole try
                // block sits inside the synchronized block.
                return null;
            } catch (ValidationException expected) {
                log.warn("Error create or update issue: {}", expected.toString());
                // Unlike the bond and equity handler, any ValidationException here becomes an
                // error response, even when an existing security was found.
                return requestHelper.makeErrorResponse(baseRequest, expected.getEnumMsg());
            }
        }
    }

    /**
     * Преобразуем Request к Update Request
     * @param moneyMarketSecurity обновляем
     * @param newRequest обновление
     * @return обновленное
     */
    MoneyMarketSecurityUpdateRequest toUpdateRequest(MoneyMarketSecurity moneyMarketSecurity, MoneyMarketSecurityNewRequest newRequest) {
        // Copies every field from the message without any fallback to the stored values.
        MoneyMarketSecurityUpdateRequest updateRequest = new MoneyMarketSecurityUpdateRequest();
        updateRequest.setId(moneyMarketSecurity.getId());
        updateRequest.setStartDate(newRequest.getStartDate());
        updateRequest.setEndDate(newRequest.getEndDate());
        updateRequest.setNominalValue(newRequest.getNominalValue());
        updateRequest.setNominalCurrency(newRequest.getNominalCurrency());
        updateRequest.setInstrumentType(newRequest.getInstrumentType());
        updateRequest.setShortName(newRequest.getShortName());
        updateRequest.setFullName(newRequest.getFullName());
        updateRequest.setConvention(newRequest.getConvention());
        updateRequest.setShortNameEng(newRequest.getShortNameEng());
        updateRequest.setFullNameEng(newRequest.getFullNameEng());
        updateRequest.setSecuritySymbol(newRequest.getSecuritySymbol());
        updateRequest.setLotSize(newRequest.getLotSize());
        updateRequest.setTermType(newRequest.getTermType());
        updateRequest.setDescription(newRequest.getDescription());
        // No fallback: the issuer from the request, possibly null, replaces the stored one in the
        // update request.
        updateRequest.setIssuerId(newRequest.getIssuerId());
        updateRequest.setIsin(newRequest.getIsin());
        updateRequest.setClearingOrganization(newRequest.getClearingOrganization());
        updateRequest.setWorkflowStatus(newRequest.getWorkflowStatus());
        return updateRequest;
    }

    /**
     * Преобразуем Request к Update Request
     * @param currencyPairSecurity обновляем
     * @param newRequest обновление
     * @return обновленное
     */
    CurrencyPairSecurityUpdateRequest toUpdateRequest(Security currencyPairSecurity, CurrencyPairSecurityNewRequest newRequest) {
        // The first parameter is typed Security, so this overload is chosen by the currency-pair
        // request type alone.
        CurrencyPairSecurityUpdateRequest updateRequest = new CurrencyPairSecurityUpdateRequest();
        updateRequest.setId(currencyPairSecurity.getId());
        updateRequest.setInstrumentType(newRequest.getInstrumentType());
        updateRequest.setSecuritySymbol(newRequest.getSecuritySymbol());
        updateRequest.setShortName(newRequest.getShortName());
        updateRequest.setFullName(newRequest.getFullName());
        // Carries the dictionary id set earlier in newSecuritiesCurrencyPair, or null when the
        // currency codes were missing or did not match a dictionary entry.
        updateRequest.setCurrencyPairId(newRequest.getCurrencyPairId());
        updateRequest.setLotSize(newRequest.getLotSize());
        updateRequest.setMinStep(newRequest.getMinStep());
        updateRequest.setBaseUnitSize(newRequest.getBaseUnitSize());
        updateRequest.setSettlementType(newRequest.getSettlementType());
        updateRequest.setWorkflowStatus(newRequest.getWorkflowStatus());
        updateRequest.setClearingOrganization(newRequest.getClearingOrganization());
        return updateRequest;
    }
}
