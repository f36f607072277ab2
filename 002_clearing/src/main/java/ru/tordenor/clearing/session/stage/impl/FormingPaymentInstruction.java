/*
 * Forms payment instructions for a clearing session from registry obligations held in the
 * in-memory data grid, and links each obligation to its instruction. submit dispatches the task to
 * formingPaymentInstruction. That method reads the registries matching the LS_T and CS_T codes and
 * groups them by instrument type. For each group it takes the amount from the L_T registries that
 * match the group's first L entry, stores the instruction and writes its id onto every member of
 * the group. sendSdfs turns formed instructions into SDf03 or SDf12 records according to
 * instrument and account type, inserts them under a shared generation id and sends one export
 * request over Kafka for each kind. All grid maps are opened once in the constructor and shared by
 * the methods.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.sdf.SDf12;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.importexport.SwtExporterRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.Sdf03Creator;
import ru.tordenor.clearing.service.builder.PaymentInstructionBuilder;
import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionPayload;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.InstrumentType;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.enumeration.SimpleMessageResolver;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

/**
 * Формирование ТО
 */
@Service
@Scope("prototype")
public class FormingPaymentInstruction implements ISessionStage {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private ImdgProvider imdgProvider;
    /**
     * Id source taken from the provider at construction; newSDf12 draws record ids from it, while
     * sendSdfs asks the provider again for group ids.
     */
    private ImdgId idGenerator;

    /**
     * Grid maps opened by name in the constructor; formingPaymentInstruction writes only to
     * paymentInstructionImdg and registryImdg, the rest serve sendSdfs.
     */
    private Imdg<Registry> registryImdg;
    private Imdg<PaymentInstruction> paymentInstructionImdg;
    private Imdg<Security> securityImdg;
    private Imdg<Account> accountImdg;
    private Imdg<Company> companyImdg;
    private Imdg<SDf03> sDf03Imdg;
    private Imdg<SDf12> sDf12Imdg;

    private KafkaSender kafkaSender;

    /**
     * Creates SDf03 records from instructions whose credit leg is a currency on a Corr, Clrn or
     * Info account.
     */
    private final Sdf03Creator sdf03Creator;

    private final IMessageResolver msgResolver = new SimpleMessageResolver();

