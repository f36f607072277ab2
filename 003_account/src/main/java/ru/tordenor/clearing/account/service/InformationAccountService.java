/*
 * Creates information accounts for requests that arrive on two queue destinations. Each handler
 * resolves the currency, takes an id from the information-account map and a sequence number from a
 * per-currency counter, and looks up the ANLT account of company 1 in that currency to use as the
 * clearing account. It then inserts an Account and an InformationAccount linked to it inside one
 * IMDG transaction. The counters live in infoCounterByCurrency: accountNextId seeds each one from
 * the stored info accounts on first use and afterwards only increments it in memory. The system
 * handler also skips companies that already have an info account, and it notifies reports after
 * the commit.
 */
package ru.tordenor.clearing.account.service;

import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.InformationAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.NotificationRequest;
import ru.tordenor.clearing.platform.messaging.serialization.LogFormatter;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.util.security.UserRoleVerification;
import ru.tordenor.clearing.util.services.RequestHelper;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.ImdgTransaction;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;
import ru.tordenor.platform.utils.validation.IValidator;

@Service
public class InformationAccountService extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final KafkaSender kafkaSender;
    private final IMessageResolver messageResolver;
    private final UserRoleVerification userRoleVerification;
    private final ImdgProvider imdgProvider;
    private final ValidationHelper validationHelper;
    private final AccountHelper accountHelper;
    private final RequestHelper requestHelper;
    /**
     * Validator chosen by the qualifier and passed to validationHelper, which stops at the first
     * error it finds.
     */
    private final Function<InformationAccountNewRequest, IValidator> infoAccountNewRequestValidator;
    /**
     * Handles for reads and id sequences made outside any transaction; the handlers fetch their
     * own handles from the transaction for the inserts.
     */
    private final Imdg<InformationAccount> informationAccountImdg;
    private final Imdg<Account> accountImdg;

    /**
     * Счетчики порядковых номеров информационных счетов.
     * Ключ: валюта, значение: последний выданный номер <code>accountNextId(валюта)</code>.
     * Инициализируется по уже существующим в хранилище счетам типа "инф" с такой валютой.
     */
    protected Map<String, AtomicLong> infoCounterByCurrency = new HashMap<>();

    /**
     * Looks up the maps "Map_InformationAccount" and "Map_Account" by name, and the transactional
     * code later asks for the same names, so reads and inserts go to the same maps.
     */
    @Autowired
    public InformationAccountService(Consumer<String, Object> kafkaQueue,
                                     Producer<String, Object> kafkaResponseQueue,
                                     KafkaSender kafkaSender,
                                     IMessageResolver messageResolver,
                                     UserRoleVerification userRoleVerification,
                                     ImdgProvider imdgProvider,
                                     ValidationHelper validationHelper,
                                     AccountHelper accountHelper,
                                     RequestHelper requestHelper,
                                     @Qualifier("informationAccountNewRequestValidator") Function<InformationAccountNewRequest, IValidator> infoAccountNewRequestValidator) {
        super(kafkaQueue, kafkaResponseQueue);
        this.kafkaSender = kafkaSender;
        this.messageResolver = messageResolver;
        this.userRoleVerification = userRoleVerification;
        this.imdgProvider = imdgProvider;
        this.validationHelper = validationHelper;
        this.accountHelper = accountHelper;
        this.requestHelper = requestHelper;
        this.infoAccountNewRequestValidator = infoAccountNewRequestValidator;
        this.informationAccountImdg = imdgProvider.getImdg("Map_InformationAccount", InformationAccount.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Both destinations carry an InformationAccountNewRequest payload, and each callback is
        // stored in the inherited callbacks map under its destination name.
        callback(InformationAccountNewRequest.class)
                .setFunction(this::informationAccountNew)
                .forDestination("information-account-new", callbacks::put);
        callback(InformationAccountNewRequest.class)
                .setFunction(this::informationAccountSystemNew)
                .forDestination("information-account-system-new", callbacks::put);
        // init() is called only after both callbacks are registered, so both destinations already
        // have a handler when it runs.
        init();
    }

    @Deprecated
    public RequestInfoUpdate informationAccountNew(final BaseRequest<InformationAccountNewRequest> userRequest) {
        log.debug("InformationAccountNewRequest received");
        RequestInfoUpdate requestInfoUpdate = userRoleVerification.validateRoleAndGetResult(userRequest);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        requestInfoUpdate = validationHelper.validateTillFirstError(userRequest, infoAccountNewRequestValidator);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        InformationAccountNewRequest req = userRequest.getRequestPayload();
        // A missing currency is treated as the RUB key, the same default accountNextId applies.
        final String currency = req.getCurrency() == null ? CurrencyCode.RUB.getKey() : req.getCurrency();
        // Both the map id and the counter number are taken before the ANLT lookup, so a request
        // rejected further down still advances both of them.
        Long newId = informationAccountImdg.nextIDSequenceFor();
        // The numeric code passed is 810 whatever the currency, while the counter itself is keyed
        // by the currency string.
        Long infoSequenceId = accountNextId(currency, 810L);

        // For example, sequence 5 gives "39911810000000057000".
        String accountValue = generateInfoAccount(810L, infoSequenceId);
        log.trace("New info-account id={}, sequenceId={}, account={}", newId, infoSequenceId, accountValue);

        // Selects accounts with companyId 1, type ANLT and the request currency; the first of
        // these becomes the clearing account of the new info account.
        ImdgPredicateBuilder accountPredicateBuilder = accountImdg.predicateBuilder(); // ANLT account
        ImdgPredicate companyIdPredicate = accountPredicateBuilder.equals("companyId", 1L);
        ImdgPredicate accountTypePredicate = accountPredicateBuilder.and(accountPredicateBuilder.equals("accountType", AccountType.Anlt.getKey()),
                accountPredicateBuilder.equals("currency", currency));
        ImdgPredicate andPredicate = accountPredicateBuilder.and(companyIdPredicate, accountTypePredicate);
        Collection<Account> accountsAnlt = accountImdg.getCollectionObjectsByPredicate(andPredicate);
        if (accountsAnlt.isEmpty()) {
            // If no ANLT account exists in this currency, the request fails as a wrong
            // clearingAccountId, and nothing has been written yet.
            return requestHelper.makeErrorResponse(userRequest, AccountError.WrongFieldValue, new Object[]{"clearingAccountId"});
        }
        if (accountsAnlt.size() > 1) {
            log.warn("Account for companyId 1 and accountType=ANLT contains multiply elements, use first");
        }
        // When several accounts match, the one used is whichever the collection's iterator returns
        // first.
        Account anltAccount = accountsAnlt.iterator().next();

        Instant now = Instant.now();
        Account account = new Account();
        account.setAccount(req.getAccount());
        account.setAccountType(AccountType.Info.getKey());
        // A request with no status gets the Active workflow status key.
        if (req.getStatus() == null) {
            account.setStatus(WorkflowStatus.Active.getKey());
            log.trace("Status not set in request. Use default: {}", account.getStatus());
        } else {
            account.setStatus(req.getStatus());
        }
        account.setCompanyId(req.getCompanyId());
        account.setCreated(now);
        account.setUpdated(now);

        // A non-null result from the relation fill ends the request before the transaction starts.
        requestInfoUpdate = accountHelper.fillAccountFromRelation(account, userRequest.getId(), true);
        if (requestInfoUpdate != null) {
            return requestInfoUpdate;
        }

        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        imdgTransaction.beginTransaction();

        boolean txOk = false;
        Long informationAccountId = -1L;
        Long accountId = -1L;
        InformationAccount informationAccount = null;
        try {
            // These local handles hide the fields of the same name, so both inserts below join the
            // open transaction.
            Imdg<InformationAccount> informationAccountImdg = imdgTransaction.getImdg("Map_InformationAccount", InformationAccount.class);
            Imdg<Account> accountImdg = imdgTransaction.getImdg("Map_Account", Account.class);

            // The Account is inserted first because the id returned by insert becomes accountId of
            // the InformationAccount.
            accountId = accountImdg.insert(account);

            informationAccount = new InformationAccount();
            // The id drawn from the sequence before the transaction is set explicitly, and insert
            // returns the stored id.
            informationAccount.setId(newId);
            informationAccount.setAccountId(accountId);
            informationAccount.setClearingAccountId(anltAccount.getId());
            informationAccount.setCompanyId(req.getCompanyId());

            informationAccountId = informationAccountImdg.insert(informationAccount);
            // txOk becomes true only after both inserts. If either insert throws, the finally
            // block rolls back and the exception leaves the method, so there is never a
            // half-written pair. A log value of -1 shows which insert was not reached.
            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
                log.debug("successfully processed, new information account id {}, new account id {}", informationAccountId, accountId);
            } else {
                log.debug("failed insert, new information account id {}, new account id {} (if id = -1 then insert is failed)", informationAccountId, accountId);
                imdgTransaction.rollbackTransaction();
            }
        }

        // Null tells the consumer that the request succeeded and no error response is needed.
        return null;
    }

    /**
     * Unlike informationAccountNew, this handler does no role or validator check and stores the
     * number it generates in the Account. It creates at most one info account per company.
     */
    public RequestInfoUpdate informationAccountSystemNew(final BaseRequest<InformationAccountNewRequest> userRequest) {
        log.debug("InformationAccountNewRequest received (system), request id={}", userRequest.getId());
        Long forCompanyId = userRequest.getRequestPayload().getCompanyId();
        ImdgPredicateBuilder pb = accountImdg.predicateBuilder();
        // Any existing Info account for the company stops processing. The request is logged as a
        // warning and answered with null, just like a success, so no error response is sent.
        Collection<Account> accountsAnlt = accountImdg.getCollectionObjectsByFieldValues(Map.of("companyId", forCompanyId, "accountType", AccountType.Info.getKey()));
        if (!accountsAnlt.isEmpty()) {
            String trueMessage = messageResolver.resolve(new EnumMessage(AccountError.InfoAccountAlreadyExist, forCompanyId));
            log.warn("{}", trueMessage);
            return null;
        }

        String currency = userRequest.getRequestPayload().getCurrency();
        if (currency == null) {
            currency = CurrencyCode.RUB.getKey();
        }
        // As in the other handler, the id and the counter number are taken before the ANLT lookup
        // can reject the request.
        Long newId = informationAccountImdg.nextIDSequenceFor();
        Long infoSequenceId = accountNextId(currency, 810L);

        String accountValue = generateInfoAccount(810L, infoSequenceId);
        log.trace("New info-account id={}, sequenceId={}, account={}", newId, infoSequenceId, accountValue);

        /**
         * К.1.1.2 Информационный счет формируется для каждого бенч-клиента и каждой валюты счета по формуле (7):
         *
         * INFOd + CH.2.5_vtxt + CH.2.3_i.3(n) + INFOc, где                     (7)
         *
         * INFOd – стартовый символ последовательности формирования счета,
         * принимает значение "39911", где "3" – это символ (цифра) Плана счетов,
         * значение "9" определяет раздел активно-пассивные счета, последняя
         * цифра "1" – это текущий технический счет;
         * CH.2.5_vtxt – значение справочника «Коды валют» (ISO 4217),
         * код валюты включает 3 цифры (например, "810", "840");
         * CH.2.3_i.3(n) – непрерывная сквозная нумерация целого числа
         * для всех счетов бенч-клиента, включает 8 цифр от 00000001 до
         * 99999999 (нумерация начинается с 0 и инкрементно растет);
         * INFOc – завершающие цифры последовательности: значение "7000".
         */

        ImdgPredicate andPredicate = pb.and(
                pb.equals("companyId", 1L),
                pb.equals("accountType", AccountType.Anlt.getKey()),
                pb.equals("currency", currency));
        // Same ANLT selection as the other handler, written as a single three-way and().
        Collection<Account> anltAccounts = accountImdg.getCollectionObjectsByPredicate(andPredicate);
        Long anltAccountId = null;
        if (anltAccounts.isEmpty()) {
            log.error("Account with {} not exist.", andPredicate);
            // Fails with the same WrongFieldValue/clearingAccountId error as the other handler,
            // and nothing has been inserted yet.
            return requestHelper.makeErrorResponse(userRequest, AccountError.WrongFieldValue, new Object[]{"clearingAccountId"});
        }
        if (anltAccounts.size() > 1) {
            log.warn("Account for companyId 1 and accountType=ANLT contains multiply elements, use first");
        }
        Account anltAccount = anltAccounts.iterator().next();
        anltAccountId = anltAccount.getId();

        Instant now = Instant.now();
        Account account = new Account();
        // The generated number, for example "39911810000000017000" for sequence 1, becomes the
        // account value.
        account.setAccount(accountValue);
        account.setAccountType(AccountType.Info.getKey());
        // This handler uses the ServiceStatus Active key, while the other one defaults to the
        // WorkflowStatus Active key.
        account.setStatus(ServiceStatus.Active.getKey());
        account.setCompanyId(forCompanyId);
        account.setCreated(now);
        account.setUpdated(now);

        // Passes false as the last flag, where informationAccountNew passes true.
        RequestInfoUpdate requestInfoUpdateFill = accountHelper.fillAccountFromRelation(account, userRequest.getId(), false);
        if (requestInfoUpdateFill != null) {
            log.debug("Stop make new account, cause error: {}", requestInfoUpdateFill.getMessage());
            return requestInfoUpdateFill;
        }

        // Same all-or-nothing insert of Account then InformationAccount as in
        // informationAccountNew.
        ImdgTransaction imdgTransaction = imdgProvider.newTransaction();
        imdgTransaction.beginTransaction();

        boolean txOk = false;
        Long informationAccountId = -1L;
        Long accountId = -1L;
        InformationAccount informationAccount = null;
        try {
            Imdg<InformationAccount> informationAccountImdg = imdgTransaction.getImdg("Map_InformationAccount", InformationAccount.class);
            Imdg<Account> accountImdg = imdgTransaction.getImdg("Map_Account", Account.class);

            accountId = accountImdg.insert(account);

            informationAccount = new InformationAccount();
            informationAccount.setId(newId);
            informationAccount.setAccountId(accountId);
            informationAccount.setClearingAccountId(anltAccountId);
            informationAccount.setCompanyId(userRequest.getRequestPayload().getCompanyId());

            informationAccountId = informationAccountImdg.insert(informationAccount);
            txOk = true;
        } finally {
            if (txOk) {
                imdgTransaction.commitTransaction();
                log.debug("successfully processed, new information account id {}, new account id {}", informationAccountId, accountId);
            } else {
                log.debug("failed insert, new information account id {}, new account id {} (if id = -1 then insert is failed)", informationAccountId, accountId);
                imdgTransaction.rollbackTransaction();
            }
        }

        // This line runs only after a commit, because a failed insert throws out of the finally
        // block first.
        sendNotificationToReport(informationAccount, account);
        return null;
    }

    /**
     * Отправка в отчеты уведомления о создании инфо-счета.
     *
     * @param informationAccount новый инфо-счет
     * @param account            счет, созданный для инфо-счета
     */
    protected void sendNotificationToReport(InformationAccount informationAccount, Account account) {
        // Only the consumer id, taken from the new account's company, is set on the notification.
        NotificationRequest request = new NotificationRequest();
        request.setConsumerId(account.getCompanyId());

        log.debug("Send message to kafka \"{}\": {}", "create-notification-ntcr", LogFormatter.toStringWrapper(request));
        // The id returned by sendRequestToQueue is not kept.
        kafkaSender.sendRequestToQueue("create-notification-ncmp", request);
    }

    /**
     * .2 Информационный счет (DeclaredAccountCode) – условно внешний цифровой код счета используемый при обмене
     * финансовыми данными на бизнес-уровне между банком и клиентом или между поставщиком банковских услуг
     * (клиринговыми центрами и системами) и банком (финансовыми организациями).
     * Информационные счета в Клиринговом центре:
     * К.1.1.1 гарантийные счета (14),
     * К.1.1.2 сводные счета клиентов (единый счет) (15).
     * Допускается использовать один формат счета для данных разновидностей информационных счетов с учетом строкового
     * значения и в зависимости от разрядности счета.
     *
     * @param currencyCodeId код валюты (см. вызовы метода в коде, см. infoCounterByCurrency, accountNextId)
     * @param id номер абсолютного счета
     * @return новый номер счета
     */
    public String generateInfoAccount(Long currencyCodeId, Long id) {
        // The %03d and %08d formats set minimum widths and pad with leading zeros, so currency 810
        // with id 5 gives "39911" + "810" + "00000005" + "7000" = "39911810000000057000", 20
        // digits. Larger values add digits instead of being cut.
        return "%d%03d%08d%d".formatted(39911, currencyCodeId, id, 7000);
    }

    /**
     * Следующий номер для инфо-счета.
     *
     * @return следующий номер (с учетом всех счетов в хранилище) отличный от ранее выданных сервисом.
     * @see #accountNextId(String, Long)
     */
    public synchronized Long accountNextId(String currency) {
        // Delegates with the numeric code 810, and the counter is still keyed by the currency
        // string.
        return accountNextId(currency, 810L);
    }

    /**
     * Следующий номер для инфо-счета.
     *
     * @return следующий номер (с учетом всех счетов в хранилище) отличный от ранее выданных сервисом.
     */
    public synchronized Long accountNextId(String currency, Long currencyCodeId) {
        // The zero-padded code, for example 40 becoming "040", is inserted into the parse pattern
        // so that only numbers with this code are read.
        final String idWithTrailingZero = String.format("%03d", currencyCodeId);
        if (currency == null) {
            currency = CurrencyCode.RUB.getKey();
        }
        // The whole method is synchronized, so reads and writes of the HashMap and the first-time
        // seeding are serialized.
        AtomicLong infoCounter = infoCounterByCurrency.get(currency);
        if (infoCounter == null) {
            synchronized (this) {
                if (infoCounter == null) {
                    /**
                     * К.1.1.2 Информационный счет формируется для каждого бенч-клиента и каждой валюты счета по формуле (7):
                     *
                     * INFOd + CH.2.5_vtxt + CH.2.3_i.3(n) + INFOc, где                     (7)
                     *
                     * INFOd – стартовый символ последовательности формирования счета,
                     * принимает значение "39911", где "3" – это символ (цифра) Плана счетов,
                     * значение "9" определяет раздел активно-пассивные счета, последняя
                     * цифра "1" – это текущий технический счет;
                     * CH.2.5_vtxt – значение справочника «Коды валют» (ISO 4217),
                     * код валюты включает 3 цифры (например, "810", "840");
                     * CH.2.3_i.3(n) – непрерывная сквозная нумерация целого числа
                     * для всех счетов бенч-клиента, включает 8 цифр от 00000001 до
                     * 99999999 (нумерация начинается с 0 и инкрементно растет);
                     * INFOc – завершающие цифры последовательности: значение "7000".
                     */

                    // нужно найти счета типа инфо с заданной валютой (уже созданные) чтобы узнать следующий номер счета
                    log.debug("Init account-information counter.");
                    ImdgPredicateBuilder predicateBuilder = accountImdg.predicateBuilder();
                    ImdgPredicate currencyPredicate = predicateBuilder.equals("currency", currency);
                    // For RUB, accounts whose currency is null also count, which matches the
                    // handlers' rule that a missing currency means RUB.
                    if (CurrencyCode.RUB.equalsByKey(currency)) {
                        currencyPredicate = predicateBuilder.or(currencyPredicate, predicateBuilder.isNull("currency"));
                    }
                    // Only accounts of type Info in the matching currency are scanned to seed the
                    // counter.
                    Collection<Account> allInfoAcc = accountImdg.getCollectionObjectsByPredicate(predicateBuilder
                            .and(predicateBuilder.equals("accountType", AccountType.Info.getKey()),
                                    currencyPredicate)
                    );
                    // No stored accounts gives a seed of 0, so the first number returned is 1.
                    if (allInfoAcc.isEmpty()) {
                        infoCounter = new AtomicLong(0);  // 0 не найдено
                        log.debug("No account information on map. n={}", infoCounter.get());
                    } else {
                        // find() searches anywhere in the string, so a matching run of digits with
                        // extra characters around it still counts. The eight captured digits are
                        // the sequence number.
                        final Pattern accPattern = Pattern.compile("39911%s([0-9]{8})7000".formatted(idWithTrailingZero));
                        // The seed starts at 1, so if stored accounts exist but none match, the
                        // first number returned is 2. If the highest sequence found is 7, the next
                        // number returned is 8.
                        int maxN = 1; // 0 не найдено
                        int parsedCount = 0;
                        String lastAccount = null;

                        for (Account acc : allInfoAcc) {
                            try {
                                String number = acc.getAccount();
                                // Null or empty account values are skipped and are never recorded
                                // as lastAccount.
                                if (StringUtils.isEmpty(number)) {
                                    continue;
                                }
                                lastAccount = number;
                                Matcher m = accPattern.matcher(number);
                                if (m.find()) {
                                    String seqNumber = m.group(1);
                                    if (StringUtils.isNotEmpty(seqNumber)) {
                                        // Eight decimal digits are at most 99999999, which fits in
                                        // an int.
                                        int accN = Integer.parseInt(seqNumber);
                                        if (accN > maxN) {
                                            maxN = accN;
                                        }
                                    }
                                    parsedCount++;
                                }
                            } catch (Exception errParse) {
                                // A record that fails to parse is logged and skipped, so one bad
                                // record does not stop the counter from being seeded.
                                log.warn("Error parse account {}: {}", acc.getId(), ExceptionUtils.getStackTrace(errParse));
                            }
                        }

                        infoCounter = new AtomicLong(maxN);
                        log.debug("Parsed {} information accounts ({} pattern match) in map. n={}",
                                allInfoAcc.size(), parsedCount, infoCounter.get());
                        // This case only produces a debug log, showing the last value that did not
                        // match the pattern.
                        if (parsedCount == 0 && lastAccount != null) {
                            log.debug("Last unparseable account: {}", lastAccount);
                        }
                    }
                    // Once cached, a currency's counter is never rebuilt from the store, and later
                    // calls only increment it in memory.
                    infoCounterByCurrency.put(currency, infoCounter);
                }
            }
        }
        // Returns the seed or the previous value plus one, for example seed 0 gives 1.
        return infoCounter.incrementAndGet();
    }
}
