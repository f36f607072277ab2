/*
 * Keeps a history of changes to the entries of a set of embedded Hazelcast maps. Each change to a
 * watched entry is copied into a matching history map as a new history record.
 * addingListenersToCards subscribes this object as a local entry listener, with values included,
 * on each watched map. entryModified overrides a superclass hook and receives each event with an
 * event type string. It picks the old value for "DELT" and the current value otherwise, then finds
 * the first listed type the value is an instance of. It wraps the value in that type's history
 * class after passing the record and event type to createBusinessEvent, then puts it into
 * Map_<Type>History. Changes are archived only once the listeners are registered, and nothing here
 * removes a registration.
 */
package ru.tordenor.clearing.imdg.services;

import static com.hazelcast.query.Predicates.alwaysTrue;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.HazelcastInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.objects.BusinessEvent;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountHistory;
import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.zennonia.classes.statics.data.account.AccountSymbolsHistory;
import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.zennonia.classes.statics.data.account.BankAccountHistory;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.ClearingAccountHistory;
import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.account.ClientCodeHistory;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.DepoAccountHistory;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.account.InformationAccountHistory;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategoryHistory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanyHistory;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.company.CompanySymbolsHistory;
import ru.zennonia.classes.statics.data.company.SettlementHouseProperties;
import ru.zennonia.classes.statics.data.company.SettlementHousePropertiesHistory;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.company.relation.RelationHistory;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrencyHistory;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.execution.ExecutionDepositHistory;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.execution.ExecutionFondHistory;
import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriod;
import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriodHistory;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurityHistory;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlowHistory;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurityHistory;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.CurrencyHistory;
import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.misc.ListingHistory;
import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.misc.MarketHistory;
import ru.zennonia.classes.statics.data.misc.Notification;
import ru.zennonia.classes.statics.data.misc.NotificationHistory;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.misc.SessionHistory;
import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.zennonia.classes.statics.data.profile.ProfileDocumentHistory;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.RegistryHistory;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryHistory;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryListHistory;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurityHistory;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurityHistory;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.security.SecurityHistory;
import ru.zennonia.classes.statics.data.user.User;
import ru.zennonia.classes.statics.data.user.UserConnect;
import ru.zennonia.classes.statics.data.user.UserConnectHistory;
import ru.zennonia.classes.statics.data.user.UserHistory;

/**
 * A Spring bean whose single instance is the listener for every watched map, so entryModified may
 * run for several events at a time. It keeps no per-call state in fields: everything it builds
 * lives in locals and goes straight into a map.
 */
@Service
public class UpdateMapService extends AbstractUpdateMapService {

	/**
	 * The logger is named from getClass(), so a subclass would log under its own name.
	 * entryModified writes a debug trace of every event here, and an error for values it cannot
	 * archive.
	 */
	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Spring injects both beans through this constructor. The Hazelcast instance is handed to the
	 * superclass. The hazelcastServerInstance field read by both methods below is inherited, not
	 * declared in this class.
	 */
	@Autowired
	public UpdateMapService(HazelcastInstance hazelcastServerInstance, HazelcastLifecycleSupport lifecycleSupport) {
		super(hazelcastServerInstance);
	}