    /**
     * Spring injects the three collaborators, and the grid map handles are looked up here once;
     * with prototype scope each new stage instance looks them up again.
     */
    @Autowired
    public FormingPaymentInstruction(ImdgProvider imdgProvider,
                                     KafkaSender kafkaSender,
                                     Sdf03Creator sdf03Creator) {
        this.kafkaSender = kafkaSender;
        this.imdgProvider = imdgProvider;
        this.idGenerator = imdgProvider.getImdgIdGenerator();

        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.securityImdg = imdgProvider.getImdg("Map_Security", Security.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.sDf03Imdg = imdgProvider.getImdg("Map_SDf03", SDf03.class);
        this.sDf12Imdg = imdgProvider.getImdg("Map_SDf12", SDf12.class);
        this.paymentInstructionImdg = imdgProvider.getImdg("Map_PaymentInstruction", PaymentInstruction.class);

        this.sdf03Creator = sdf03Creator;
    }

    @Override
    public StageResult submit(Task<?> task) {
        // The cast expects every task routed here to carry a FormingPaymentInstructionPayload; any
        // other payload fails with ClassCastException before the task type is checked.
        FormingPaymentInstructionPayload payload = (FormingPaymentInstructionPayload) task.getData();

        switch (task.getTaskType()) {
            case FormingPaymentInstruction:
                return formingPaymentInstruction(payload.getSessionId());

            // Only FormingPaymentInstruction is handled; any other task type is rejected with
            // IllegalStateException instead of an empty result.
            default:
                throw new IllegalStateException("Unknown task type: " + task.getTaskType());
        }
    }

    /**
     * Returns a successful StageResult carrying the instructions formed; groups without an L
     * obligation add nothing, so the list can be empty. The registry query itself does not filter
     * by sessionId, which is only stamped onto each instruction.
     */
    private StageResult formingPaymentInstruction(Long sessionId) {
        // Selects obligations whose registry code matches either the LS_T or the CS_T parameter
        // set; the builder turns the array into one SQL condition string for the grid query.
        RegistryCodeSqlBuilder registryCodeSqlBuilder =
                RegistryCodeSqlBuilder.getInstance(
                        new RegistryTradingParams[]{
                                RegistryTradingParams.LS_T,
                                RegistryTradingParams.CS_T
                        });
        String registryCodeCondition = registryCodeSqlBuilder.build();

        Collection<Registry> obligations = registryImdg.getCollectionObjectsBySQL(
                registryCodeCondition);

        // ищем все записи о чистых деньгах сформированные в ходе сессии и проверяем что их там быть не должно
        // если они там будут значит нетинг отработал некоректно
        List<Registry> obligationsByMoney = obligations.stream().filter(
                registry -> new RegistryTradingParams(RegistryDesignation.L,
                        RegistryInstrumentType.M,
                        null,
                        RegistryUnit.T).equalByRegistry(
                        IEnumKey.getEnumByKey(RegistryDesignation.class,
                                registry.getRegistryDesignation()),
                        IEnumKey.getEnumByKey(RegistryInstrumentType.class,
                                registry.getRegistryInstrumentType()),
                        IEnumKey.getEnumByKey(RegistryCapacity.class,
                                registry.getRegistryCapacity()),
                        IEnumKey.getEnumByKey(RegistryUnit.class,
                                registry.getRegistryUnit()))
        ).toList();
        // The money list only feeds this log line; a non-zero count neither stops nor fails the
        // stage.
        log.debug("Size obligationsByMoney: {}; expected 0", obligationsByMoney.size());

        // создаем ТО
        List<PaymentInstruction> formedPaymentInstructions = new ArrayList<>();

        // группируем обязательства по параметру тип инструмента
        Map<RegistryInstrumentType, List<Registry>> registryByInstrumentType = obligations.stream()
                .collect(Collectors.groupingBy(
                        registry -> RegistryInstrumentType.valueOf(registry.getRegistryInstrumentType())
                ));

        // цикл по всем типам групп обязательств
        for (Map.Entry<RegistryInstrumentType, List<Registry>> entry : registryByInstrumentType.entrySet()) {
            // The group holds both L and non-L entries of one instrument type; all of them later
            // get the instruction id, not only the entry used for the amount.
            List<Registry> registriesLC = entry.getValue();

            // ищем первый п33 в обязательствах
            Optional<Registry> registryLOptional = registriesLC.stream()
                    .filter(rgst -> RegistryDesignation.L.equalsByKey(rgst.getRegistryDesignation()))
                    .findFirst();
            // A group with no L designation has no source for the L_T lookup keys, so it is logged
            // and produces no instruction, and its registries keep their previous paymentId.
            if (registryLOptional.isEmpty()) {
                // если п33 не найден
                log.warn("Not found registryL; registriesLC {}", registriesLC);
                continue;
            }

            // из п33 берем все регистровые параметры
            Registry registryL = registryLOptional.get();

            // формируем регистровые параметры L_T,
            // чтобы найти список задействованых транзакций
            RegistryTradingParams registryTradingParamsLT = new RegistryTradingParams(
                    RegistryDesignation.L,
                    null,
                    null,
                    RegistryUnit.T);

            // Reuses the variable for a condition fixing designation L and unit T, with null
            // passed for instrument type and capacity.
            registryCodeCondition =
                    RegistryCodeSqlBuilder.getInstance(new RegistryTradingParams[]{registryTradingParamsLT}).build();
            // The four ids come from the group's first L registry and are inserted by
            // String.format as plain text. Example: securityId 7, tradingClearingRegistryId 3,
            // companyId 10, counterPartyId 20 gives "(<codes>) and securityId = 7 and
            // tradingClearingRegistryId = 3 and companyId = 10 and counterPartyId = 20".
            String sqlCondition = String.format(
                    "(%s) and securityId = %s and tradingClearingRegistryId = %s and companyId = %s and counterPartyId = %s",
                    registryCodeCondition,
                    registryL.getSecurityId(),
                    registryL.getTradingClearingRegistryId(),
                    registryL.getCompanyId(),
                    registryL.getCounterPartyId()
            );

            // These rows are only summed, starting from zero: balances 120.50 and -20.50 give
            // 100.00, an empty result gives 0 and still forms an instruction, and a null balance
            // makes BigDecimal.add throw NullPointerException.
            Collection<Registry> registries = registryImdg.getCollectionObjectsBySQL(sqlCondition);

            // суммируем балансы найденных транзакций и получаем сумму к перечислению
            BigDecimal sumBalance = registries.stream()
                    .map(Registry::getBalance)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // формируем транспортную инструкцию
            PaymentInstruction paymentInstruction = createPaymentInstruction(registriesLC, sumBalance, sessionId);
            // An exception from the insert or the updates below leaves the instructions and
            // registry updates of earlier groups in place, since nothing here undoes them.
            formedPaymentInstructions.add(paymentInstruction);

            // сохраняем ТО и проставляем в каждое обязательство группы её id
            paymentInstructionImdg.insert(paymentInstruction);
            // Every registry of the group, non-L entries included, gets the same paymentId and a
            // fresh update time, each written back with its own update call.
            registriesLC.forEach(registry -> {
                registry.setPaymentId(paymentInstruction.getId());
                registry.setUpdated(Instant.now());
                registryImdg.update(registry); // записываем транзакцию с новыми данными всеми
            });
        }
        log.debug("Count formed paymentInstructions for security(бумаги): {}", formedPaymentInstructions.size());
        // The first constructor argument stays null and the success flag is true; the formed list
        // is attached afterwards as the stage's result.
        StageResult<Collection<PaymentInstruction>> stageResult = new StageResult<>(null, true);
        stageResult.setStageResult(formedPaymentInstructions);
        return stageResult;
    }

    /**
     * Currency instructions on Corr, Clrn or Info accounts become SDf03, non-currency ones on Depo
     * accounts become SDf12, and other combinations are skipped. Each kind gets its own generation
     * id and one Kafka request, so an empty kind sends nothing.
     */
    private void sendSdfs(List<PaymentInstruction> formedPaymentInstructions) {
        List<SDf03> sDf03Created = new ArrayList<>();
        List<SDf12> sDf12Created = new ArrayList<>();

        for (PaymentInstruction paymentInstruction : formedPaymentInstructions) {
            // Both lookups use credit leg ids, so the debit leg never affects which record kind is
            // produced.
            Security security = securityImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_securityId());
            Account account = accountImdg.getSingleObjectByID(paymentInstruction.getCreditLeg_accountId());

            if (InstrumentType.CRNC.equalsByKey(security.getInstrumentType())) {
                if (List.of(AccountType.Corr, AccountType.Clrn, AccountType.Info)
                        .contains(IEnumKey.getEnumByKey(AccountType.class,
                                account.getAccountType()))) {
                    sDf03Created.add(sdf03Creator.create(paymentInstruction));
                }
            } else {
                if (AccountType.Depo.equalsByKey(account.getAccountType())) {
                    sDf12Created.add(newSDf12(paymentInstruction));
                }
            }
        }

        // A group id is taken only when at least one SDf03 exists, and it is stamped on all of
        // them, so the non-null check below also means the list was non-empty.
        Long sdf03GroupId = !sDf03Created.isEmpty() ? imdgProvider.getImdgIdGenerator().nextId() : null;

        for (SDf03 sDf03 : sDf03Created) {
            sDf03.setGenerationId(sdf03GroupId);
            sDf03Imdg.insert(sDf03);
        }

        if (sdf03GroupId != null) {
            // The records are inserted first, so they are already in the grid when this request,
            // which names only the table and group id, is sent.
            ExportToFileRequest exportToFileRequest = new ExportToFileRequest();
            exportToFileRequest.setNameOfTable("DF-03");
            exportToFileRequest.setSdfGroupId(sdf03GroupId);

            kafkaSender.sendRequestToQueue("export-process", exportToFileRequest);
        }

        Long sdf12GroupId = null;

        // Numbering starts at 1 when no stored SDf12 has a non-empty transaction number.
        Long maxTxNumber = 1L;
        if (!sDf12Created.isEmpty()) {
            sdf12GroupId = imdgProvider.getImdgIdGenerator().nextId();

            //Находим максимальный номер транзакции
            ImdgPredicateBuilder predicateBuilder = sDf12Imdg.predicateBuilder();
            ImdgPredicate notEmptyTransactionNum = predicateBuilder.not(
                    predicateBuilder.equals(
                            "transactionNumber",
                            "")
            );

            // The record chosen is the one with the highest id among those with a non-empty
            // transactionNumber, and its number plus one becomes the next; Long.parseLong throws
            // NumberFormatException on a non-numeric value. Example: that record holds "41", so
            // maxTxNumber becomes 42.
            Long maxId = sDf12Imdg.aggregateLongMax("id", notEmptyTransactionNum);

            if (maxId != null) {
                SDf12 sDf12 = sDf12Imdg.getSingleObjectByID(maxId);

                //Последний сформированный номер транзакции контрагента
                maxTxNumber = Long.parseLong(sDf12.getTransactionNumber()) + 1L;
            }
        }

        // Every SDf12 of the batch receives the same transaction number and, as quantity, the
        // batch size; three records after "41" each get number "42" and quantity "3".
        for (SDf12 sDf12 : sDf12Created) {
            sDf12.setGenerationId(sdf12GroupId);
            sDf12.setTransactionNumber(maxTxNumber.toString());
            sDf12.setTransactionQuantity(
                    String.valueOf(sDf12Created.size())); //Количество транзакций контрагента

            sDf12Imdg.insert(sDf12);
        }

        if (sdf12GroupId != null) {
            SwtExporterRequest swtExporterRequest = new SwtExporterRequest();
            swtExporterRequest.setType("SDF_12");
            swtExporterRequest.setGroupId(sdf12GroupId);
            // The first instruction always exists here, because sdf12GroupId is set only when at
            // least one SDf12, and so at least one instruction, was created.
            swtExporterRequest.setSessionId(formedPaymentInstructions.get(0).getSessionId());

            kafkaSender.sendRequestToQueue("swt-exporter", swtExporterRequest);
        }
    }

