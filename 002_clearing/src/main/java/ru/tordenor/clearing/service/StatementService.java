/*
 * Receives StatementRequest messages on the "statement-process" destination, drops those with no
 * table or a table outside a fixed set of nine SDF tables, and hands the rest to
 * StatementServiceV2. Its own older path keeps requests in the in-memory pairOfSdfRequest map
 * under ids from the IMDG id generator. SDF_04, SDF_08 and SDF_13 requests are processed as soon
 * as they arrive, while SDF_01 and SDF_57 requests wait until both halves of a pair are present.
 * Each handler loads the SDF objects of the request's generation from its IMDG map and runs the
 * executor registered for that table. It then sends follow-up messages through KafkaSender:
 * account creation requests, high-priority notifications or session-continue events. A later
 * account-service reply, flagged as continueSdf, is matched against a waiting map entry and rerun
 * for the accounts it reports.
 */
package ru.tordenor.clearing.service;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;

import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf04;
import ru.zennonia.classes.statics.data.sdf.SDf08;
import ru.zennonia.classes.statics.data.sdf.SDf13;
import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.zennonia.classes.statics.data.sdf.SDf57;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdf01Request;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.sdf01.AccountSdfRequestPart;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SessionContinueEvent;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.executors.AbstractExecutor;
import ru.tordenor.clearing.service.executors.Reviser;
import ru.tordenor.clearing.service.model.Result;
import ru.tordenor.clearing.statement.StatementServiceV2;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.ObjectType;
import ru.tordenor.platform.enumeration.Priority;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.collection.Pair;

/**
 * Обрабатывает входные обменные файлы сообщений и выполняет бизнес операцию по ним
 * @deprecated see {@link StatementServiceV2}
 */