	/**
	 * Subscribes this same object to 34 maps. addLocalEntryListener fires only for entries whose
	 * partitions this member owns, so with several members each change reaches one member and is
	 * archived once, not once per member. alwaysTrue() lets every entry through. The true flag
	 * makes events carry values, which entryModified needs because it reads getValue() and
	 * getOldValue(). Each call adds a new registration, so running this method twice on one
	 * instance would archive every change twice.
	 */
	@Override
	public void addingListenersToCards() {

		// The source map is never looked at when an event is handled. The history target depends
		// only on the class of the value, so a value with no matching branch in entryModified only
		// produces an error log, whichever map it came from.
		hazelcastServerInstance.getMap("Map_AccountBalance").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Account").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_BankAccount").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Company").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_CompanySymbols").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_ProfileDocument").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_ClearingMemberCategory").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_InformationAccount").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Relation").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Security").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_UserConnect").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_User").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Currency").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_MoneyMarketSecurity").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_EquitySecurity").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_FixedIncomeSecurity").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_FixedIncomeCashFlow").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_CouponPeriod").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Listing").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Market").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Notification").addLocalEntryListener(this, alwaysTrue(), true);

		// Adding a map to this list is only half of the change. Its value type also needs a branch
		// in entryModified, otherwise every event from that map ends in the error log and no
		// history is kept.
		hazelcastServerInstance.getMap("Map_ClearingAccount").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_ClientCode").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_DepoAccount").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_ExecutionDeposit").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_ExecutionFond").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Registry").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_Session").addLocalEntryListener(this, alwaysTrue(), true);

		// None of the history maps written by entryModified is registered here. So storing a
		// history record does not raise another event through this listener and cannot loop.
		hazelcastServerInstance.getMap("Map_TradingClearingRegistry").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_AccountSymbols").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_CurrencyPairSecurity").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_ExecutionCurrency").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_SettlementHouseProperties").addLocalEntryListener(this, alwaysTrue(), true);
		hazelcastServerInstance.getMap("Map_TradingClearingRegistryList").addLocalEntryListener(this, alwaysTrue(), true);
	}

    /**
     * Handles one entry event, and only the "DELT" type string is treated specially here. Worked
     * case: removing key 7 from Map_Company arrives with eventType "DELT", a null current value
     * and the removed Company as old value. So a CompanyHistory wrapping that Company is put into
     * Map_CompanyHistory. Any other type string reads the current value instead.
     */
    @Override
	protected void entryModified(EntryEvent<Long, Object> event, String eventType) {
		// Logs the raw event and its type before any dispatch, so with debug enabled an unmatched
		// event can be matched to the error logged at the end of this method.
		log.debug("{} {}", event, eventType);

		// a removed entry only carries its old value
		Object value = "DELT".equals(eventType) ? event.getOldValue() : event.getValue();
		// An if-else chain on instanceof, where the first type the value is an instance of wins
		// and later branches are skipped. If one listed type extends another, the subtype's branch
		// must stay above the supertype's. Otherwise its changes land in the supertype's history
		// map. A null value, for example a non-DELT event without a current value, matches no
		// branch.
		if (value instanceof Account) {
			// Every branch follows the same four steps: create an empty history record, pass it
			// with eventType to createBusinessEvent, attach the changed object, then store the
			// record.
			AccountHistory accountHistory = new AccountHistory();
			createBusinessEvent(accountHistory, eventType);
			// For a DELT event this is the value as it was before removal. For any other event it
			// is the value after the change.
			accountHistory.setObject((Account) value);
			// The key is the record's own getId(), read only after createBusinessEvent and
			// setObject have run, not the key of the changed entry. So several changes to one
			// Account each add a record as long as their ids differ. put replaces any record
			// already stored under the same id.
			hazelcastServerInstance.getMap("Map_AccountHistory").put(accountHistory.getId(), accountHistory);
		} else if (value instanceof BankAccount) {
			BankAccountHistory bankAccountHistory = new BankAccountHistory();
			createBusinessEvent(bankAccountHistory, eventType);
			bankAccountHistory.setObject((BankAccount) value);
			hazelcastServerInstance.getMap("Map_BankAccountHistory").put(bankAccountHistory.getId(), bankAccountHistory);
		} else if (value instanceof Company) {
			CompanyHistory companyHistory = new CompanyHistory();
			createBusinessEvent(companyHistory, eventType);
			companyHistory.setObject((Company) value);
			hazelcastServerInstance.getMap("Map_CompanyHistory").put(companyHistory.getId(), companyHistory);
		} else if (value instanceof CompanySymbols) {
			CompanySymbolsHistory companySymbolsHistory = new CompanySymbolsHistory();
			createBusinessEvent(companySymbolsHistory, eventType);
			companySymbolsHistory.setObject((CompanySymbols) value);
			hazelcastServerInstance.getMap("Map_CompanySymbolsHistory").put(companySymbolsHistory.getId(), companySymbolsHistory);
		} else if (value instanceof ProfileDocument) {
			ProfileDocumentHistory profileDocumentHistory = new ProfileDocumentHistory();
			createBusinessEvent(profileDocumentHistory, eventType);
			profileDocumentHistory.setObject((ProfileDocument) value);
			hazelcastServerInstance.getMap("Map_ProfileDocumentHistory").put(profileDocumentHistory.getId(), profileDocumentHistory);
		} else if (value instanceof ClearingMemberCategory) {
			ClearingMemberCategoryHistory clearingMemberCategoryHistory = new ClearingMemberCategoryHistory();
			createBusinessEvent(clearingMemberCategoryHistory, eventType);
			clearingMemberCategoryHistory.setObject((ClearingMemberCategory) value);
			hazelcastServerInstance.getMap("Map_ClearingMemberCategoryHistory").put(clearingMemberCategoryHistory.getId(), clearingMemberCategoryHistory);
		} else if (value instanceof InformationAccount) {
			InformationAccountHistory informationAccountHistory = new InformationAccountHistory();
			createBusinessEvent(informationAccountHistory, eventType);
			informationAccountHistory.setObject((InformationAccount) value);
			hazelcastServerInstance.getMap("Map_InformationAccountHistory").put(informationAccountHistory.getId(), informationAccountHistory);
		} else if (value instanceof Relation) {
			RelationHistory relationHistory = new RelationHistory();
			createBusinessEvent(relationHistory, eventType);
			relationHistory.setObject((Relation) value);
			hazelcastServerInstance.getMap("Map_RelationHistory").put(relationHistory.getId(), relationHistory);
		} else if (value instanceof UserConnect) {
			UserConnectHistory userConnectHistory = new UserConnectHistory();
			createBusinessEvent(userConnectHistory, eventType);
			userConnectHistory.setObject((UserConnect) value);
			hazelcastServerInstance.getMap("Map_UserConnectHistory").put(userConnectHistory.getId(), userConnectHistory);
		} else if (value instanceof User) {
			UserHistory userHistory = new UserHistory();
			createBusinessEvent(userHistory, eventType);
			userHistory.setObject((User) value);
			hazelcastServerInstance.getMap("Map_UserHistory").put(userHistory.getId(), userHistory);
		} else if (value instanceof Currency) {
			CurrencyHistory currencyHistory = new CurrencyHistory();
			createBusinessEvent(currencyHistory, eventType);
			currencyHistory.setObject((Currency) value);
			hazelcastServerInstance.getMap("Map_CurrencyHistory").put(currencyHistory.getId(), currencyHistory);
		} else if (value instanceof MoneyMarketSecurity) {
			MoneyMarketSecurityHistory moneyMarketSecurityHistory = new MoneyMarketSecurityHistory();
			createBusinessEvent(moneyMarketSecurityHistory, eventType);
			moneyMarketSecurityHistory.setObject((MoneyMarketSecurity) value);
			hazelcastServerInstance.getMap("Map_MoneyMarketSecurityHistory").put(moneyMarketSecurityHistory.getId(), moneyMarketSecurityHistory);
		} else if (value instanceof Listing) {
			ListingHistory listingHistory = new ListingHistory();
			createBusinessEvent(listingHistory, eventType);
			listingHistory.setObject((Listing) value);
			hazelcastServerInstance.getMap("Map_ListingHistory").put(listingHistory.getId(), listingHistory);
		} else if (value instanceof Market) {
			MarketHistory marketHistory = new MarketHistory();
			createBusinessEvent(marketHistory, eventType);
			marketHistory.setObject((Market) value);
			hazelcastServerInstance.getMap("Map_MarketHistory").put(marketHistory.getId(), marketHistory);
		} else if (value instanceof EquitySecurity) {
			EquitySecurityHistory equitySecurityHistory = new EquitySecurityHistory();
			createBusinessEvent(equitySecurityHistory, eventType);
			equitySecurityHistory.setObject((EquitySecurity) value);
			hazelcastServerInstance.getMap("Map_EquitySecurityHistory").put(equitySecurityHistory.getId(), equitySecurityHistory);
		} else if (value instanceof FixedIncomeSecurity) {
			FixedIncomeSecurityHistory fixedIncomeSecurityHistory = new FixedIncomeSecurityHistory();
			createBusinessEvent(fixedIncomeSecurityHistory, eventType);
			fixedIncomeSecurityHistory.setObject((FixedIncomeSecurity) value);
			hazelcastServerInstance.getMap("Map_FixedIncomeSecurityHistory").put(fixedIncomeSecurityHistory.getId(), fixedIncomeSecurityHistory);
		} else if (value instanceof FixedIncomeCashFlow) {
			FixedIncomeCashFlowHistory fixedIncomeCashFlowHistory = new FixedIncomeCashFlowHistory();
			createBusinessEvent(fixedIncomeCashFlowHistory, eventType);
			fixedIncomeCashFlowHistory.setObject((FixedIncomeCashFlow) value);
			hazelcastServerInstance.getMap("Map_FixedIncomeCashFlowHistory").put(fixedIncomeCashFlowHistory.getId(), fixedIncomeCashFlowHistory);
		} else if (value instanceof CouponPeriod) {
			CouponPeriodHistory couponPeriodHistory = new CouponPeriodHistory();
			createBusinessEvent(couponPeriodHistory, eventType);
			couponPeriodHistory.setObject((CouponPeriod) value);
			// For an update on Map_CouponPeriod the event's current value is a CouponPeriod. So
			// this branch stores a CouponPeriodHistory holding the post-update value in
			// Map_CouponPeriodHistory.
			hazelcastServerInstance.getMap("Map_CouponPeriodHistory").put(couponPeriodHistory.getId(), couponPeriodHistory);
		} else if (value instanceof Notification) {
			NotificationHistory notificationHistory = new NotificationHistory();
			createBusinessEvent(notificationHistory, eventType);
			notificationHistory.setObject((Notification) value);
			hazelcastServerInstance.getMap("Map_NotificationHistory").put(notificationHistory.getId(), notificationHistory);
		} else if (value instanceof ClearingAccount) {
			ClearingAccountHistory clearingAccountHistory = new ClearingAccountHistory();
			createBusinessEvent(clearingAccountHistory, eventType);
			clearingAccountHistory.setObject((ClearingAccount) value);
			hazelcastServerInstance.getMap("Map_ClearingAccountHistory").put(clearingAccountHistory.getId(), clearingAccountHistory);
		} else if (value instanceof ClientCode) {
			ClientCodeHistory clientCodeHistory = new ClientCodeHistory();
			createBusinessEvent(clientCodeHistory, eventType);
			clientCodeHistory.setObject((ClientCode) value);
			hazelcastServerInstance.getMap("Map_ClientCodeHistory").put(clientCodeHistory.getId(), clientCodeHistory);
		} else if (value instanceof DepoAccount) {
			DepoAccountHistory depoAccountHistory = new DepoAccountHistory();
			createBusinessEvent(depoAccountHistory, eventType);
			depoAccountHistory.setObject((DepoAccount) value);
			hazelcastServerInstance.getMap("Map_DepoAccountHistory").put(depoAccountHistory.getId(), depoAccountHistory);
		} else if (value instanceof ExecutionDeposit) {
			ExecutionDepositHistory executionDepositHistory = new ExecutionDepositHistory();
			createBusinessEvent(executionDepositHistory, eventType);
			executionDepositHistory.setObject((ExecutionDeposit) value);
			hazelcastServerInstance.getMap("Map_ExecutionDepositHistory").put(executionDepositHistory.getId(), executionDepositHistory);
		} else if (value instanceof ExecutionFond) {
			ExecutionFondHistory executionFondHistory = new ExecutionFondHistory();
			createBusinessEvent(executionFondHistory, eventType);
			executionFondHistory.setObject((ExecutionFond) value);
			hazelcastServerInstance.getMap("Map_ExecutionFondHistory").put(executionFondHistory.getId(), executionFondHistory);
		} else if (value instanceof Registry) {
			RegistryHistory registryHistory = new RegistryHistory();
			createBusinessEvent(registryHistory, eventType);
			registryHistory.setObject((Registry) value);
			hazelcastServerInstance.getMap("Map_RegistryHistory").put(registryHistory.getId(), registryHistory);
		} else if (value instanceof Session) {
			SessionHistory sessionHistory = new SessionHistory();
			createBusinessEvent(sessionHistory, eventType);
			sessionHistory.setObject((Session) value);
			// As in every branch, the history map is named from the value's type, not from the map
			// that raised the event.
			hazelcastServerInstance.getMap("Map_SessionHistory").put(sessionHistory.getId(), sessionHistory);
		} else if (value instanceof TradingClearingRegistry) {
			TradingClearingRegistryHistory tradingClearingRegistryHistory = new TradingClearingRegistryHistory();
			createBusinessEvent(tradingClearingRegistryHistory, eventType);
			tradingClearingRegistryHistory.setObject((TradingClearingRegistry) value);
			hazelcastServerInstance.getMap("Map_TradingClearingRegistryHistory").put(tradingClearingRegistryHistory.getId(), tradingClearingRegistryHistory);
		} else if (value instanceof AccountSymbols) {
			AccountSymbolsHistory accountSymbolsHistory = new AccountSymbolsHistory();
			createBusinessEvent(accountSymbolsHistory, eventType);
			accountSymbolsHistory.setObject((AccountSymbols) value);
			hazelcastServerInstance.getMap("Map_AccountSymbolsHistory").put(accountSymbolsHistory.getId(), accountSymbolsHistory);
		} else if (value instanceof CurrencyPairSecurity) {
			CurrencyPairSecurityHistory currencyPairSecurityHistory = new CurrencyPairSecurityHistory();
			createBusinessEvent(currencyPairSecurityHistory, eventType);
			currencyPairSecurityHistory.setObject((CurrencyPairSecurity) value);
			hazelcastServerInstance.getMap("Map_CurrencyPairSecurityHistory").put(currencyPairSecurityHistory.getId(), currencyPairSecurityHistory);
		} else if (value instanceof ExecutionCurrency) {
			ExecutionCurrencyHistory executionCurrencyHistory = new ExecutionCurrencyHistory();
			createBusinessEvent(executionCurrencyHistory, eventType);
			executionCurrencyHistory.setObject((ExecutionCurrency) value);
			hazelcastServerInstance.getMap("Map_ExecutionCurrencyHistory").put(executionCurrencyHistory.getId(), executionCurrencyHistory);
		} else if (value instanceof SettlementHouseProperties) {
			SettlementHousePropertiesHistory settlementHousePropertiesHistory = new SettlementHousePropertiesHistory();
			createBusinessEvent(settlementHousePropertiesHistory, eventType);
			settlementHousePropertiesHistory.setObject((SettlementHouseProperties) value);
			hazelcastServerInstance.getMap("Map_SettlementHousePropertiesHistory").put(settlementHousePropertiesHistory.getId(), settlementHousePropertiesHistory);
		} else if (value instanceof TradingClearingRegistryList) {
			TradingClearingRegistryListHistory tradingClearingRegistryListHistory = new TradingClearingRegistryListHistory();
			createBusinessEvent(tradingClearingRegistryListHistory, eventType);
			tradingClearingRegistryListHistory.setObject((TradingClearingRegistryList) value);
			hazelcastServerInstance.getMap("Map_TradingClearingRegistryListHistory").put(tradingClearingRegistryListHistory.getId(), tradingClearingRegistryListHistory);
		} else if (value instanceof Security) {
			SecurityHistory securityHistory = new SecurityHistory();
			createBusinessEvent(securityHistory, eventType);
			securityHistory.setObject((Security) value);
			hazelcastServerInstance.getMap("Map_SecurityHistory").put(securityHistory.getId(), securityHistory);
		} else {
			// Reached for a null value or for an instance of none of the types above. Nothing is
			// written to any history map, so that change leaves only this log line behind.
			log.error("unexpected event {}", event);
		}
	}

}
