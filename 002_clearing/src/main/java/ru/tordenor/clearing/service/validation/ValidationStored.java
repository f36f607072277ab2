package ru.tordenor.clearing.service.validation;

/**
 * Keys under which validation rules hand found objects to later rules in the same context. The
 * writing rule and the reading rule must use the same constant.
 */
public enum ValidationStored {
	/** Компания для сделок с признаком STps */
	STradesCompany,
	/** Контрагент, найденный в сделках с признаком STps */
	STradesCounterCompany,
	/** Инструмент, найденный в сделках с признаком STps */
	STradesSecurity,
	/** Торговый регистр, найденный в сделках с признаком STps */
	STradesTradingClearingRegistry,
	/** Счет клиента из входящего файла C2MClearingStateUploadTask */
	Account,
	/** Компания клиента из входящего файла C2MClearingStateUploadTask */
	Company,
	/** Найденная компания с кодом дебета сделки в файле СДФ00057 */
	Sdf57CompanyDeb,
	/** Найденная компания с кодом кредита сделки в файле СДФ00057 */
	Sdf57CompanyCred,

	/** Найденный счет с номером счета дебета сделки в файле СДФ00057 */
	Sdf57AccountDeb,
	/** Найденный счет с номером счета кредита сделки в файле СДФ00057 */
	Sdf57AccountCred,

	/** Найденная компания из SDF01 */
	Sdf01Company,
	/** Найденный счет из SDF01 */
	Sdf01Account,
	/** Найденная компания */
	Sdf08Company,
	/** Найденный счет */
	Sdf08Account,
	/** Найденная компания */
	Sdf10Company,
	/** Найденный счет */
	Sdf10Account,
	/** Найденный счет депо */
	Sdf10DepoAccount,
	/** Найденный TCR из СДФ10 */
	Sdf10Tcr,
	/** Найденный счет */
	Sdf21Account,
	/** Исходящий счет в исходящем файле ПИ */
	PIOutboundAccountDeb, PIOutboundAccountCred,
	/** Найденный addressee по исходящему счету в исходящем файле ПИ  */
	PIOOutboundAddressee,
	/** Найденный TCR в файле ПИ */
	PIOutboundTcr,
	/** Найденная компания */
	Sdf06Company, Sdf06Account, Sdf06Tcr, ReturnDepositDm__, ReturnDepositOm_t,
    /** Начало идентификации авизо на ввод по elization_id */
	IdentificationFundsTcrSearch,
    /** Начало идентификации авизо на ввод по elization_id + ratking + security + cp */
	IdentificationFundsAssetTrio,

	/** хранение реестров, переданных в клиринг на пролонгацию */
	RefundDateChangeRegistries,

	/** Найденная по tradingCode компания сделки */
	CompanyByTradingCode,

	Sdf20Account, Sdf20Company, Sdf20Tcr, Sdf20Dst, Sdf20Ast, Sdf20Security,

	Sdf55ByGroupId, Sdf55Sdf54ByDocnmRef, Sdf55PaymentInstruction, Sdf55Tcr,
	Sdf55Assets,

	/** Сохраненное значение валидационной
	 * {@link SecurityBySecurityCodeValidationRule} */
	SecurityBySecurityCode,

	/**
	 * The active session stored by SessionTerminationValidationRule.SessionPresent and read by
	 * StatusCheck.
	 */
	SessionTerminate,
	
	/**
	 * O and T registries for the request's contract, stored by
	 * SplitDepositRequestValidationRule.CrossvalidateByRegistry.
	 */
	RegistrysByContract,

    /** Сохраненная валюта */
    currency,

    /**
     * Integer highest split number. It is 0 when the contract has no "~" or no numeric suffix is
     * found.
     */
    SplitDepositMaxNumber;
}
