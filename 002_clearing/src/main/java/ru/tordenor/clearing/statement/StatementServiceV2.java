/*
 * Routes incoming statement requests for SDF tables to per-table processing. processReq accepts
 * only requests that have a group id and one of nine supported tables. A table with no SdfGroup is
 * handled at once. Most tables go to a processSdfXX method that loads that generation's SDF
 * records from the IMDG, runs the table's executor and publishes follow-up Kafka messages: session
 * continue events, account creation requests or notifications. SDF_10, SDF_20 and SDF_55 pass the
 * whole request straight to their executor. Requests for grouped tables are cached in
 * statementRequests until getFullGroup finds one request for every table in the group.
 */
package ru.tordenor.clearing.statement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf04;
import ru.zennonia.classes.statics.data.sdf.SDf08;
import ru.zennonia.classes.statics.data.sdf.SDf13;
import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.zennonia.classes.statics.data.sdf.SDf57;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdf01Request;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SessionContinueEvent;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.StatementService;
import ru.tordenor.clearing.service.executors.AbstractExecutor;
import ru.tordenor.clearing.service.executors.Reviser;
import ru.tordenor.clearing.service.executors.Sdf01Executor;
import ru.tordenor.clearing.service.executors.Sdf04Executor;
import ru.tordenor.clearing.service.executors.Sdf08Executor;
import ru.tordenor.clearing.service.executors.Sdf10Executor;
import ru.tordenor.clearing.service.executors.Sdf13Executor;
import ru.tordenor.clearing.service.executors.Sdf20Executor;
import ru.tordenor.clearing.service.executors.Sdf21Executor;
import ru.tordenor.clearing.service.executors.Sdf55Executor;
import ru.tordenor.clearing.service.executors.Sdf57Executor;
import ru.tordenor.clearing.service.model.Result;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.text.TextUtil;

@Component
public class StatementServiceV2 {

	private Logger log = LoggerFactory.getLogger(this.getClass());
	private final ImdgProvider imdgProvider;
	private final KafkaSender kafkaSender;
	/**
	 * Requests held between calls. processReq appends every grouped request, and
	 * removeFirstWithSameTableAndGroupId deletes one matching entry per processSdfXX call.
	 */
	private final List<StatementRequest> statementRequests = new LinkedList<>();
	private final Sdf08Executor sdf08Executor;
	private final Sdf21Executor sdf21Executor;
	private final Sdf10Executor sdf10Executor;
	private final Sdf55Executor sdf55Executor;
	private final Sdf20Executor sdf20Executor;
	private final Sdf01Executor sdf01Executor;
	private final Sdf57Executor sdf57Executor;
	private final Sdf04Executor sdf04Executor;
	private final Sdf13Executor sdf13Executor;
	/**
	 * Session map, read by processSdf57 to check whether a session is currently in the Active
	 * workflow status.
	 */
	private final Imdg<Session> sessionImdg;
	private final Reviser reviser;
	private final SdfGroupManager grpMng;

	public StatementServiceV2(
			ImdgProvider imdgProvider,
			KafkaSender kafkaSender,
			Sdf08Executor sdf08Executor,
			Sdf21Executor sdf21Executor,
			Sdf10Executor sdf10Executor,
			Sdf55Executor sdf55Executor,
			Sdf20Executor sdf20Executor,
			Sdf01Executor sdf01Executor,
			Sdf57Executor sdf57Executor,
			Sdf04Executor sdf04Executor,
			Sdf13Executor sdf13Executor,
			Reviser reviser,
			SdfGroupManager grpMng) {
		this.imdgProvider = imdgProvider;
		this.kafkaSender = kafkaSender;
		this.sdf08Executor = sdf08Executor;
		this.sdf21Executor = sdf21Executor;
		this.sdf10Executor = sdf10Executor;
		this.sdf55Executor = sdf55Executor;
		this.sdf20Executor = sdf20Executor;
		this.sdf01Executor = sdf01Executor;
		this.sdf57Executor = sdf57Executor;
		this.sdf04Executor = sdf04Executor;
		this.sdf13Executor = sdf13Executor;
		this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
		this.reviser = reviser;
		this.grpMng = grpMng;
	}

