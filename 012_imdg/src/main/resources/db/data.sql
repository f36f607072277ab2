-- Dictionary rows that the parts' validation looks up by code (DictionaryPresentRule and the like).
-- Codes follow the keys of the ru.tordenor.platform.enumeration enums. Re-runnable: ON CONFLICT DO NOTHING.

INSERT INTO account_type_dictionary (id, code, name) VALUES
    (1, 'CLRN', 'Clearing account'),
    (2, 'BANK', 'Bank account'),
    (3, 'INFO', 'Information account'),
    (4, 'TRAN', 'Transit account'),
    (5, 'CORR', 'Correspondent account'),
    (6, 'ANLT', 'Analytical account'),
    (7, 'DEPO', 'Depository account'),
    (8, 'DTRN', 'Depository transit account')
ON CONFLICT DO NOTHING;

INSERT INTO allowed_dictionary (id, code, name) VALUES
    (1, 'ALWD', 'Allowed'),
    (2, 'DEND', 'Denied')
ON CONFLICT DO NOTHING;

INSERT INTO balance_dimension_dictionary (id, code, name) VALUES
    (1, 'MONY', 'Money'),
    (2, 'PICS', 'Pieces')
ON CONFLICT DO NOTHING;

INSERT INTO bond_type_dictionary (id, code, name) VALUES
    (1, 'GOVT', 'Government bond'),
    (2, 'MUNI', 'Municipal bond'),
    (3, 'CORP', 'Corporate bond')
ON CONFLICT DO NOTHING;

INSERT INTO clearing_account_type_dictionary (id, code, name) VALUES
    (1, 'CLRN', 'Clearing account'),
    (2, 'TRAN', 'Transit account'),
    (3, 'DTRN', 'Depository transit account')
ON CONFLICT DO NOTHING;

INSERT INTO clearing_category_dictionary (id, code, name) VALUES
    (1, 'B', 'Category B'),
    (2, 'I', 'Category I'),
    (3, 'V', 'Category V'),
    (4, 'C', 'Category C'),
    (5, 'F', 'Category F'),
    (6, 'T', 'Category T'),
    (7, 'K', 'Category K')
ON CONFLICT DO NOTHING;

INSERT INTO company_role_dictionary (id, code, name) VALUES
    (1, 'SETH', 'Settlement house'),
    (2, 'ODEP', 'Depository')
ON CONFLICT DO NOTHING;

INSERT INTO company_symbol_dictionary (id, code, name, shortname) VALUES
    (1, 'OCVD', 'Security kind', 'OCVD'),
    (2, 'CPP', 'Security type', 'CPP'),
    (3, 'OCPO', 'Company main name', 'OCPO'),
    (4, 'OGRN', 'Primary state registration number', 'OGRN'),
    (5, 'INN', 'Taxpayer number', 'INN'),
    (6, 'BIC', 'Bank identification code', 'BIC'),
    (7, 'CIO', 'Industry code', 'CIO'),
    (8, 'UUID', 'UUID', 'UUID'),
    (9, 'TRDC', 'Trading services', 'TRDC'),
    (10, 'CLRC', 'Clearing, settlement and depository services', 'CLRC'),
    (11, 'INTC', 'Institutional investors', 'INTC'),
    (12, 'RGRC', 'Regulators', 'RGRC'),
    (13, 'LICB', 'Broker', 'LICB'),
    (14, 'LICR', 'Securities manager', 'LICR'),
    (15, 'LICD', 'Dealer', 'LICD'),
    (16, 'LICT', 'Trust manager', 'LICT'),
    (17, 'LICC', 'Clearing organization', 'LICC'),
    (18, 'LICF', 'Forex dealer', 'LICF')
ON CONFLICT DO NOTHING;

INSERT INTO connection_state_dictionary (id, code, name) VALUES
    (1, 'Connected', 'Connected'),
    (2, 'Disconnected', 'Disconnected')