    /**
     * The amount is the L_T balance sum computed by the caller, not a sum over the group
     * registries passed alongside it.
     */
    private PaymentInstruction createPaymentInstruction(List<Registry> registries, BigDecimal balance, Long sessionId) {
        PaymentInstructionBuilder paymentInstructionBuilder =
                PaymentInstructionBuilder.builder(imdgProvider,
                                registries)
                        .sessionId(sessionId)
                        .amount(balance);
        return paymentInstructionBuilder.build();
    }

    /**
     * Builds one SDf12 moving the credit leg amount from the credit leg account (sender) to the
     * debit leg account (addressee); generationId and transaction number are left for sendSdfs to
     * fill.
     */
    private SDf12 newSDf12(PaymentInstruction paymentInstruction) {
        log.debug("creating sdf12");
        SDf12 sDf12 = new SDf12();

        sDf12.setId(idGenerator.nextId());

        // The outgoing document reference is the record's own id as text, so the id must be set
        // first.
        sDf12.setOutDocument(sDf12.getId().toString());

        sDf12.setDirection("DELFREE");
        // The amount passes through its string form to BigDecimalUtil, which limits it to two
        // decimal places.
        sDf12.setQuantity(BigDecimalUtil.limitDecimalPlaces(paymentInstruction.getCreditLeg_amount().toString(), 2));
        sDf12.setSecurityCode(paymentInstruction.getCreditLeg_securityId().toString());
        sDf12.setDepoCodeSender(paymentInstruction.getCreditLeg_account());
        sDf12.setDepoCodeAdressee(paymentInstruction.getDebitLeg_account());
        sDf12.setGenerationTime(Instant.now());

        return sDf12;
    }

    /**
     * Maps null to zero and returns any other value as is.
     */
    private BigDecimal safeBD(BigDecimal value) {
        return value != null ? value : BigDecimal.ZERO;
    }
}