	/**
	 * Dispatches one statement request by its table. Ungrouped tables are processed and the method
	 * returns; grouped tables are cached and checked for a complete set.
	 */
	public void processReq(BaseRequest<StatementRequest> systemRequest) {
		SdfTable table = systemRequest.getRequestPayload().getTable();
		Long groupId = systemRequest.getRequestPayload().getGroupId();
		// Requests with a null group id, a null table or a table outside this list are only logged
		// at info level and dropped.
		if (groupId != null && table != null && Arrays.asList(SdfTable.SDF_01, SdfTable.SDF_04, SdfTable.SDF_08,
				SdfTable.SDF_10, SdfTable.SDF_13, SdfTable.SDF_20, SdfTable.SDF_21, SdfTable.SDF_55, SdfTable.SDF_57)
				.contains(table)) {

			log.debug("received stmtReq.SdfTable={}, groupId={}", table, groupId);

			// An empty result means the table belongs to no SdfGroup, so it needs no partner
			// requests before processing.
			Optional<SdfGroup> sdfGroup = grpMng.getGroup(table);
			if (sdfGroup.isEmpty()) {
				// single SDF goes to service right away for processing
				log.debug("table {} is not paired with any other SDF", table);
				// SDF_10, SDF_20 and SDF_55 receive the whole BaseRequest, while the other tables
				// receive only the payload, which their processSdfXX method uses to find the
				// records.
				switch (table) {
					case SDF_01:
						processSdf01((StatementRequest) systemRequest.getRequestPayload());
						break;
					case SDF_04:
						processSdf04((StatementRequest) systemRequest.getRequestPayload());
						break;
					case SDF_08:
						processSdf08((StatementRequest) systemRequest.getRequestPayload());
						break;
					case SDF_10:
						sdf10Executor.execute(systemRequest);
						break;
					case SDF_13:
						processSdf13(systemRequest.getRequestPayload());
						break;
					case SDF_20:
						sdf20Executor.execute(systemRequest);
						break;
					case SDF_21:
						processSdf21(systemRequest.getRequestPayload());
						break;
					case SDF_55:
						sdf55Executor.execute(systemRequest);
						break;
					case SDF_57:
						processSdf57(systemRequest.getRequestPayload());
						break;
					// The list check above already limits table to the nine values handled here,
					// so this branch only logs.
					default:
						log.error("unknown table {}", table);
						break;
				}
				return;
			}
			log.debug("matched table {} with group {} {}", table, sdfGroup.get(), sdfGroup.get().getGroup().stream().map(SdfTable::getKey).collect(TextUtil.join));
			// The new request is not in the cache yet; getFullGroup appends it to the result
			// itself.
			List<StatementRequest> fullGroup = getFullGroup((StatementRequest) systemRequest.getRequestPayload(), sdfGroup.get());
			// The request is cached whether or not the group is complete.
			statementRequests.add(systemRequest.getRequestPayload());
			if (fullGroup.isEmpty()) {
				log.debug("didn't find full sdf set for stmtReq.SdfTable={}, groupId={}. Adding to cache", table, groupId);
				log.debug("current SDF cache: {}", statementRequests.stream().map(sr -> sr.getTable() + " groupId " + sr.getGroupId()).collect(TextUtil.join));
			} else {
				log.debug("find full set of SDF requests: {}", fullGroup.stream().map(stReq -> stReq.getTable().getKey() + " generationId=" + stReq.getGroupId()).collect(TextUtil.join));

				throw new IllegalStateException("not implemented");
			}
		} else {
			// Logged at info level rather than as an error, because requests for other tables are
			// expected here.
			log.info("skipping table {} groupId {}", table, groupId);
		}
	}

	private static StatementRequest find(SdfTable table, Collection<StatementRequest> reqs) {
		Optional<StatementRequest> first = reqs.stream()
				.filter(r -> r.getTable().equals(table)).findFirst();
		if (first.isEmpty()) {
			throw new IllegalStateException("couldn't find  + " + table + " - this shouldn't have happened ");
		}
		return first.get();
	}