ON CONFLICT DO NOTHING;

INSERT INTO contact_type_dictionary (id, code, name) VALUES
    (1, 'PHON', 'Phone'),
    (2, 'MAIL', 'E-mail'),
    (3, 'ADRS', 'Address'),
    (4, 'FAX', 'Fax')
ON CONFLICT DO NOTHING;

INSERT INTO corporation_sole_type_dictionary (id, code, name) VALUES
    (1, 'CORP', 'Corporation'),
    (2, 'SOLE', 'Sole proprietor')
ON CONFLICT DO NOTHING;

INSERT INTO country_code_dictionary (id, code, name) VALUES
    (1, 'RUS', 'Russia'),
    (2, 'USA', 'United States'),
    (3, 'CHN', 'China')
ON CONFLICT DO NOTHING;

INSERT INTO currency_code_dictionary (id, code, name) VALUES
    (1, 'RUB', 'Russian rouble'),
    (2, 'USD', 'US dollar'),
    (3, 'EUR', 'Euro'),
    (4, 'CNY', 'Chinese yuan')
ON CONFLICT DO NOTHING;

INSERT INTO currency_pair_dictionary (id, code, base_currency, quote_currency, major_sign) VALUES
    (1, 'USDRUB', 'USD', 'RUB', 'Y'),
    (2, 'EURRUB', 'EUR', 'RUB', 'Y'),
    (3, 'CNYRUB', 'CNY', 'RUB', 'Y')
ON CONFLICT DO NOTHING;

INSERT INTO day_status_dictionary (id, code, name) VALUES
    (1, 'Workday', 'Work day'),
    (2, 'Holiday', 'Holiday')
ON CONFLICT DO NOTHING;

INSERT INTO depo_account_type_dictionary (id, code, name) VALUES
    (1, 'C', 'Depository account type C')
ON CONFLICT DO NOTHING;

INSERT INTO document_type_dictionary (id, code, name) VALUES
    (1, 'CNTR', 'Contract'),
    (2, 'XCNT', 'Contract termination'),
    (3, 'FORM', 'Member form'),
    (4, 'LICB', 'Bank licence'),
    (5, 'LICR', 'Broker licence'),
    (6, 'LICD', 'Dealer licence'),
    (7, 'LICT', 'Trust management licence'),
    (8, 'LICC', 'Derivatives broker licence'),
    (9, 'LICF', 'Forex dealer licence'),
    (10, 'EDOC', 'Electronic interaction agreement'),
    (11, 'CLRN', 'Clearing member notice document')
ON CONFLICT DO NOTHING;

INSERT INTO in_out_direction_dictionary (id, code, name) VALUES
    (1, 'in', 'Incoming'),
    (2, 'out', 'Outgoing')
ON CONFLICT DO NOTHING;

INSERT INTO registry_instrument_type_dictionary (id, code, name) VALUES
    (1, 'M', 'Money'),
    (2, 'S', 'Securities')
ON CONFLICT DO NOTHING;

