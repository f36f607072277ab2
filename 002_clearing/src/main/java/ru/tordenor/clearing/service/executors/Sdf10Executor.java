package ru.tordenor.clearing.service.executors;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.zennonia.classes.statics.data.sdf.SDf10;
import ru.zennonia.classes.statics.data.sdf.SDf11;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationListRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.AssetOperationRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.AssetOperationApprovalRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.SingleAssetResponse;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.registry.AssetTBFProcessing;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.clearing.service.schedule.TradingTimeService;
import ru.tordenor.clearing.service.validation.ValidationStored;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.InOutDirection;
import ru.tordenor.platform.enumeration.InOutSDfType;
import ru.tordenor.platform.enumeration.OperationStatus;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.enumeration.StatementType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumId;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class Sdf10Executor {

	private final Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Every IMDG map below is resolved by name once, in the constructor.
	 */
	private final Imdg<Statement> statementImdg;
	private final ImdgProvider imdgProvider;
	private final Imdg<Registry> registryImdg;
	private final Imdg<SDf10> sdf10Imdg;
	private final Imdg<SDf11> sdf11Imdg;
	private final Imdg<PlannerAllToday> plannerAllTodayImdg;
	private final RegistryManager rgsMng;
	private final ImdgId idGenerator;
	private final IMessageResolver messageResolver;
	/**
	 * Builds a validator per SDF10; its stored lookups (company, account, TCR, security) are
	 * reused here after validation.
	 */
	private final Function<SDf10, IValidator> sDf10Validator;
	private final TradingTimeService tradingTimeService;
	private final KafkaSender kafkaSender;
	private final SecuritySelector<Security> scrtSlct;
	private final AssetTBFProcessing assets;
	
	
	/**
	 * Texts written into SDF11.result. OK marks success, and errorById maps validation errors onto
	 * the others.
	 */
	private static final String OK = "OK";
	private static final String SYNTAX_ERROR = "Синтаксическая ошибка (файл сформирован неверно)";
	private static final String GATEWAY_REJECTED = "Отрицательный ответ от Торговой Системы";

	private static final String NOT_FOUND_ACCOUNT = "Не найден код раздела субсчета/счета депо";
	private static final String NOT_FOUND_COMPANY = "Не найдена компания";
	private static final String NOT_FOUND_TCR = "Не найден ТКР";
	private static final String NOT_FOUND_SECURITY = "Не найден код ценной бумаги";
	private static final String INVALID_SUM = "Недопустимая сумма списания";
	private static final String PREVIOUS_REQUEST_NOT_PROCESSED = "Процесс обработки предыдущего SDF10 не завершен";
	private static final String SESSION_IS_ACTIVE = "Существует активная сессия";
	private static final String GENERAL_ERROR = "Общая ошибка обработки SDF10";
	
	/**
	 * groupId of SDF10 awaiting gateway response
	 */
	private Long sdf10GroupId;
	/**
	 * Generation id shared by every SDF11 answering the pending group. It is set together with
	 * sdf10GroupId in execute and reset by clearContext.
	 */
	private Long sdf11GroupId;
	
	@Autowired
	public Sdf10Executor(ImdgProvider imdgProvider, 
			RegistryManager rgsMng, 
			IMessageResolver messageResolver,
			@Qualifier("sdf10Validator") Function<SDf10, IValidator> sDf10Validator, 
			TradingTimeService tradingTimeService, 
			KafkaSender kafkaSender, AssetTBFProcessing assets) {
		this.imdgProvider = imdgProvider;
		this.statementImdg = imdgProvider.getImdg("Map_Statement", Statement.class);
		this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
		this.idGenerator = imdgProvider.getImdgIdGenerator();
		this.rgsMng = rgsMng;
		this.messageResolver = messageResolver;
		this.sDf10Validator = sDf10Validator;
		this.tradingTimeService = tradingTimeService;
		this.kafkaSender = kafkaSender;
		
		this.sdf10Imdg = imdgProvider.getImdg("Map_SDf10", SDf10.class);
		this.sdf11Imdg = imdgProvider.getImdg("Map_SDf11", SDf11.class);
		this.plannerAllTodayImdg = imdgProvider.getImdg("Map_PlannerAllToday", PlannerAllToday.class);
		this.scrtSlct = new SecuritySelector<>(imdgProvider, Security.class);
		
		this.assets = assets;
	}
	
	/**
	 * Consume incoming sdf10;
	 * Generate Statement for each sdf10;
	 * Update AS and DS I for each sdf10;
	 * Generate answers sdf11 for sdf10; Use one groupId for bunch of sdf11s and send it to exporter
	 * @param systemRequest
	 */
	public void execute(BaseRequest<StatementRequest> systemRequest) {
		// Fetched again into a local that shadows the field of the same map.
		Imdg<SDf10> sdf10Imdg = imdgProvider.getImdg("Map_SDf10", SDf10.class);
		
		Long groupId = systemRequest.getRequestPayload().getGroupId();
		// Every SDF10 whose generationId equals the request's groupId; an empty group produces no
		// SDF11 and no export.
		Collection<SDf10> sdfs = sdf10Imdg.getCollectionObjectsByFieldValues(Map.of("generationId", groupId));
		Instant now = Instant.now();
		// One new id per call becomes the generationId (and outDocument) of every SDF11 written by
		// this call.
		Long sdf11GroupId = idGenerator.nextId();
		
		log.info("processing SDF10 groupId: {} sdf10s: {}", groupId, sdfs.size());
		
		// Only one group may wait for the gateway. A later group is not processed: each of its
		// SDF10s gets an error SDF11, exported at once under the new id.
		if (this.sdf10GroupId != null) {
			log.warn("currently awaiting gateway response for groupId: {}. skipping groupId {}", this.sdf10GroupId, groupId);
			sdfs.forEach(sdf10 -> {
				SDf11 errorSdf11 = createSdf11(sdf10, sdf11GroupId, now, PREVIOUS_REQUEST_NOT_PROCESSED);
				sdf11Imdg.insert(errorSdf11);
			});
			sendToExporter(sdf11GroupId);
			return;
		}

		Collection<AssetOperationRequest> requests = new ArrayList<>();
		boolean sdf11WasCreated = false;
		
		for (SDf10 sDf10 : sdfs) {
			IValidator validator = sDf10Validator.apply(sDf10);
			// Only the first validation error decides the SDF11 result text.
			Optional<EnumMessage> err = validator.tillFirstError();
			// Read before the error check because the rejected-statement path also needs the
			// security id; it may be null there.
			Security security = validator.getStored(ValidationStored.SecurityBySecurityCode);
			
			if (err.isPresent()) {
				log.debug("sdf10.id={} validation error: {}", sDf10.getId(), messageResolver.resolve(err.get()));
				
				Statement stmt = null;
				String errorResult = errorById(err.get().getSubject());
				// Only for ActiveSessionIsPresent, BalanceInsufficient and TCRegistryNotFound, per
				// needToCreateStatement; other errors produce only the SDF11.
				if (needToCreateStatement(err.get())) {	// create Statement in rejected state for some errors
					stmt = createStatementBySdf10(sDf10,
							validator.<Company>getStored(ValidationStored.CompanyByTradingCode).getId(),
							security != null ? security.getId() : null,
							validator.<Account>getStored(ValidationStored.Sdf10Account));
				}
				
				// The SDF11 is inserted before the statement so its id, read after insert, can be
				// stored as the statement's outSDfId.
				SDf11 errorSdf11 = createSdf11(sDf10, sdf11GroupId, now, errorResult);
				sdf11Imdg.insert(errorSdf11);
				sdf11WasCreated = true;
				if (stmt != null) {
					stmt.setOutSDfId(errorSdf11.getId());
					stmt.setOperationStatus(OperationStatus.Rejected.getKey());
					statementImdg.insert(stmt);
					log.debug("Statement created: {}", stmt.getId());
				}
				continue;
			}
			Company company = validator.getStored(ValidationStored.CompanyByTradingCode);
			Account account = validator.getStored(ValidationStored.Sdf10Account);
			TradingClearingRegistry tcr = validator.getStored(ValidationStored.Sdf10Tcr);

			// Valid item: the statement is inserted as Pending and only later updated to Executed
			// or Rejected.
			Statement stmt = createStatementBySdf10(sDf10, company.getId(), security.getId(), account);
			statementImdg.insert(stmt);
			log.debug("Statement created: {}", stmt.getId());

			// Outgoing items during trading time need gateway approval and stay Pending.
			// Everything else is settled in the else branch.
			if (InOutDirection.out.getKey().equals(stmt.getInOutDirection()) && tradingTimeService.isTradingTime()) {

				requests.add(requestFromStatement(stmt, company.getTradingCode(), tcr.getCode(), sDf10.getSecurityCode()));
			} else {
				// IN, or OUT outside trading time: processed without gateway
				processedApproved(stmt, sDf10, now, sdf11GroupId);
				BigDecimal amount = InOutDirection.in.equalsByKey(stmt.getInOutDirection()) ? 
						stmt.getAmount() : BigDecimalUtil.safeBD(stmt.getAmount()).negate();
				createDs_iWithoutGateway(tcr.getId(), company.getId(), security.getSecuritySymbol(), amount, sDf10.getOutDocument());
				sdf11WasCreated = true;
			}
		}

		// Once any request is queued, the group ids are kept and the method returns without
		// exporting. Error and OK SDF11s already written under sdf11GroupId go out later, with the
		// gateway results.
		if (requests.size() > 0) {
			this.sdf10GroupId = groupId;
			this.sdf11GroupId = sdf11GroupId;
			AssetOperationListRequest assetOperationListRequest = new AssetOperationListRequest();
			assetOperationListRequest.setAssetOperationRequests(requests);
			kafkaSender.sendRequestToQueue("asset-operation", assetOperationListRequest);
			return;
		}
		
		// Exports only when at least one SDF11 was written in this call.
		if (sdf11WasCreated) {
			sendToExporter(sdf11GroupId);
		}
	}

	/**
	 * Coverage D with I<br>
	 * By account, security symbol
	 * @param accountId
	 * @param securitySymobl
	 * @param summ
	 */
	private void createDs_iResponseFromGateway(Long accountId, String securitySymobl, BigDecimal summ, String outDocument) {
		Optional<Registry> as_t = rgsMng.searchByAccSec(accountId, securitySymobl, RegistryTradingParams.AS_T);
		if (as_t.isEmpty()) {
			log.error("AS_T not found for account.id={} security.symbol={}", accountId, securitySymobl);
			return;
		}
		createDs_i(as_t.get(), summ, outDocument);
		assets.processByA__t(as_t.get(), BigDecimal.ZERO);
	}
	
	/**
	 * Coverage D with I without Gateway interaction
	 * @param tcrId
	 * @param companyId
	 * @param securitySymobl
	 * @param summ
	 */
	private void createDs_iWithoutGateway(Long tcrId, Long companyId, String securitySymobl, BigDecimal summ, String outDocument) {
		// Same as the gateway variant, but AS_T is located through TCR, company and security
		// symbol instead of an account.
		Optional<Registry> as_t = rgsMng.findRelatedAsset(tcrId, companyId, securitySymobl, RegistryTradingParams.AS_T);
		if (as_t.isEmpty()) {
			log.error("AS_T not found for tcr.id={} company.id={} security.symbol={}", tcrId, companyId, securitySymobl);
			return;
		}
		createDs_i(as_t.get(), summ, outDocument);
		assets.processByA__t(as_t.get(), BigDecimal.ZERO);
	}
	
	/**
	 * Create D*I registry from AS*T<br>
	 * @param as_t AS*T Registry
	 * @param summ 
	 */
	private void createDs_i(Registry as_t, BigDecimal summ, String outDocument) {
		// The clone keeps the AS_T's account, security and other links. zeroState then resets its
		// state, and the designation and unit are set before the registry code is recomputed from
		// them.
		Registry rgsD = as_t.clone();
		RegistryManager.zeroState(rgsD);
		rgsD.setRegistryDesignation(RegistryDesignation.D.getKey());
		rgsD.setRegistryUnit(RegistryUnit.I.getKey());
		rgsD.setRegistryCode(RegistryUtil.clearingCode(rgsD));
		// Balance carries the signed movement while opening and closing balances start at zero;
		// contract links back to the SDF10 outDocument.
		rgsD.setBalance(summ);
		rgsD.setRegistryStatus(RegistryStatus.PROC.getKey());
		rgsD.setOpenBalance(BigDecimal.ZERO);
		rgsD.setCloseBalance(BigDecimal.ZERO);
		rgsD.setContract(outDocument);
		registryImdg.insert(rgsD);
		log.debug("created DS*I.id={}", rgsD.getId());
	}
	
	/**
	 * Mark statement as executed and answer with SDf11 OK
	 * @param stmt
	 * @param sDf10
	 * @param time 
	 */
	private void processedApproved(Statement stmt, SDf10 sDf10, Instant time) {
		// Used on the gateway path, so it relies on sdf11GroupId still being set by execute.
		processedApproved(stmt, sDf10, time, this.sdf11GroupId);
	}
	/**
	 * Writes an OK SDF11, then updates the already inserted statement to Executed, linked to that
	 * SDF11.
	 */
	private SDf11 processedApproved(Statement stmt, SDf10 sDf10, Instant time, Long sdf11GenerationId) {
		log.trace("statement.id={}, sdf11.id={}, sdf10.id={} executed", stmt.getId(), sDf10.getGenerationId(), sDf10.getId());
		SDf11 sdf11 = createSdf11(sDf10, sdf11GenerationId, time, OK);
		sdf11Imdg.insert(sdf11);
		stmt.setOperationStatus(OperationStatus.Executed.getKey());
		stmt.setUpdated(time);
		stmt.setOutSDfId(sdf11.getId());
		statementImdg.update(stmt);
		return sdf11;
	}
	
	/**
	 * Matches each gateway approval to a type-10 statement by entityId, which requestFromStatement
	 * set to the statement id. It then books or rejects the statement and finally exports the
	 * pending SDF11 group.
	 */
	public void processGatewayResponse(BaseRequest<AssetOperationApprovalRequest> req) {
		Instant now = Instant.now();
		boolean requestIsIntendedForSdf10 = false;
		for (SingleAssetResponse gatewayMsg : req.getRequestPayload().getApprovals()) {
			Long statementId = gatewayMsg.getEntityId();
			ImdgPredicateBuilder pb = statementImdg.predicateBuilder();
			Statement stmt = statementImdg.getFirstObjectByPredicate(pb.and(
					pb.equals("id", statementId),
					pb.equals("inOutSDfType", InOutSDfType.type10.getKey())
					));
			// Returns from the whole method, not just this approval: nothing is exported and the
			// pending group ids stay set.
			if (stmt == null) {
				log.debug("Statement.id {} with type {} not found", statementId, InOutSDfType.type10.getKey());
				return;
			}
			requestIsIntendedForSdf10 = true;
			Long sdf10Id = stmt.getInSDfId();
			SDf10 sdf10 = sdf10Imdg.getSingleObjectByID(sdf10Id);
			if (sdf10 == null) {
				log.error("Sdf10.id {} not found by statement.id {}", sdf10Id, statementId);
				return;
			}
			Long groupId = sdf10.getGenerationId();
			// Only approvals for the pending SDF10 group are accepted; any other group also ends
			// the method without export.
			if (this.sdf10GroupId == null || !this.sdf10GroupId.equals(groupId)) {
				// response does not belong to the SDF10 group awaiting gateway response
				log.error("do not currently waiting for gateway response for statement.id {} sdf10 groupId {}; waiting for {}", 
						statementId, groupId, sdf10Id);
				return;
			}
			Instant updatedTime = Instant.now();
			if (gatewayMsg.isApproved()) {
				Security security = scrtSlct.selectSecurityById(stmt.getSecurityId());
				createDs_iResponseFromGateway(stmt.getAccountId(), security != null ? security.getSecuritySymbol() : null, stmt.getAmount().negate(), sdf10.getOutDocument());
				
				processedApproved(stmt, sdf10, updatedTime);
			} else {
				log.trace("statement.id={}, sdf11.id={}, sdf10.id={} rejected (by gateway answer)", 
						statementId,
						sdf10.getGenerationId(),
						sdf10.getId());
				
				// The rejection SDF11 joins the pending group and takes the time captured at
				// method entry, while the statement gets updatedTime.
				SDf11 sdf11 = createSdf11(sdf10, sdf11GroupId, now, GATEWAY_REJECTED);
				sdf11Imdg.insert(sdf11);
				stmt.setOperationStatus(OperationStatus.Rejected.getKey());
				stmt.setUpdated(updatedTime);
				stmt.setOutSDfId(sdf11.getId());
				statementImdg.update(stmt);
			}
		}
		
		// After one response with at least one matching statement, the group is exported once and
		// the context is cleared, so any approvals arriving later for that group fail the group
		// check.
		if (requestIsIntendedForSdf10) {
			sendToExporter(sdf11GroupId);
			log.debug("All gateway responses received for SDF10 groupId {}. SDF11 groupId {}", 
					this.sdf10GroupId,
					this.sdf11GroupId);
			clearContext();
		} else {
			log.debug("gateway response was not for SDF10 executor");
		}
	}
	
	/**
	 * Clearing both ids lets execute accept the next SDF10 group.
	 */
	private void clearContext() {
		this.sdf10GroupId = null;
		this.sdf11GroupId = null;
	}
	
	/**
	 * Asks the exporter to export every SDF11 whose generation matches the given id.
	 */
	private void sendToExporter(Long generationId) {
		SwtExporterRequest swtReq = new SwtExporterRequest();
		swtReq.setType(SdfTable.SDF_11.getKey());		
		swtReq.setGroupId(generationId);
		kafkaSender.sendRequestToQueue("swt-exporter", swtReq);
	}
	
	/**
	 * @param sdf10
	 * @param generationId
	 * @param time 
	 * @param result
	 * @return new SDf11
	 */
	private SDf11 createSdf11(SDf10 sdf10, Long generationId, Instant time, String result) {
		// Requires a non-null generationId. An id of 7001 becomes outDocument "7001", and
		// inDocument echoes the SDF10's outDocument so the answer can be matched.
		SDf11 sdf11 = new SDf11();
		sdf11.setOutDocument(generationId.toString());
		sdf11.setInDocument(sdf10.getOutDocument());
		sdf11.setDepoCode(sdf10.getDepoCode());
		sdf11.setQuantity(sdf10.getQuantity());
		sdf11.setSecurityCode(sdf10.getSecurityCode());
		sdf11.setClientName(sdf10.getClientName());
		sdf11.setGenerationTime(time);
		sdf11.setGenerationId(generationId);
		sdf11.setResult(result);
		return sdf11;
	}
	
	/**
	 * Create Statement from SDF10
	 * 
	 * @param sDf10 sdf10
	 * @param companyId 
	 * @param securityId
	 * @param account
	 * @return
	 */
	private Statement createStatementBySdf10(SDf10 sDf10, Long companyId, Long securityId, Account account) {
		// The account must be non-null because its id and code are copied unconditionally.
		Statement stmt = new Statement();
		stmt.setAddresseeId(companyId);
		stmt.setSenderId(Sender.Prc.getId());
		stmt.setStatementType(StatementType.incr.getKey()); // incremental Statement type
		stmt.setSecurityId(securityId);
		stmt.setAccountId(account.getId());
		stmt.setAccount(account.getAccount());
		// The quantity's sign sets the direction and its absolute value the amount. Zero or
		// positive counts as in, so -120 gives out with amount 120.
		BigDecimal amount = BigDecimalUtil.safeBD(new BigDecimal(sDf10.getQuantity()));
		if (amount.compareTo(BigDecimal.ZERO) >= 0) {
			stmt.setInOutDirection(InOutDirection.in.getKey());
		} else {
			stmt.setInOutDirection(InOutDirection.out.getKey());
		}
		stmt.setAmount(amount.abs());
		stmt.setOperationStatus(OperationStatus.Pending.getKey());
		stmt.setInSDfId(sDf10.getId());
		stmt.setInOutSDfType(InOutSDfType.type10.getKey());
		// Clearing date and creation time come from the local clock at creation, not from the
		// SDF10.
		stmt.setClearingDate(LocalDate.now());
		stmt.setCreated(Instant.now());
		return stmt;
	}
	
	/**
	 * Form request from operation statement for gateway
	 * @param stmt
	 * @return
	 */
	private AssetOperationRequest requestFromStatement(Statement stmt, String tradingCode, String tcrCode, String securityCode) {
		// The entity id is the statement id, which processGatewayResponse uses to find the
		// statement again. The security symbol field receives the SDF10's security code.
		AssetOperationRequest req = new AssetOperationRequest();
		req.setEntityId(stmt.getId());
		req.setQuantity(stmt.getAmount());
		req.setSecuritySymbol(securityCode);
		req.setTradingCode(tradingCode);
		req.setCode(tcrCode);
		req.setDirection(stmt.getInOutDirection());
		return req;
	}
	
	/**
	 * Errors for which a rejected Statement is created
	 * @param err
	 * @return
	 */
	private boolean needToCreateStatement(EnumMessage err) {
		// Keep in sync with the branch in execute, which marks these statements Rejected and links
		// them to the error SDF11.
		return ClearingError.ActiveSessionIsPresent.equals(err.getSubject())
				|| ClearingError.BalanceInsufficient.equals(err.getSubject())
				|| ClearingError.TCRegistryNotFound.equals(err.getSubject());
	}
	
	/**
	 * A null error or one without an id yields "unknown Error". CompanyNotFoundB and
	 * CompanyNotActive share one text, and any error not listed falls through to GENERAL_ERROR.
	 */
	private static String errorById(IEnumId err) {
		if (err == null || err.getId() == null) {
			return "unknown Error";
		}
		
		if (ClearingError.DepoAccNotFound.equals(err)) {
			return NOT_FOUND_ACCOUNT;
		}
		if (ClearingError.CompanyNotFoundB.equals(err) || ClearingError.CompanyNotActive.equals(err)) {
			return NOT_FOUND_COMPANY;
		}
		if (ClearingError.TCRegistryNotFound.equals(err)) {
			return NOT_FOUND_TCR;
		}
		if (ClearingError.SecurityNotFound.equals(err)) {
			return NOT_FOUND_SECURITY;
		}
		if (ClearingError.BalanceInsufficient.equals(err)) {
			return INVALID_SUM;
		}
		if (ClearingError.ActiveSessionIsPresent.equals(err)) {
			return SESSION_IS_ACTIVE;
		}
		
		
		return GENERAL_ERROR;
	}
	
}
