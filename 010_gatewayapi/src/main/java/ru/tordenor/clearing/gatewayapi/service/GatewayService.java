/*
 * Turns messages from six Kafka topics into JSON POSTs to the inbound server, all aimed at the
 * path from getPathLOCM. afterPropertiesSet binds each topic to a handler. Each handler builds one
 * or more OutboundRequest objects and sends each one with its own RestTemplate exchange. Before
 * sending, the company, security, limit and asset handlers store each request in
 * outboundRequestByUuid under its id. The limit, asset and account-list handlers also insert a
 * GatewayResult into the "Map_GatewayResult" grid. Asset operations go out one per call, and their
 * ids are collected per incoming message in the shared sentAssets map.
 */
package ru.tordenor.clearing.gatewayapi.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import ru.zennonia.classes.statics.data.register.GatewayResult;
import ru.tordenor.clearing.gatewayapi.config.GatewayApiSettings;
import ru.tordenor.clearing.gatewayapi.config.InboundServerSettings;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.operations.SentAsset;
import ru.tordenor.clearing.gatewayapi.controller.outbound.request.OutboundRequest;
import ru.tordenor.clearing.gatewayapi.controller.outbound.response.SuccessResponse;
import ru.tordenor.clearing.gatewayapi.enums.OutboundRequestType;
import ru.tordenor.clearing.gatewayapi.service.builders.GatewayResultBuilder;
import ru.tordenor.clearing.gatewayapi.service.builders.OutboundRequestBuilder;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationListRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.GatewayTaskRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.ReportPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SendReportRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SendTkrRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.LimExportedRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.ReportType;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

@Service
public class GatewayService extends QueueConsumer implements InitializingBean {

  private final Logger log = LoggerFactory.getLogger(this.getClass());

  private final UserRoleVerification userRoleVerification;
  private final RestTemplate restTemplate;
  private final InboundServerSettings inboundServerSettings;
  /**
   * Maps the id of an incoming asset-operation message to one SentAsset per operation, each
   * pairing the outbound request id with the operation's entity id. It is injected under the
   * "sentAssets" qualifier, and this class only writes to it.
   */
  private final Map<Long, List<SentAsset>> sentAssets;
  /**
   * Keyed by OutboundRequest id and filled before the POST, so an entry exists even when the
   * exchange then throws. Report and account-list requests are not stored here, and nothing here
   * reads or removes entries.
   */
  private final Map<UUID, OutboundRequest> outboundRequestByUuid;
  /**
   * Holds GatewayResult entries for limit, asset and account-list requests. Each entry is inserted
   * before its POST.
   */
  protected final Imdg<GatewayResult> gatewayResultImdg;

  /**
   * Appears only in the warning text of makeContentByReportRequest; this class matches nothing
   * against it. A name such as "deals_123456789012345.csv" would match, with group 1 "deals" and
   * group 2 the fifteen digits.
   */
  private static final Pattern REPORT_FILE_NAME_PATTERN = Pattern.compile("(\\S*)_(\\d{15}).csv");


  public GatewayService(Consumer<String, Object> kafkaQueue,
                        Producer<String, Object> kafkaProducer,
                        @Qualifier("rest-template") RestTemplate restTemplate,
                        UserRoleVerification userRoleVerification,
                        GatewayApiSettings gatewayApiSettings,
                        @Qualifier("sentAssets") Map<Long, List<SentAsset>> sentAssets,
                        Map<UUID, OutboundRequest> outboundRequestByUuid,
                        ImdgProvider imdgProvider) {
    super(kafkaQueue, kafkaProducer);
    this.restTemplate = restTemplate;
    this.userRoleVerification = userRoleVerification;
    // Only the inbound-server part of the settings is kept, and every URL this class builds comes
    // from it.
    this.inboundServerSettings = gatewayApiSettings.getInboundServer();
    this.sentAssets = sentAssets;
    this.outboundRequestByUuid = outboundRequestByUuid;
    gatewayResultImdg = imdgProvider.getImdg("Map_GatewayResult", GatewayResult.class);
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // Each chain binds a payload class, a handler and a topic, then registers them through
    // callbacks::put. init() runs only after all six are in the map.
    callback(GatewayTaskRequest.class)
            .setConsumer(this::requestOnDemandCompany)
            .forDestination(Task.loadParty_LOCM.topic(), callbacks::put);
    callback(GatewayTaskRequest.class)
            .setConsumer(this::requestOnDemandSecurity)
            .forDestination(Task.loadIssue_LOSC.topic(), callbacks::put);
    callback(LimExportedRequest.class)
            .setConsumer(this::requestOnLimit)
            .forDestination("lim_exported", callbacks::put);
    callback(AssetOperationListRequest.class)
            .setConsumer(this::requestOnAsset)
            .forDestination("asset-operation", callbacks::put);
    callback(SendReportRequest.class)
            .setConsumer(this::requestOnReport)
            .forDestination("reports-to-gateway", callbacks::put);
    callback(SendTkrRequest.class)
            .setConsumer(this::requestOnTkr)
            .forDestination("accounts-to-gateway", callbacks::put);
    init();

  }