-- error texts for 001 IMDGMessageResolver: "<id> " + name, formatted with the message arguments (%s)
INSERT INTO error_code_dictionary (id, code, name) VALUES
    (1, 'ClearingNotAllowed', 'Clearing not allowed'),
    (2, 'SessionGeneralError', 'Session general error'),
    (3, 'AccountNotPresent', 'Account not present: %s'),
    (4, 'FinancialObligationNotSatisfied', 'Financial obligation not satisfied'),
    (777, 'WrongEnumValue', 'Wrong enum value: %s'),
    (1000, 'GeneralError', 'General error: %s'),
    (1001, 'UserVerifyDenial', 'User verify denial: %s'),
    (1002, 'RequiredFieldIsEmpty', 'Required field is empty: %s'),
    (1003, 'DictionaryNotFound', 'Dictionary not found: %s, %s'),
    (1004, 'WrongFieldValue', 'Wrong field value: %s'),
    (1010, 'InstrumentAlreadyExists', 'Instrument already exists: %s'),
    (1011, 'InstrumentNotFound', 'Instrument not found: %s'),
    (1012, 'InstrumentNotActive', 'Instrument not active: %s'),
    (1013, 'CouponPeriodAlreadyExists', 'Coupon period already exists: %s'),
    (1014, 'CouponPeriodNotFound', 'Coupon period not found: %s'),
    (1015, 'CurrencyAlreadyExists', 'Currency already exists: %s'),
    (1016, 'CurrencyNotFound', 'Currency not found'),
    (1017, 'ListingAlreadyExist', 'Listing already exist: %s, %s'),
    (1018, 'ListingNotFound', 'Listing not found: %s'),
    (1020, 'MarketNotFound', 'Market not found: %s'),
    (1021, 'ListingOnMMSCreatedBySystem', 'Listing on MMS created by system: %s'),
    (1022, 'ListingOnMMSUpdatedBySystem', 'Listing on MMS updated by system: %s'),
    (1023, 'ListingOnMMSDeletedBySystem', 'Listing on MMS deleted by system'),
    (3000, 'GeneralError', 'General error: %s'),
    (3001, 'UserVerifyDenial', 'User verify denial: %s'),
    (3002, 'RequiredFieldEmpty', 'Required field empty: %s'),
    (3003, 'DictionaryNotFound', 'Dictionary not found: %s, %s'),
    (3004, 'WrongFieldValue', 'Wrong field value: %s'),
    (3005, 'RecordAlreadyExist', 'Record already exist: %s, %s'),
    (3006, 'RecordNotFound', 'Record not found: %s'),
    (3010, 'CompanyALreadyExist', 'Company already exist: %s'),
    (3011, 'CompanyNotFound', 'Company not found: %s'),
    (3012, 'CompanyDisabled', 'Company disabled: %s'),
    (3013, 'ProfileNotFound', 'Profile not found: %s'),
    (3014, 'CompanyInfoNotFound', 'Company info not found: %s'),
    (3015, 'ContactNotFound', 'Contact not found: %s'),
    (3016, 'CategoryNotFound', 'Category not found: %s'),
    (3017, 'CategoryAlreadySet', 'Category already set: %s'),
    (3018, 'CompanyAlreadyHasLiabilities', 'Company already has liabilities: %s'),
    (3019, 'CompanyWithCompanySymbolAlreadyExist', 'Company with company symbol already exist: %s, %s'),
    (3020, 'EditCompanySymbols', 'Edit company symbols: %s'),
    (3021, 'EditContactType', 'Edit contact type: %s'),
    (3022, 'TCRegistryNotFound', 'TC registry not found: %s'),
    (3023, 'AccountNotFound', 'Account not found: %s'),
    (3024, 'ClearingMemberCategoryOnMKRAlreadyExist', 'Clearing member category on MKR already exist: %s'),
    (3025, 'ClearingMemberCategoryOnFONDAlreadyExist', 'Clearing member category on FOND already exist: %s'),
    (3026, 'RelationNotFound', 'Relation not found: %s'),
    (3031, 'CurrencyAlreadyAdded', 'Currency already added: %s, %s'),
    (3032, 'CompanyParametersNotFound', 'Company parameters not found: %s'),
    (3033, 'RuCurrencyMayOnlyNKOAOPRC', 'Ru currency may only NKOAOPRC: %s, %s'),
    (3034, 'CompanyHasNoSETHRole', 'Company has no SETH role: %s'),
    (4000, 'InternalError', 'Internal error: %s'),
    (4001, 'UserVerifyDenial', 'User verify denial: %s'),
    (4002, 'RequiredFieldEmpty', 'Required field empty: %s'),
    (4004, 'WrongFieldValue', 'Wrong field value: %s'),
    (5000, 'GeneralError', 'General error: %s'),
    (5001, 'UserVerifyDenial', 'User verify denial: %s'),
    (5002, 'RequiredFieldEmpty', 'Required field empty: %s'),
    (5003, 'DictionaryNotFound', 'Dictionary not found: %s, %s'),
    (5004, 'WrongField', 'Wrong field: %s'),
    (5006, 'RecordNotFound', 'Record not found: %s'),
    (5010, 'AccountAlreadyExist', 'Account already exist: %s'),
    (5011, 'DepoAccNotFound', 'Depo acc not found: %s'),
    (5012, 'AccountNotActive', 'Account not active: %s'),
    (5013, 'CompanyNotFound', 'Company not found: %s'),
    (5014, 'CompanyNotActive', 'Company not active'),
    (5015, 'InfoAccountAlreadyExist', 'Info account already exist: %s'),
    (5016, 'TradingClearingRegistryAlreadyExist', 'Trading clearing registry already exist: %s, %s'),
    (5017, 'DepoAccountNotFound', 'Depo account not found: %s'),
    (5018, 'MoneyAccountNotFound', 'Money account not found: %s'),
    (5019, 'ClearingCategoryNotFound', 'Clearing category not found: %s'),
    (5022, 'ClearingCompanySymbolNotFound', 'Clearing company symbol not found: %s'),
    (5023, 'AccountForTradingClearingRegistryAlreadyUsed', 'Account for trading clearing registry already used: %s, %s'),
    (5024, 'AccountFieldNotSet', 'Account field not set: %s'),
    (5025, 'AccountDepoTypeRequired', 'Account depo type required: %s'),
    (5026, 'AccountIsNotACurrency', 'Account is not a currency: %s, %s, %s'),
    (5027, 'CompanyHasNotClearingMemberCategory', 'Company has not clearing member category: %s'),
    (5028, 'TCR_NOT_FOUND_GTW', 'TCR NOT FOUND GTW: %s'),
    (5029, 'ACCOUNT_NOT_FOUND_GTW', 'ACCOUNT NOT FOUND GTW: %s, %s'),
    (5030, 'COMPANY_NOT_FOUND_GTW', 'COMPANY NOT FOUND GTW: %s'),
    (5031, 'CurrencyForTradingClearingRegistryListAlreadyUsed', 'Currency for trading clearing registry list already used: %s, %s'),
    (5211, 'CompanyNotFoundB', 'Company not found b: %s'),
    (5213, 'CurrencyNotFound', 'Currency not found: %s'),
    (5214, 'OperationCanBeRunForTodayOnly', 'Operation can be run for today only: %s'),
    (5216, 'AccountWrongType', 'Account wrong type: %s'),
    (5217, 'AccountNotFoundB', 'Account not found b: %s'),
    (5222, 'BalanceInsufficient', 'Balance insufficient: %s'),
    (5400, 'GeneralError', 'General error'),
    (5404, 'IncorrectValue', 'Incorrect value: %s'),
    (5405, 'SuchRecordAlreadyExists', 'Such record already exists'),
    (5406, 'RecordNotFound', 'Record not found: %s'),
    (5410, 'CompanyNotFound', 'Company not found: %s'),
    (5411, 'CompanyNotActive', 'Company not active: %s'),
    (5412, 'CompanyCreditCheck', 'Company credit check: %s'),
    (5413, 'CompanyDebitCheck', 'Company debit check: %s'),
    (5414, 'AccountNotFound', 'Account not found: %s'),
    (5415, 'AccountNotActive', 'Account not active: %s'),
    (5416, 'SecurityNotFound', 'Security not found: %s'),
    (5417, 'AccountNotPresent', 'Account not present: %s'),
    (5418, 'TradingClearingRegistryNotFound', 'Trading clearing registry not found: %s, %s'),
    (5419, 'TradingClearingRegistryNotActive', 'Trading clearing registry not active: %s'),
    (5420, 'CategoryNotFound', 'Category not found: %s, %s'),
    (5421, 'ClearingUnavailableForCompany', 'Clearing unavailable for company: %s, %s'),
    (5422, 'InsecurityObligation', 'Insecurity obligation: %s'),
    (5423, 'NewDealsNotFound', 'New deals not found'),
    (5424, 'IdentifiedFundsExceedObligations', 'Identified funds exceed obligations'),
    (5425, 'ObligationsAlreadyCalculated', 'Obligations already calculated'),
    (5426, 'RefundDtLessThatValueDt', 'Refund dt less that value dt: %s'),
    (5427, 'RecordNotFoundInDictionary', 'Record not found in dictionary: %s, %s'),
    (5428, 'ActiveSessionIsPresent', 'Active session is present: %s'),
    (5429, 'AccountIsNotMatchedWithCompany', 'Account is not matched with company: %s, %s'),
    (5430, 'RgsWrongCode', 'Rgs wrong code: %s, %s, %s'),
    (5431, 'RefundDateCannotBeChanged', 'Refund date cannot be changed'),
    (5432, 'PlanBalanceReviseError', 'Plan balance revise error'),
    (5433, 'XdepTimeIntervalNotMatch', 'Xdep time interval not match'),
    (5435, 'Sdf57UnexpectedBalance', 'Sdf57 unexpected balance: %s, %s'),
    (5700, 'A__tNotFound', 'A t not found: %s'),
    (6000, 'InternalError', 'Internal error: %s'),
    (6001, 'CompanyNotFound', 'Company not found: %s'),
    (6002, 'SecurityNotFound', 'Security not found: %s'),
    (6003, 'GatewayTimeout', 'Gateway timeout'),
    (6004, 'GatewayNotApproved', 'Gateway not approved'),
    (6443, 'UserVerifyDenial', 'User verify denial: %s'),
    (7006, 'RecordNotFound', 'Record not found: %s'),
    (7011, 'TaskForPastTime', 'Task for past time: %s'),
    (7012, 'SecurityNotFound', 'Security not found: %s'),
    (7013, 'SecurityNotActive', 'Security not active: %s'),
    (7014, 'CompanyNotFound', 'Company not found: %s'),
    (7015, 'CompanyNotActive', 'Company not active: %s'),
    (7016, 'TaskForPastDate', 'Task for past date: %s'),
    (9000, 'ValidationError', 'Validation error: %s'),
    (9001, 'UnknownJsonProperty', 'Unknown json property: %s'),
    (9002, 'FailedToReadHttpMessage', 'Failed to read http message'),
    (9003, 'KeycloakRepeatedRoles', 'Keycloak repeated roles'),
    (9004, 'DictionaryNotFound', 'Dictionary not found: %s'),
    (9005, 'ResourceNotFound', 'Resource not found: %s'),
    (10001, 'sTradesNotValid', 'S trades not valid: %s'),
    (10002, 'crossRateNotValid', 'Cross rate not valid: %s'),
    (18001, 'UserVerifyDenial', 'User verify denial: %s'),
    (18002, 'EmptyRequiredValue', 'Empty required value: %s'),
    (18003, 'WrongDictionaryValue', 'Wrong dictionary value: %s')