@Deprecated
public class StatementService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final ImdgProvider imdgProvider;
    private final KafkaSender kafkaSender;
    /**
     * Keyed by SdfTable; the constructor fills it with the IMDG maps of SDF_01, SDF_04, SDF_08,
     * SDF_13, SDF_21 and SDF_57.
     */
    private final Map<SdfTable, Imdg<? extends TordenorObjectBase>> sdfImdgs;
    /**
     * Injected bean qualified "sdfExecutors", looked up per table by the processSdfXX methods;
     * processSdf04 is the only one that checks for a missing entry before calling execute.
     */
    private final Map<SdfTable, AbstractExecutor<?>> executorsMap;
    private final Reviser reviser;

    /**
     * Receives every request that passes the table filter in afterPropertiesSet.
     */
    private final StatementServiceV2 stmtSrvV2;
    //сопоставление генераций ДФ01-ДФ57 и ДФ08-ДФ21
    private final Map<Long, Pair<StatementRequest, StatementRequest>> pairOfSdfRequest = new HashMap<>();

    /**
     * The Kafka consumer is passed to QueueConsumer; the other dependencies are kept for the
     * handlers.
     */
    public StatementService(Consumer<String, Object> kafkaQueue, ImdgProvider imdgProvider, KafkaSender kafkaSender, @Qualifier("sdfExecutors") Map<SdfTable, AbstractExecutor<?>> executorsMap, Reviser reviser, StatementServiceV2 stmtSrvV2) {
        super(kafkaQueue);
        this.imdgProvider = imdgProvider;
        this.reviser = reviser;
        this.stmtSrvV2 = stmtSrvV2;

        sdfImdgs = new EnumMap<>(SdfTable.class);
        this.kafkaSender = kafkaSender;
        this.executorsMap = executorsMap;
        sdfImdgs.put(SdfTable.SDF_01, imdgProvider.getImdg("Map_SDf01", SDf01.class));
        // The map name is spelled "Map_sDf57" here and again in processSdf57, so both lookups must
        // change together to keep pointing at the same map.
        sdfImdgs.put(SdfTable.SDF_57, imdgProvider.getImdg("Map_sDf57", SDf57.class));
        sdfImdgs.put(SdfTable.SDF_04, imdgProvider.getImdg("Map_SDf04", SDf04.class));
        sdfImdgs.put(SdfTable.SDF_13, imdgProvider.getImdg("Map_SDf13", SDf13.class));
        sdfImdgs.put(SdfTable.SDF_08, imdgProvider.getImdg("Map_SDf08", SDf08.class));
        sdfImdgs.put(SdfTable.SDF_21, imdgProvider.getImdg("Map_SDf21", SDf21.class));
    }

    @Override
    public void afterPropertiesSet() throws Exception {
       // The consumer is registered for StatementRequest and bound to the "statement-process"
       // destination by storing it in the inherited callbacks map.
       callback(StatementRequest.class).setConsumer(systemRequest -> {
           StatementRequest payload = (StatementRequest)systemRequest.getRequestPayload();
           // The null check has to come first, because List.of(...).contains(null) throws
           // NullPointerException instead of returning false.
           if (payload.getTable() == null || !(List.of(SdfTable.SDF_01,SdfTable.SDF_04, SdfTable.SDF_57,SdfTable.SDF_08,SdfTable.SDF_13,SdfTable.SDF_21, SdfTable.SDF_10, SdfTable.SDF_55, SdfTable.SDF_20).contains(payload.getTable()))) {
               log.debug("StatementService: skipping table {}", payload.getTable());
               return;
           }
           //перечисленные таблицы обрабатываются StatementServiceV2
           if (List.of(SdfTable.SDF_01,SdfTable.SDF_04, SdfTable.SDF_08,  SdfTable.SDF_10,SdfTable.SDF_13, SdfTable.SDF_20,SdfTable.SDF_21, SdfTable.SDF_55, SdfTable.SDF_57).contains(payload.getTable())) {

               // This list holds the same nine tables as the filter above, so a request that
               // passes the filter is handed to StatementServiceV2 here.
               stmtSrvV2.processReq(systemRequest);

           } else if (payload.isContinueSdf()) {
               // Requests flagged continueSdf are replies from the account service and resume a
               // stored entry; any other request is treated as new and goes through pairing.
               processAccountAnswer(systemRequest);
               } else { processPaired(systemRequest);}
       }).forDestination("statement-process", callbacks::put);
        // Called only after the callback has been put into callbacks.
        init();
    }

    /**
     * запускаем алгоритм завершения обработки сообщений DF-01
     * @param key сгенерированный id пары ДФ01-ДФ57 группы сообщений из одного обменного файла
     * @param fromAccService ответ от сервиса открытия счетов, null если это первичное сообщение об обработке ДФ-01 и ДФ-57
     */
    private void processSdf01And57(Long key, StatementRequest fromAccService) {
        // The key comes either from saveRequest, through processPaired, or from findCompleteKey,
        // so the entry holds both the SDF_01 request (first) and the SDF_57 request (second).
        var pair = pairOfSdfRequest.get(key);
        // On the first pass the stored SDF_01 request is run. After an account-service reply, the
        // reply itself is run, so only the SDF objects it lists are processed.
        Result sdf01Res = processSdf01(fromAccService==null?pair.getFirst():fromAccService);
        // Returning here leaves the pair in the map. The next reply with table SDF_01 finds it
        // through findCompleteKey and re-enters this method with that reply.
        if (sdf01Res.getAccountRequests().size()>0) {//ждем ответа от сервиса счетов
            log.info("sdf01 execution wasn't complete, waiting for an answer from account-service");
            return;
        }
        // SDF_57 runs only once SDF_01 needs no more accounts. The revise, the continue event for
        // both tables and the removal of the key follow in that order, so the entry is cleared
        // last.
        processSdf57(pair.getSecond());
        reviser.doRevise(pair.getFirst().getGroupId());
        SessionContinueEvent continueSessionBn = new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_01, SdfTable.SDF_57});
        kafkaSender.sendRequestToQueue("sdf57-process", continueSessionBn);
        pairOfSdfRequest.remove(key);
        log.info("pair sdf01/sdf57 processed successfully");
    }

    /**
     * запускаем алгоритм завершения обработки сообщений DF-08
     * @param key сгенерированный id пары ДФ08-ДФ21 группы сообщений из одного обменного файла
     * @param fromAccService ответ от сервиса открытия счетов, null если это первичное сообщение об обработке ДФ-08
     */
    private void processSdf08And21(Long key, StatementRequest fromAccService) {
        // Same flow as processSdf01And57, with SDF_08 as the first side and SDF_21 as the second.
        // No revise or continue event is sent here.
        var pair = pairOfSdfRequest.get(key);
        Result sdf08Res = processSdf08(fromAccService==null?pair.getFirst():fromAccService);
        if (sdf08Res.getAccountRequests().size()>0) {//ждем ответа от сервиса счетов
            log.info("sdf08 execution wasn't complete, waiting for an answer from account-service");
            return;
        }
        processSdf21(pair.getSecond());
        pairOfSdfRequest.remove(key);
        log.info("pair sdf08/sdf21 processed successfully");
    }

    /**
     * Искать обрабатываемый ответ по типу сообщения
     * @param systemRequest запрос из сервиса счетов для продолжения обработки после ответа
     */
    private void processAccountAnswer(BaseRequest<StatementRequest> systemRequest) {
        StatementRequest payload = systemRequest.getRequestPayload();
        // findCompleteKey returns empty for any table other than SDF_01 and SDF_08, so replies for
        // other tables end in the error branch below.
        Optional<Long> key = findCompleteKey(payload.getTable());
        if (key.isEmpty()){
            //нет ожидающих обработки запросов
            log.error("FATAL: response from account-service received id={} table {} sdf ids={}",
                    systemRequest.getId(),
                    payload.getTable(),
                    payload.getAccountCreationResults().stream().map(res->String.valueOf(res.getSdfId())).collect(Collectors.joining(",","[","]")));
            // The reply is dropped after logging; nothing is stored for a later retry.
            return;
        }

        switch (payload.getTable()) {
            case SDF_01:
                // For SDF_01 the key is passed on, so the whole pair can complete and be removed.
                processSdf01And57(key.get(), payload);
                break;
            case SDF_08:
                // For SDF_08 the reply is rerun directly. The key only confirms that an SDF_08
                // entry is waiting, and that entry is not removed here.
                processSdf08(payload);
                break;
            default:break;
        }
        log.info("{} processed successfully after account-service command.", payload.getTable());
    }

    /**
     * старт обработки пакета сообщений ДФ04, ДФ08, ДФ13 и 01/57 (попарно)
     * @param systemRequest полученный запрос
     */
    private void processPaired(BaseRequest<StatementRequest> systemRequest) {
        StatementRequest statementRequest = systemRequest.getRequestPayload();
        SdfTable table = statementRequest.getTable();
        log.debug("Receiving StatementRequest id={}; table {}", systemRequest.getId(), table);
        // The result is present at once for SDF_04, SDF_08 and SDF_13. For SDF_01 and SDF_57 it is
        // present only when this request fills the missing half of a waiting pair.
        Optional<Long> completePairKey = saveRequest(statementRequest);
        if(completePairKey.isPresent()) {

            boolean doSomeone = false;
            // Returning here also skips the doSomeone logging below, because processSdf01And57
            // logs on its own.
            if (List.of(SdfTable.SDF_01, SdfTable.SDF_57).contains(table)) {
                log.info("sdf01/sdf57 pair is received");
                processSdf01And57(completePairKey.get(), null);
                return;
            } else if (List.of(SdfTable.SDF_08, SdfTable.SDF_04, SdfTable.SDF_13).contains(table)) {
                // Each of these tables is stored with its request as first, so pair.getFirst() is
                // the request just received.
                if (table==SdfTable.SDF_08) {
                    Long key = completePairKey.get();
                    var pair = pairOfSdfRequest.get(key);
                    processSdf08(pair.getFirst());
                    // The entry is removed right after the handler returns, so SDF_04, SDF_08 and
                    // SDF_13 entries stay in the map only while their handler runs.
                    pairOfSdfRequest.remove(key);
                    doSomeone = true;
                } else if (table==SdfTable.SDF_04) {
                    Long key = completePairKey.get();
                    var pair = pairOfSdfRequest.get(key);
                    processSdf04(pair.getFirst());
                    pairOfSdfRequest.remove(key);
                    doSomeone = true;
                } else if (table==SdfTable.SDF_13) {
                    Long key = completePairKey.get();
                    var pair = pairOfSdfRequest.get(key);
                    processSdf13(pair.getFirst());
                    pairOfSdfRequest.remove(key);
                    doSomeone = true;
                }
            }
            // doSomeone stays false only when the table matched none of the branches above.
            if (doSomeone) {
                log.debug("For table {} done.",table );
            } else {
                log.warn("No operation for request.id={}; statementRequest GroupId={}, table={}", systemRequest.getId(), statementRequest.getGroupId(), statementRequest.getTable());
            }
        }
    }


    private void processSdf57(StatementRequest statementRequest) {
        Imdg<SDf57> sdfImdg = imdgProvider.getImdg("Map_sDf57", SDf57.class);
        // Loads every SDf57 object whose generationId field equals the request's group id, meaning
        // the whole generation of one exchange file.
        Collection<? extends TordenorObjectBase> sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", statementRequest.getGroupId()));
        // The raw AbstractExecutor type lets the wildcard collection be passed to execute without
        // a compile-time type check.
        AbstractExecutor service = executorsMap.get(SdfTable.SDF_57);
        service.execute(sdfGroup, statementRequest);
    }

    /**
     * Same lookup-and-execute pattern as processSdf57, for the SDf21 map and the SDF_21 executor.
     */
    private void processSdf21(StatementRequest statementRequest) {
        Imdg<SDf21> sdfImdg = imdgProvider.getImdg("Map_SDf21", SDf21.class);
        Collection<? extends TordenorObjectBase> sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", statementRequest.getGroupId()));
        AbstractExecutor service = executorsMap.get(SdfTable.SDF_21);
        service.execute(sdfGroup, statementRequest);
    }

    private void processSdf04(StatementRequest statementRequest) {
        Imdg<SDf04> sdfImdg = imdgProvider.getImdg("Map_SDf04", SDf04.class);
        Collection<? extends TordenorObjectBase> sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", statementRequest.getGroupId()));
        AbstractExecutor service = executorsMap.get(SdfTable.SDF_04);
        // A missing SDF_04 executor only produces a warning, so no notification or continue event
        // is sent.
        if (service!=null) {
            Result res = service.execute(sdfGroup, statementRequest);
            // Built before the branch but sent only when the result has no errors.
            SessionContinueEvent continueSessionBn = new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_04});

            if (res.isAnyHasError()) {//при ошибках исполнения отправляем уведомление с высоким приоритетом
                NotificationNewRequest nRequest = new NotificationNewRequest();
                // The notification carries object type rgst and HIGH priority and is published to
                // "notification-new"; the session is not continued in that case.
                nRequest.setObjectType(ObjectType.rgst.getKey());
                nRequest.setPriority(Priority.HIGH.getKey());
                nRequest.setComment("Поручения из клиринговой системы имеют неисполненный статус в ответе ДФ-04 из расчетной организации");
                kafkaSender.sendRequestToQueue("notification-new", nRequest);
            } else {//continue flow without account requests
                kafkaSender.sendRequestToQueue("sdf57-process", continueSessionBn);
            }
        } else {
            log.warn("Executor for SDF_04 not set");
        }
    }

    private Result processSdf08(StatementRequest statementRequest) {
        Imdg<SDf08> sdfImdg = imdgProvider.getImdg("Map_SDf08", SDf08.class);
        final Collection<? extends TordenorObjectBase> sdfGroup;
        // An empty list of account-creation results marks the first pass, which processes the
        // whole generation.
        if (statementRequest.getAccountCreationResults().size() == 0) {
            sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", statementRequest.getGroupId()));
        } else {
            // After an account-service reply only the parts with no error code are reloaded by
            // sdfId. For example, results for sdfIds 5, 6 and 7 where only 6 has an error code
            // give a group of objects 5 and 7.
            sdfGroup = statementRequest.getAccountCreationResults().stream()
                    .filter(s -> s.getErrorCode() == null)
                    .map(part -> sdfImdg.getSingleObjectByID(part.getSdfId()))
                    .collect(Collectors.toList());
        }
        AbstractExecutor service = executorsMap.get(SdfTable.SDF_08);
        Result res = service.execute(sdfGroup, statementRequest);
        // Account requests take precedence: if any exist they are sent to "account-new-sdf08"
        // without the child generation id, and the executor's command is not sent on this pass.
        if (res.getAccountRequests().size()!=0) {
            kafkaSender.sendRequestToQueue("account-new-sdf08", createAccountsRequest(statementRequest.getGroupId(), res.getAccountRequests()));
        }
        else if (service.isNeedToSendCommand()) {
            service.sendCommand(kafkaSender, res);
        }

        // The Result lets processSdf08And21 decide whether to wait for accounts before running
        // SDF_21.
        return res;
    }

    /**
     * Same flow as processSdf04, except that the executor is used without a null check and the
     * notification text refers to the ДФ-13 response.
     */
    private void processSdf13(StatementRequest statementRequest) {
        Imdg<SDf13> sdfImdg = imdgProvider.getImdg("Map_SDf13", SDf13.class);
        Collection<? extends TordenorObjectBase> sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", statementRequest.getGroupId()));
        AbstractExecutor service = executorsMap.get(SdfTable.SDF_13);
        Result res = service.execute(sdfGroup, statementRequest);
        SessionContinueEvent continueSessionBn = new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_13});
        if (res.isAnyHasError()) {//при ошибках исполнения отправляем уведомление с высоким приоритетом
            NotificationNewRequest nRequest = new NotificationNewRequest();
            nRequest.setObjectType(ObjectType.rgst.getKey());
            nRequest.setPriority(Priority.HIGH.getKey());
            nRequest.setComment("Поручения из клиринговой системы имеют неисполненный статус в ответе ДФ-13 из расчетного депозитария");
            kafkaSender.sendRequestToQueue("notification-new", nRequest);
        } else {//continue flow without account requests
            kafkaSender.sendRequestToQueue("sdf57-process", continueSessionBn);
        }
    }

    /**
     * Result.getAccountRequests() tells processSdf01And57 whether to stop and wait for the account
     * service or to go on to SDF_57.
     */
    private Result processSdf01(StatementRequest statementRequest) {
        Imdg<SDf01> sdfImdg = imdgProvider.getImdg("Map_SDf01", SDf01.class);
        Collection<? extends TordenorObjectBase> sdfGroup;
        if (statementRequest.getAccountCreationResults().size() == 0) {//first happy path execution
            sdfGroup = sdfImdg.getCollectionObjectsByFieldValues(Map.of("generationId", statementRequest.getGroupId()));
        } else {//after creating all or some accounts
            log.debug("accounts were created: {} for generationId {} child generationId {}",statementRequest.getAccountCreationResults().size(), statementRequest.getGroupId(), statementRequest.getChildGenerationId());
            // Unlike processSdf08, parts are not filtered by error code, so every sdfId in the
            // reply is reloaded and executed.
            sdfGroup = statementRequest.getAccountCreationResults().stream()
                    //разрешить выполнение с ошибками
                    .map(part -> sdfImdg.getSingleObjectByID(part.getSdfId()))
                    .collect(Collectors.toList());
        }
        AbstractExecutor service = executorsMap.get(SdfTable.SDF_01);
        Result res = service.execute(sdfGroup, statementRequest);

        if (res.getAccountRequests().size()!=0) {
            // Uses the static overload, so the request also carries the child generation id taken
            // from the Result as groupingSdf02Id.
            var nacRequest = createAccountsRequest(statementRequest.getGroupId(), res.getAccountRequests(), res.getChildGenerationId());
            kafkaSender.sendRequestToQueue("account-new-sdf01", nacRequest);
            return res;
        } else if (service.isNeedToSendCommand()) {
            service.sendCommand(kafkaSender, res);
            return res;
        }
        return res;
    }

    /**
     * сохраняем запрос в карту и возвращаем его, если получили опорный Id пары ДФ
     * @param statementRequest полученный запрос
     * @return Optional с сгенерированным ID для доступа к паре ДФ01-ДФ57 в хранилище pairOfSdfRequest
     */
    private Optional<Long> saveRequest(StatementRequest statementRequest) {
        // Stores the request in pairOfSdfRequest and returns the key only when the entry is ready
        // to process.
        SdfTable sdfTable = statementRequest.getTable();

        // These tables need no partner: each gets a fresh id and a pair with the request as first,
        // and the key is returned at once.
        if (List.of(SdfTable.SDF_08, SdfTable.SDF_04, SdfTable.SDF_13).contains(sdfTable)) {
            Long id = imdgProvider.getImdgIdGenerator().nextId();
            pairOfSdfRequest.put(id, new Pair<>(statementRequest, null));
            return Optional.of(id);
        }

        // With an empty map there is nothing to pair with, so a new half-filled pair is stored and
        // an empty Optional tells the caller to wait.
        if (pairOfSdfRequest.isEmpty()) {
            Long id = imdgProvider.getImdgIdGenerator().nextId();
            pairOfSdfRequest.put(id, getPairByTableName(sdfTable, statementRequest));
        } else {//ищем незаполненные пары 01 и 57
            // For example, SDF_57 arriving first is stored as (null, 57) under a new id A and
            // returns empty; a later SDF_01 finds A here, fills first and returns A.
            Optional<Long> uncompletedPairId = findUncompletedPairByTableName(sdfTable);
            if (uncompletedPairId.isPresent()) {//можно добавить
                Long key = uncompletedPairId.get();
                Pair<StatementRequest, StatementRequest> completed = pairOfSdfRequest.get(key);
                // An empty first side means the waiting half was SDF_57, so the new request
                // becomes the SDF_01 side; otherwise it fills the empty second side.
                if (completed.getFirst()==null) {
                    completed.setFirst(statementRequest);
                } else {//<01,null>
                    completed.setSecond(statementRequest);
                }
                // The pair is changed in place, so this put stores the same object again under the
                // same key.
                pairOfSdfRequest.put(key, completed);
                return Optional.of(key);
            } else {//новая пара
                Long id = imdgProvider.getImdgIdGenerator().nextId();
                pairOfSdfRequest.put(id, getPairByTableName(sdfTable, statementRequest));
            }
        }
        // Reached after a new pair has been stored; the caller waits for the other half.
        return Optional.empty();
    }

    /**
     * SDF_01 and SDF_08 go to the first side, SDF_57 and SDF_13 to the second. Any other table
     * gives null.
     */
    private Pair<StatementRequest, StatementRequest> getPairByTableName(SdfTable sdfTable, StatementRequest statementRequest) {
        Pair<StatementRequest, StatementRequest> pair = null;
        switch (sdfTable) {
            case SDF_01:
                pair = new Pair<>(statementRequest, null);
                break;
            case SDF_08:
                pair = new Pair<>(statementRequest, null);
                break;
            case SDF_57:
                pair = new Pair<>(null, statementRequest);
                break;
            case SDF_13:
                pair = new Pair<>(null, statementRequest);
                break;
            default:break;
        }
        return pair;
    }

    /**
     * SDF_01 and SDF_08 look for an entry with only the second side set; SDF_57 and SDF_13 look
     * for one with only the first side set. Other tables get an empty result.
     */
    private Optional<Long> findUncompletedPairByTableName(SdfTable sdfTable) {
        Optional<Long> uncompletedPair = Optional.empty();
        switch (sdfTable) {
            case SDF_01:
                // findFirst follows HashMap iteration order, so when several entries qualify,
                // arrival order does not decide which key is returned.
                uncompletedPair = pairOfSdfRequest.entrySet().stream().filter(entry -> entry.getValue().getFirst()==null && entry.getValue().getSecond()!=null).findFirst().map(Map.Entry::getKey);
                break;
            case SDF_08:
                uncompletedPair = pairOfSdfRequest.entrySet().stream().filter(entry -> entry.getValue().getFirst()==null && entry.getValue().getSecond()!=null).findFirst().map(Map.Entry::getKey);
                break;
            case SDF_57:
                uncompletedPair = pairOfSdfRequest.entrySet().stream().filter(entry -> entry.getValue().getFirst()!=null && entry.getValue().getSecond()==null).findFirst().map(Map.Entry::getKey);
                break;
            case SDF_13:
                uncompletedPair = pairOfSdfRequest.entrySet().stream().filter(entry -> entry.getValue().getFirst()!=null && entry.getValue().getSecond()==null).findFirst().map(Map.Entry::getKey);
                break;
            default:break;
        }
        return uncompletedPair;
    }


    /**
     * Ищем завершенную пару сообщений ДФ01-ДФ57 или запрос ДФ08
     * @param sdfTable тип полученного сообщения
     * @return ключ к найденной паре ДФ
     */
    private Optional<Long> findCompleteKey(SdfTable sdfTable) {
        // Used only for account-service replies to find the stored entry that the reply continues.
        Optional<Long> key = Optional.empty();
        switch (sdfTable){
            case SDF_01:
                // A match needs both sides filled, with an SDF_01 request first and an SDF_57
                // request second.
                key = pairOfSdfRequest.entrySet().stream()
                        .filter(entry -> entry.getValue().getFirst()!=null && entry.getValue().getSecond()!=null)
                        .filter(entry->SdfTable.SDF_01.equals(entry.getValue().getFirst().getTable()) && SdfTable.SDF_57.equals(entry.getValue().getSecond().getTable()))
                        .map(Map.Entry::getKey)
                        .findFirst();
                break;
            case SDF_08:
                // For SDF_08 only the first side is checked; the second side may be empty.
                key = pairOfSdfRequest.entrySet().stream()
                        .filter(entry -> entry.getValue().getFirst()!=null)
                        .filter(entry->SdfTable.SDF_08.equals(entry.getValue().getFirst().getTable()))
                        .map(Map.Entry::getKey)
                        .findFirst();
                break;
            default:break;
        }
        return key;
    }

    /**
     * Used for SDF_08 account requests; groupingSdf02Id is not set here.
     */
    private AccountSdf01Request createAccountsRequest(Long sdf01GroupingId, List<AccountSdfRequestPart> accountRequests) {
        AccountSdf01Request r = new AccountSdf01Request();
        r.setGroupingSdf01Id(sdf01GroupingId);
        r.setAccounts(accountRequests);
        return r;
    }

    /**
     * Static, so it can be called without an instance. It sets both the parent group id and the
     * child generation id, the form used by processSdf01.
     */
    public static AccountSdf01Request createAccountsRequest(Long sdf01GroupingId, List<AccountSdfRequestPart> accountRequests, Long childGenerationId) {
        AccountSdf01Request r = new AccountSdf01Request();
        r.setGroupingSdf01Id(sdf01GroupingId);
        r.setGroupingSdf02Id(childGenerationId);
        r.setAccounts(accountRequests);
        return r;
    }
}