  /**
   * A non-null RequestInfoUpdate from the role check ends the handler with nothing sent. Otherwise
   * it sends one MEMBER_ON_DEMAND request with neither section nor content. Exceptions from the
   * exchange are not caught here.
   */
  public void requestOnDemandCompany(BaseRequest<GatewayTaskRequest> userRequest) {
    log.debug("LOCM task received");
    RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);

    if (requestInfoUpdate != null) {
      return;
    }

    logUnknownProperties(userRequest);

    String url = formingInboundUrl(inboundServerSettings.getPathLOCM());

    OutboundRequest outboundFondRequest = OutboundRequestBuilder.builder()
            .type(OutboundRequestType.MEMBER_ON_DEMAND.getKey())
            .build();


    HttpEntity<OutboundRequest> request = makeDefaultRequest(outboundFondRequest);

    // The request is stored before the exchange, so a failed POST still leaves its entry in the
    // map.
    outboundRequestByUuid.put(outboundFondRequest.getId(), outboundFondRequest);
    ResponseEntity<SuccessResponse> response = restTemplate.exchange(url,
            HttpMethod.POST, request, SuccessResponse.class);

    SuccessResponse bodyResponse = response.getBody();

    // A null body only skips the debug log; nothing else in the method depends on it.
    if( bodyResponse != null ) {
      log.debug("LOCM task complete, success response : {}", bodyResponse);
    }

  }


  /**
   * Unlike the on-demand handlers, this one has no role check and does not log unknown properties.
   * The section comes from the payload, and the limit file name travels under the key "file".
   */
  public void requestOnLimit(BaseRequest<LimExportedRequest> userRequest) {
    LimExportedRequest exportedRequest = userRequest.getRequestPayload();
    String url = formingInboundUrl(inboundServerSettings.getPathLOCM());
    // Map.of rejects null values, so a payload without a file name throws here, before anything is
    // stored or sent.
    Map<String, Object> content = Map.of("file", exportedRequest.getLimFileName());
    OutboundRequest outboundFondRequest = OutboundRequestBuilder.builder()
            .section(exportedRequest.getSection())
            .type(OutboundRequestType.FILL_LIMITS.getKey())
            .content(content)
            .build();

    HttpEntity<OutboundRequest> request = makeDefaultRequest(outboundFondRequest);

    outboundRequestByUuid.put(outboundFondRequest.getId(), outboundFondRequest);
    // The grid entry is written before the POST, so it exists even if the exchange throws.
    gatewayResultImdg.insert(GatewayResultBuilder.builder().outboundRequest(outboundFondRequest).build());
    ResponseEntity<SuccessResponse> response = restTemplate.exchange(url,
            HttpMethod.POST, request, SuccessResponse.class);

    SuccessResponse bodyResponse = response.getBody();

    if( bodyResponse != null ) {
      log.debug("Limit request complete, success response: {}", bodyResponse);
    }
  }

  /**
   * Sends the same ON_DEMAND request three times, once each for the FOND, MKR and CURR sections,
   * after the same role check as the company handler.
   */
  public void requestOnDemandSecurity(BaseRequest<GatewayTaskRequest> userRequest) {
    log.debug("LOSC task received");
    RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);

    if (requestInfoUpdate != null) {
      return;
    }

    logUnknownProperties(userRequest);

    String url = formingInboundUrl(inboundServerSettings.getPathLOCM());

    OutboundRequest outboundFondRequest = OutboundRequestBuilder.builder()
            .section(Section.FOND.getKey())
            .type(OutboundRequestType.ON_DEMAND.getKey())
            .build();

    OutboundRequest outboundMkrRequest = OutboundRequestBuilder.builder()
            .section(Section.MKR.getKey())
            .type(OutboundRequestType.ON_DEMAND.getKey())
            .build();
    OutboundRequest outboundCurrRequest = OutboundRequestBuilder.builder()
            .section(Section.CURR.getKey())
            .type(OutboundRequestType.ON_DEMAND.getKey())
            .build();

    HttpEntity<OutboundRequest> requestFond = makeDefaultRequest(outboundFondRequest);
    HttpEntity<OutboundRequest> requestMKR = makeDefaultRequest(outboundMkrRequest);
    HttpEntity<OutboundRequest> requestCURR = makeDefaultRequest(outboundCurrRequest);

    // All three ids are stored before the first POST. If an earlier exchange throws, the later
    // requests are never sent, but their entries stay in the map.
    outboundRequestByUuid.put(outboundFondRequest.getId(), outboundFondRequest);
    outboundRequestByUuid.put(outboundMkrRequest.getId(), outboundMkrRequest);
    outboundRequestByUuid.put(outboundCurrRequest.getId(), outboundCurrRequest);
    ResponseEntity<SuccessResponse> response = restTemplate.exchange(url,
            HttpMethod.POST, requestFond, SuccessResponse.class);

    SuccessResponse bodyResponse = response.getBody();
    if( bodyResponse != null ) {
      log.debug("LOSC task 1/3 complete (FOND section), success response: {}", bodyResponse);
    }
    response = restTemplate.exchange(url,
            HttpMethod.POST, requestMKR, SuccessResponse.class);
    bodyResponse = response.getBody();
    if( bodyResponse != null ) {
      log.debug("LOSC task 2/3 complete (MKR section), success response: {}", bodyResponse);
    }
    response = restTemplate.exchange(url,
            HttpMethod.POST, requestCURR, SuccessResponse.class);
    bodyResponse = response.getBody();
    if( bodyResponse != null ) {
      log.debug("LOSC task 3/3 complete (CURR section), success response: {}", bodyResponse);
    }

  }

  /**
   * Sends one ASSET_OPERATION request per operation in the payload, then stores the resulting
   * SentAsset list under the message id. One GatewayResultBuilder is created before the loop and
   * receives each operation and request in turn; build() is called once per iteration.
   */
  public void requestOnAsset(BaseRequest<AssetOperationListRequest> request) {
    Long requestId = request.getId();
    Collection<AssetOperationRequest> assetOperations = request.getRequestPayload().getAssetOperationRequests();
    List<SentAsset> assets = new ArrayList<>();
    GatewayResultBuilder gatewayBuilder = GatewayResultBuilder.builder();
    for (AssetOperationRequest assetOperation : assetOperations) {
      gatewayBuilder.assetOperation(assetOperation);
      // The anonymous HashMap subclass fills the four common fields in an instance initializer,
      // which captures the current assetOperation.
      Map<String, Object> content = new HashMap<>() {
        {
          put("direction", assetOperation.getDirection());
          put("code", assetOperation.getCode());
          put("asset", assetOperation.getSecuritySymbol());
          put("firm_id", assetOperation.getTradingCode());
        }
      };
      // A present amount selects the MKR section and is sent multiplied by 100 as a string, so
      // 12.34 becomes "1234.00" (BigDecimal keeps scale 2). Otherwise the FOND section is used and
      // the quantity is sent instead.
      if (assetOperation.getAmount() != null) {
        content.put("amount", assetOperation.getAmount().multiply(new BigDecimal(100)).toString());
      } else {
        content.put("quantity", assetOperation.getQuantity().toString());
      }
      OutboundRequest outboundRequest = OutboundRequestBuilder.builder()
              .section(assetOperation.getAmount() != null ? Section.MKR.getKey() : Section.FOND.getKey())
              .type(OutboundRequestType.ASSET_OPERATION.getKey())
              .content(content)
              .build();
      gatewayBuilder.outboundRequest(outboundRequest);
      String url = formingInboundUrl(inboundServerSettings.getPathLOCM());

      HttpEntity<OutboundRequest> r = makeDefaultRequest(outboundRequest);
      // Any failure in storing, inserting or exchanging is logged and the loop moves on to the
      // next operation.
      try {
        outboundRequestByUuid.put(outboundRequest.getId(), outboundRequest);
        gatewayResultImdg.insert(gatewayBuilder.build());
        ResponseEntity<SuccessResponse> response = restTemplate.exchange(url,
                HttpMethod.POST, r, SuccessResponse.class);

        SuccessResponse bodyResponse = response.getBody();

        if( bodyResponse != null ) {
          log.debug("Response from service: {}", bodyResponse);
        }
      } catch (Throwable err) {
        log.error("Exchange error: {}", ExceptionUtils.getStackTrace(err));
      } finally {
        SentAsset sentAsset = new SentAsset();
        sentAsset.setId(outboundRequest.getId());
        sentAsset.setEntityId(assetOperation.getEntityId());
        assets.add(sentAsset);
      }
    }
    // This replaces any earlier list for the same message id. An empty operation collection stores
    // an empty list.
    sentAssets.put(requestId, assets);
  }

  /**
   * Resolves the payload's type key to a ReportType; an unknown key logs a warning and returns
   * before anything is built. The request goes out in the FOND section, typed with the report
   * type's key, and is neither stored in the map nor inserted into the grid.
   */
  public void requestOnReport(BaseRequest<SendReportRequest> request) {
    SendReportRequest reportRequest = request.getRequestPayload();

    ReportType reportType = IEnumKey.getEnumByKey(ReportType.class, reportRequest.getType());

    if ( reportType == null ) {
      log.warn("Undefined type of request: {}; skip", reportRequest.getType());
      return;
    }

    Map<String, Object> content = new HashMap<>();
    // All report parts write into one map, so two parts that resolve to the same parameter name
    // leave only the last part's file name.
    reportRequest.getReports().forEach(reportPart -> makeContentByReportRequest(content, reportPart));

    OutboundRequest outboundRequest = OutboundRequestBuilder.builder()
            .section(Section.FOND.getKey())
            .type(reportType.getKey())
            .content(content)
            .build();

    String url = formingInboundUrl(inboundServerSettings.getPathLOCM());

    HttpEntity<OutboundRequest> r = makeDefaultRequest(outboundRequest);

    ResponseEntity<SuccessResponse> response = restTemplate.exchange(url,
            HttpMethod.POST, r, SuccessResponse.class);

    SuccessResponse bodyResponse = response.getBody();
    if( bodyResponse != null ) log.debug("Response from service: {}", bodyResponse);
  }

  /**
   * Sends the account list under "tkr_list" with type MEMBER_RESPONSE_TKR and inserts a
   * GatewayResult for it into the grid.
   */
  public void requestOnTkr(BaseRequest<SendTkrRequest> request) {
    SendTkrRequest reportRequest = request.getRequestPayload();

    Map<String, Object> content = new HashMap<>();

    content.put("tkr_list", reportRequest.getTkrs());

    OutboundRequest outboundRequest = OutboundRequestBuilder.builder()
            .type(OutboundRequestType.MEMBER_RESPONSE_TKR.getKey())
            .content(content)
            .build();

    // A requestId supplied in the payload replaces the built id. This happens before the
    // GatewayResult is built, so the grid entry and the POST body carry the caller's id.
    if (reportRequest.getRequestId() != null) {
      outboundRequest.setId(reportRequest.getRequestId());
    }

    GatewayResult gatewayResult = GatewayResultBuilder.builder().outboundRequest(outboundRequest).build();
    gatewayResultImdg.insert(gatewayResult);

    String url = formingInboundUrl(inboundServerSettings.getPathLOCM());

    HttpEntity<OutboundRequest> r = makeDefaultRequest(outboundRequest);

    ResponseEntity<SuccessResponse> response = restTemplate.exchange(url,
            HttpMethod.POST, r, SuccessResponse.class);

    SuccessResponse bodyResponse = response.getBody();

    if( bodyResponse != null ) log.debug("Response from service: {}", bodyResponse);
  }

  /**
   * Maps a report part's type key to a content parameter and puts the part's file name under it.
   * An unresolved key logs the file name with the pattern and adds nothing.
   */
  protected void makeContentByReportRequest(Map<String, Object> content, ReportPart reportPart) {
    ReportKeys reportKey = IEnumKey.getEnumByKey(ReportKeys.class, reportPart.getReportType());
    if (reportKey == null) {
      log.warn("Mismatched filename pattern : {}; {}", reportPart.getFileName(), REPORT_FILE_NAME_PATTERN);
      return;
    }
    // A ReportKeys value missing from the switch leaves paramName null, so the content is left
    // unchanged for that part.
    String paramName = null;
    switch(reportKey) {
      case KS_BR_PFX64_INFTYPE_1:
        paramName = "inftype_1";
        break;
      case KS_BR_PFX64_INFTYPE_2:
        paramName = "inftype_2";
        break;
      case KS_BR_PFX64_INFTYPE_3:
        paramName = "inftype_3";
        break;
      case KS_BR_PFX64_INFTYPE_4:
        paramName = "inftype_4";
        break;
      case KS_BR_PFX65_DEALS:
        paramName = "file";
        break;
      case KS_REP_CASH_REGISTERS:
        paramName = "ks_rep_cash_registers";
        break;
      case KS_REP_CASH_REGISTER_SUMS:
        paramName = "ks_rep_cash_register_sums";
        break;
      case KS_REP_DEPO_REGISTERS:
        paramName = "ks_rep_depo_registers";
        break;
      case KS_REP_DEPO_REGISTER_QUANTITIES:
        paramName = "KS_REP_DEPO_REGISTER_QUANTITIES";
        break;
      case KS_REP_TRADES:
        paramName = "ks_rep_trades";
        break;
      case KS_REP_CASH_NETTO:
        paramName = "ks_rep_cash_netto";
        break;
      case KS_REP_DEPO_NETTO:
        paramName = "ks_rep_depo_netto";
        break;
      case KS_REP_FIRM_DETAILS:
        paramName = "ks_rep_firm_details";
        break;
      case KS_SESSION_LIST:
        paramName = "ks_session_list";
        break;
      case KS_COMMISSION_TRADES:
        paramName = "ks_commission_trades";
        break;
    }
    if (paramName != null) content.put(paramName, reportPart.getFileName());
  }


  public String formingInboundUrl(String path) {
    return "%s://%s:%s/%s".formatted(inboundServerSettings.getEnableSsl() ? "https" : "http", inboundServerSettings.getHost(), inboundServerSettings.getPort(), path);
  }


  /**
   * Logs a warning for each unknown property, first at the envelope level and then in the payload.
   * The request itself is not changed.
   */
  private void logUnknownProperties(BaseRequest<GatewayTaskRequest> request){
    Map<String, Object> unknownProperties = request.getUnknownProperties();
    for (Map.Entry<String, Object> unknownProperty : unknownProperties.entrySet()) {
      log.warn("Unknown property in request {} = {}", unknownProperty.getKey(), unknownProperty.getValue());
    }
    unknownProperties = request.getRequestPayload().getUnknownProperties();
    for (Map.Entry<String, Object> unknownProperty : unknownProperties.entrySet()) {
      log.warn("Unknown property in payload request {} = {}", unknownProperty.getKey(), unknownProperty.getValue());
    }
  }

  /**
   * Sets both Content-Type and Accept to JSON and wraps the OutboundRequest as the body. The same
   * helper serves every handler.
   */
  private HttpEntity<OutboundRequest> makeDefaultRequest(OutboundRequest outboundRequest) {
    HttpHeaders httpHeaders = new HttpHeaders();
    httpHeaders.setContentType(MediaType.APPLICATION_JSON);
    httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

    return new HttpEntity<>(outboundRequest, httpHeaders);
  }
}