ON CONFLICT DO NOTHING;

-- codes of the dictionaries above: the platform enums' keys
INSERT INTO task_dictionary (id, code, name) VALUES (1, 'ACBL', 'accrualOfBalance'), (2, 'ADBL', 'additionOrDeleteOfBalance'), (3, 'CSDP', 'checkSdfPair'), (4, 'GREF', 'createDealsReport_GREF'), (5, 'GRET', 'createDealsReport_GRET'), (6, 'CROR', 'createOrder'), (7, 'CROC', 'createOrderConfirm'), (8, 'ETRS', 'createRegistry_ETRS'), (9, 'GBRR', 'createRegistry_GBRR'), (10, 'GRYT', 'createRegistry_GRYT'), (11, 'STRS', 'createRegistry_STRS'), (12, 'GREP', 'createReport_GREP'), (13, 'OUTV', 'dbfExport_OUTV'), (14, 'EDEP', 'endTime_EDEP'), (15, 'GABL', 'getAllBalance'), (16, 'GTBL', 'getBalance'), (17, 'GCRR', 'getCurrencyRates'), (18, 'GTTR', 'getOfTrades'), (19, 'GVRF', 'getVerification'), (20, 'LOSC', 'loadIssue_LOSC'), (21, 'LOCM', 'loadParty_LOCM'), (22, 'MTCR', 'makeFiles_MTCR'), (23, 'S05F', 'sdf05WithCode9Final'), (24, 'SCLR', 'startOfClearing'), (25, 'SDEP', 'startTime_SDEP'), (26, 'LIMC', 'unloadingSession_LIMC'), (27, 'LIMM', 'unloadingSession_LIMM'), (28, 'LIMS', 'unloadingSession_LIMS') ON CONFLICT DO NOTHING;
INSERT INTO task_status_dictionary (id, code, name) VALUES (1, 'ACTV', 'Active') ON CONFLICT DO NOTHING;
INSERT INTO session_type_dictionary (id, code, name) VALUES (1, 'TRDT', 'TRDT'), (2, 'UNIT', 'UNIT'), (3, 'CURR', 'CURR'), (4, 'FINL', 'FINL'), (5, 'IPO0', 'IPO0'), (6, 'IPOB', 'IPOB'), (7, 'IPOT', 'IPOT'), (8, 'LIQU', 'LIQU'), (9, 'MEDM', 'MEDM'), (10, 'XDEP', 'XDEP') ON CONFLICT DO NOTHING;
INSERT INTO section_dictionary (id, code, name) VALUES (1, 'FOND', 'FOND'), (2, 'CURR', 'CURR'), (3, 'MKR', 'MKR'), (4, 'MULT', 'MULT') ON CONFLICT DO NOTHING;
INSERT INTO service_status_dictionary (id, code, name) VALUES (1, 'ACTV', 'Active'), (2, 'APPL', 'Appl'), (3, 'SSPD', 'Suspended'), (4, 'ROPN', 'Reopened'), (5, 'CLOS', 'Closed'), (6, 'BLKD', 'Blocked') ON CONFLICT DO NOTHING;
INSERT INTO workflow_status_dictionary (id, code, name) VALUES (1, 'ACTV', 'Active'), (2, 'BLKD', 'Blocked') ON CONFLICT DO NOTHING;
INSERT INTO legal_kind_dictionary (id, code, name) VALUES (1, 'JURD', 'Legal entity') ON CONFLICT DO NOTHING;
INSERT INTO organization_type_dictionary (id, code, name) VALUES (1, 'CRED', 'Credit institution'), (2, 'NCRD', 'Not a credit institution') ON CONFLICT DO NOTHING;
INSERT INTO instrument_type_dictionary (id, code, name) VALUES (1, 'BOND', 'BOND'), (2, 'EQTY', 'EQTY'), (3, 'CRNC', 'CRNC'), (4, 'RATE', 'RATE') ON CONFLICT DO NOTHING;
INSERT INTO registry_code_dictionary (id, code, name) VALUES (1, 'AM-F', 'Money register'), (2, 'AS-F', 'Securities register'), (3, 'DM-T', 'Money debit register'), (4, 'DS-T', 'Securities debit register') ON CONFLICT DO NOTHING;

-- the system user (016_scheduler's TaskManager.systemId = 0) sends the scheduled launcher commands;
-- 010_gatewayapi runs LOCM/LOSC only for an Admin
INSERT INTO user_role_session (id, user_id, user_role, company_id, status) VALUES (0, 0, 'Admin', NULL, 'ACTV') ON CONFLICT DO NOTHING;