	/**
	 * Loads the SDf04 records whose generationId equals the request's group id and runs the SDF_04
	 * executor on them. If any result has an error, a high-priority notification is sent;
	 * otherwise a session continue event for SDF_04 goes to sdf57-process.
	 */
	private void processSdf04(StatementRequest statementRequest) {
		Imdg<SDf04> sdfImdg = imdgProvider.getImdg("Map_SDf04", SDf04.class);
		Collection<? extends TordenorObjectBase> sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", statementRequest.getGroupId()));

		AbstractExecutor sdf04Executor = this.sdf04Executor;

		// The cached entry is removed before execution, so it is gone even if the executor throws.
		removeFirstWithSameTableAndGroupId(statementRequest);

		if (sdf04Executor != null) {
			Result res = sdf04Executor.execute(sdfGroup, statementRequest);
			// The event is built before the branch but is sent only when no result has an error.
			SessionContinueEvent continueSessionBn = new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_04});
			if (res.isAnyHasError()) {
				NotificationNewRequest nRequest = new NotificationNewRequest();
				nRequest.setObjectType(ObjectType.rgst.getKey());
				nRequest.setPriority(Priority.HIGH.getKey());
				nRequest.setComment("Поручения из клиринговой системы имеют неисполненный статус в ответе ДФ-04 из расчетной организации");
				kafkaSender.sendRequestToQueue("notification-new", nRequest);
			} else kafkaSender.sendRequestToQueue("sdf57-process", continueSessionBn);
		} else {
			log.warn("Executor for SDF_04 not set");
		}
	}


	/**
	 * Handles both the first pass and the reply from the account service. With no account creation
	 * results, it loads all SDf01 records of the generation. Otherwise it loads only the records
	 * named by each result's sdfId.
	 */
	private void processSdf01(StatementRequest sdf01) {
		Imdg<SDf01> sdfImdg = imdgProvider.getImdg("Map_SDf01", SDf01.class);
		Collection<? extends TordenorObjectBase> sdfGroup;
		if (sdf01.getAccountCreationResults().size()==0) {
			sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", sdf01.getGroupId()));
		} else {
			log.debug("accounts were created: {} for generationId {} child generationId {}",
					sdf01.getAccountCreationResults().size(),sdf01.getGroupId(), sdf01.getChildGenerationId());
			sdfGroup = sdf01.getAccountCreationResults().stream()
					.map(part -> sdfImdg.getSingleObjectByID(part.getSdfId()))
					.collect(Collectors.toList());
		}

		AbstractExecutor service = this.sdf01Executor;
		Result sdf01Res = service.execute(sdfGroup, sdf01);

		// New account requests go to account-new-sdf01 only when this request did not come from
		// the account service. Otherwise the executor may send its own command.
		if (sdf01Res.getAccountRequests().size() != 0 && !sdf01.isFromAccount()) {
			kafkaSender.sendRequestToQueue("account-new-sdf01",
					StatementService.createAccountsRequest(sdf01.getGroupId(), sdf01Res.getAccountRequests(), sdf01Res.getChildGenerationId()));
		} else if (service.isNeedToSendCommand()) {
			service.sendCommand(kafkaSender, sdf01Res);
		}
		removeFirstWithSameTableAndGroupId(sdf01);

		// The revise step runs only when the executor asked for no accounts. For example, if the
		// executor returns two account requests and isFromAccount is true, nothing is sent and the
		// method still logs that it is waiting.
		if (!sdf01Res.getAccountRequests().isEmpty()) {
			log.info("sdf01 execution wasn't complete, waiting for an answer from account-service");
		} else {
			reviser.doRevise(sdf01.getGroupId());
			log.info("sdf01 processed successfully");
		}
	}

	/**
	 * Runs the SDF_57 executor on the SDf57 records of the generation, then decides whether the
	 * session should move on.
	 */
	private void processSdf57(StatementRequest sdf57) {
		Imdg<SDf57> sdfImdg = imdgProvider.getImdg("Map_sDf57", SDf57.class);
		Collection<? extends TordenorObjectBase> sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", sdf57.getGroupId()));
		AbstractExecutor service = this.sdf57Executor;
		Result res = service.execute(sdfGroup, sdf57);
		boolean sessionStarted = res.isSessionWasStarted();

		removeFirstWithSameTableAndGroupId(sdf57);

		// The continue event for SDF_01 and SDF_57 is sent unless the executor started a session
		// and no Active session exists. For example, sessionStarted true with no Active session
		// sends nothing, while sessionStarted false always sends it.
		if (!sessionStarted || sessionImdg.getFirstObjectBySQL("workflowStatus = '%s'".formatted(WorkflowStatus.Active.getKey())) != null) {
			SessionContinueEvent continueSessionBn = new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_01, SdfTable.SDF_57});
			kafkaSender.sendRequestToQueue("sdf57-process", continueSessionBn);
		}

		log.info("sdf57 processed successfully");
	}

	/**
	 * Follows the same flow as processSdf04 for SDf13 records, with its own notification text, but
	 * without the null check on the executor.
	 */
	private void processSdf13(StatementRequest statementRequest) {
		Imdg<SDf13> sdfImdg = imdgProvider.getImdg("Map_SDf13", SDf13.class);
		Collection<? extends TordenorObjectBase> sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", statementRequest.getGroupId()));
		AbstractExecutor sdf13Executor = this.sdf13Executor;
		removeFirstWithSameTableAndGroupId(statementRequest);

		Result res = sdf13Executor.execute(sdfGroup, statementRequest);
		SessionContinueEvent continueSessionBn = new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_13});
		if (res.isAnyHasError()) {
			NotificationNewRequest nRequest = new NotificationNewRequest();
			nRequest.setObjectType(ObjectType.rgst.getKey());
			nRequest.setPriority(Priority.HIGH.getKey());
			nRequest.setComment("Поручения из клиринговой системы имеют неисполненный статус в ответе ДФ-13 из расчетного депозитария");
			kafkaSender.sendRequestToQueue("notification-new", nRequest);
		} else kafkaSender.sendRequestToQueue("sdf57-process", continueSessionBn);
	}


	/**
	 * Removes at most one cached request with the same table and group id, so an exact duplicate
	 * stays in the cache. Objects.equals lets null tables or ids match each other.
	 */
	private void removeFirstWithSameTableAndGroupId(StatementRequest statementRequest) {
		Iterator<StatementRequest> iterator = statementRequests.iterator();
		Predicate<StatementRequest> eqs = r -> Objects.equals(r.getTable(), statementRequest.getTable())
				&& Objects.equals(r.getGroupId(), statementRequest.getGroupId());
		while (iterator.hasNext()) {
			StatementRequest next = iterator.next();
			if (eqs
					.test(next)) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Like processSdf01, but on a reply from the account service it keeps only results whose
	 * errorCode is null, so records whose account creation failed are not executed again.
	 */
	private void processSdf08(StatementRequest sdf08) {
		Imdg<SDf08> sdfImdg = imdgProvider.getImdg("Map_SDf08", SDf08.class);
		Collection<SDf08> sdfGroup;

		if (sdf08.getAccountCreationResults().isEmpty()) {
			sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", sdf08.getGroupId()));
		} else {
			sdfGroup = sdf08.getAccountCreationResults().stream()
					.filter(part -> part.getErrorCode()==null)
					.map(part -> sdfImdg.getSingleObjectByID(part.getSdfId()))
					.collect(Collectors.toList());
		}

		Result sdf08Res = sdf08Executor.execute(sdfGroup, sdf08);

		// Pending account requests are sent to account-new-sdf08 and the executor's own command is
		// skipped. This account request is sent whatever the origin of the request, unlike SDF_01.
		if (!sdf08Res.getAccountRequests().isEmpty()) {
			AccountSdf01Request createAccsReq = StatementService
					.createAccountsRequest(sdf08.getGroupId(), sdf08Res.getAccountRequests(), sdf08Res.getChildGenerationId());

			kafkaSender.sendRequestToQueue("account-new-sdf08", createAccsReq);
		} else if (sdf08Executor.isNeedToSendCommand()) sdf08Executor.sendCommand(kafkaSender, sdf08Res);

		// The cache entry is removed after the Kafka sends, so an exception in sending leaves it
		// cached.
		removeFirstWithSameTableAndGroupId(sdf08);

		if (!sdf08Res.getAccountRequests().isEmpty()) {
			log.info("sdf08 execution wasn't complete, waiting for an answer from account-service");
		} else {
			log.info("sdf08 execution was complete.");
		}
	}

	/**
	 * The executor's result is ignored; after execution a continue event for SDF_08 and SDF_21 is
	 * sent.
	 */
	private void processSdf21(StatementRequest sdf21) {
		Imdg<SDf21> sdfImdg = imdgProvider.getImdg("Map_SDf21", SDf21.class);
		Collection<SDf21> sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", sdf21.getGroupId()));
		sdf21Executor.execute(sdfGroup, sdf21);

		removeFirstWithSameTableAndGroupId(sdf21);

		SessionContinueEvent continueSessionBn = new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_08, SdfTable.SDF_21});
		kafkaSender.sendRequestToQueue("sdf57-process", continueSessionBn);

		log.info("sdf21 processed successfully");
	}

	/**
	 * Builds a candidate set for the group: the first cached request of each other table in the
	 * group, plus the new request. Cached entries are matched by table alone, whatever their
	 * groupId.
	 */
	private List<StatementRequest> getFullGroup(StatementRequest stmtReq, SdfGroup group) {

		List<StatementRequest> reqs = new ArrayList<>();

		log.debug("trying to find request pair for {}. cashed reqs {}", stmtReq.getTable(), statementRequests.stream().map(StatementRequest::getTable).map(Object::toString).collect(Collectors.joining(",", "[", "]")));

		// For example, with a group of SDF_08 and SDF_21, two cached SDF_08 requests and a new
		// SDF_21 request, the first SDF_08 is taken and the second is skipped as a repeat. SDF_21
		// is then appended, giving a size of 2, which matches the group.
		for (StatementRequest stmtReqOld : statementRequests) {
			boolean matchGroup = group.getGroup().contains(stmtReqOld.getTable());
			boolean notIncludedThisTableAlready = reqs.stream().map(StatementRequest::getTable).noneMatch(t -> t.equals(stmtReqOld.getTable()));
			// Cached requests for the new request's own table are skipped, so the new request is
			// the only one for its table.
			boolean isNotTheSameAsNewReq = !Objects.equals(stmtReqOld.getTable(), stmtReq.getTable());
			if (matchGroup && notIncludedThisTableAlready && isNotTheSameAsNewReq) {
				reqs.add(stmtReqOld);
			}

		}
		reqs.add(stmtReq);

		// An incomplete set returns an empty list, which the caller takes to mean it should keep
		// waiting.
		if (reqs.size() == group.getGroup().size()) return reqs;
		return Collections.emptyList();

	}

}
