-- Schema of the clearing database that the 012_imdg MapStores (and 011_historyimdg) read and write.
-- One table per store: business and reference tables, their *_HISTORY twins, and the *_DICTIONARY tables.
-- Every id comes from the IMDG id generator (no sequences); ID is the ON CONFLICT target of the stores' upserts.
-- Re-runnable.

CREATE TABLE IF NOT EXISTS account (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    account text,
    account_type text,
    relation_id int8,
    currency text,
    status text,
    processing_sign text,
    company_id int8
);

CREATE TABLE IF NOT EXISTS account_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_type text,
    event_user_id int8,
    account_id int8,
    created_at timestamp,
    updated_at timestamp,
    account text,
    account_type text,
    relation_id int8,
    currency text,
    status text,
    processing_sign text,
    company_id int8
);

CREATE TABLE IF NOT EXISTS account_symbols (
    id int8 PRIMARY KEY,
    account_id int8,
    account_symbol_value text
);

CREATE TABLE IF NOT EXISTS account_symbols_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    account_symbols_id int8,
    account_id int8,
    account_symbol_value text
);

CREATE TABLE IF NOT EXISTS admitted_liabilities_register (
    id int8 PRIMARY KEY,
    company_full_name text,
    session_id int8,
    security_symbol text,
    security_full_name text,
    company_id int8,
    clearing_code text,
    account text,
    amount numeric,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS bank_account (
    id int8 PRIMARY KEY,
    account_id int8,
    bank_identification_code text,
    bank_name text,
    correspondent_account text,
    correspondent_account_name text,
    currency text,
    destination text,
    iban text,
    international_transfer_sign text,
    swift_code text,
    taxpayer_identification_number text,
    tax_registration_reason_code text,
    account text,
    company_id int8
);

CREATE TABLE IF NOT EXISTS bank_account_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_type text,
    event_user_id int8,
    bank_account_id int8,
    account_id int8,
    bank_identification_code text,
    bank_name text,
    correspondent_account text,
    correspondent_account_name text,
    currency text,
    destination text,
    iban text,
    international_transfer_sign text,
    swift_code text,
    taxpayer_identification_number text,
    tax_registration_reason_code text,
    account text,
    company_id int8
);

CREATE TABLE IF NOT EXISTS clearing_account (
    id int8 PRIMARY KEY,
    account_id int8,
    clearing_account_type text,
    company_id int8
);

CREATE TABLE IF NOT EXISTS clearing_account_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    clearing_account_id int8,
    account_id int8,
    clearing_account_type text,
    company_id int8
);

CREATE TABLE IF NOT EXISTS clearing_calendar (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date,
    company_id int8,
    day_status text
);

CREATE TABLE IF NOT EXISTS clearing_member_category (
    id int8 PRIMARY KEY,
    company_id int8,
    clearing_member_category text
);

CREATE TABLE IF NOT EXISTS clearing_member_category_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    clearing_member_category_id int8,
    company_id int8,
    clearing_member_category text
);

CREATE TABLE IF NOT EXISTS client_code (
    id int8 PRIMARY KEY,
    company_id int8,
    code text,
    trading_clearing_registry_id int8,
    money_account_id int8,
    depo_account_id int8,
    currency_account_id int8,
    status text,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS client_code_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    client_code_id int8,
    company_id int8,
    code text,
    trading_clearing_registry_id int8,
    money_account_id int8,
    depo_account_id int8,
    currency_account_id int8,
    status text,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS company (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    trading_code text,
    clearing_code text,
    registration_code text,
    workflow_status text,
    short_name text,
    full_name text
);

CREATE TABLE IF NOT EXISTS company_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_type text,
    event_user_id int8,
    company_id int8,
    created_at timestamp,
    updated_at timestamp,
    trading_code text,
    clearing_code text,
    registration_code text,
    workflow_status text,
    short_name text,
    full_name text
);

CREATE TABLE IF NOT EXISTS company_info (
    id int8 PRIMARY KEY,
    company_id int8,
    corporation_sole_type text,
    country_code text,
    description text,
    professional_sign text,
    legal_kind text,
    organization_type text,
    residence text,
    short_name_eng text,
    full_name_eng text
);

CREATE TABLE IF NOT EXISTS company_info_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_type text,
    event_user_id int8,
    company_info_id int8,
    company_id int8,
    corporation_sole_type text,
    country_code text,
    description text,
    professional_sign text,
    legal_kind text,
    organization_type text,
    residence text,
    short_name_eng text,
    full_name_eng text
);

CREATE TABLE IF NOT EXISTS company_role_set (
    id int8 PRIMARY KEY,
    company_id int8,
    company_role text,
    workflow_status text
);

CREATE TABLE IF NOT EXISTS company_symbols (
    id int8 PRIMARY KEY,
    company_id int8,
    company_symbol text,
    company_symbol_value text
);

CREATE TABLE IF NOT EXISTS company_symbols_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    company_symbols_id int8,
    company_id int8,
    company_symbol text,
    company_symbol_value text
);

CREATE TABLE IF NOT EXISTS contact (
    id int8 PRIMARY KEY,
    company_id int8,
    contact_type text,
    contact_value text
);

CREATE TABLE IF NOT EXISTS contract_register (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    name text,
    number text,
    issue_date date,
    company_full_name text,
    company_id int8,
    document_type text,
    issue_place text,
    issuer text,
    issuer_code text,
    place text,
    valid_from_date date,
    valid_to_date date,
    close_date date,
    comment text
);

CREATE TABLE IF NOT EXISTS coupon_period (
    id int8 PRIMARY KEY,
    security_id int8,
    coupon_rate numeric,
    number int8,
    period_end_date date,
    period_start_date date
);

CREATE TABLE IF NOT EXISTS coupon_period_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    coupon_period_id int8,
    security_id int8,
    coupon_rate numeric,
    number int8,
    period_end_date date,
    period_start_date date
);

CREATE TABLE IF NOT EXISTS covered_liabilities_register (
    id int8 PRIMARY KEY,
    company_full_name text,
    session_id int8,
    security_symbol text,
    security_full_name text,
    company_id int8,
    clearing_code text,
    account text,
    amount numeric,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS currency (
    id int8 PRIMARY KEY,
    country_code text,
    currency_code text
);

CREATE TABLE IF NOT EXISTS currency_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    currency_id int8,
    country_code text,
    currency_code text
);

CREATE TABLE IF NOT EXISTS currency_pair_security (
    id int8 PRIMARY KEY,
    base_unit_size numeric,
    currency_pair_id int8,
    code text,
    settlement_type text,
    clearing_organization text,
    security_id int8,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS currency_pair_security_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    currency_pair_security_id int8,
    base_unit_size numeric,
    currency_pair_id int8,
    code text,
    settlement_type text,
    clearing_organization text,
    security_id int8,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS depo_account (
    id int8 PRIMARY KEY,
    account_id int8,
    depo_account_type text,
    company_id int8
);

CREATE TABLE IF NOT EXISTS depo_account_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    depo_account_id int8,
    account_id int8,
    depo_account_type text,
    company_id int8
);

CREATE TABLE IF NOT EXISTS depo_balance_register (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    company_id int8,
    session_id int8,
    set_house_name text,
    number text,
    depo_code text,
    quantity numeric,
    security_symbol text
);

CREATE TABLE IF NOT EXISTS depo_payment_instruction_register (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    company_id int8,
    trading_clearing_registry_type text,
    trading_clearing_registry text,
    cb_code text,
    quantity numeric,
    direction int8,
    session_id int8
);

CREATE TABLE IF NOT EXISTS equity_security (
    id int8 PRIMARY KEY,
    security_id int8,
    share_type text
);

CREATE TABLE IF NOT EXISTS equity_security_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    equity_security_id int8,
    security_id int8,
    share_type text
);

CREATE TABLE IF NOT EXISTS error_text (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    error_code_id int8,
    text text,
    user_id int8,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS exclude_liabilities_register (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    session_id int8,
    valid_from_date date,
    valid_to_date date,
    company_id int8,
    company_full_name text,
    inn text,
    segment text,
    registry_code text,
    account text,
    registry_status text,
    currency text,
    sum_liabilities numeric,
    settlement_date date
);

CREATE TABLE IF NOT EXISTS execution_currency (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    exchange_execution_id int8,
    exchange_execution_time timestamp,
    exchange_execution_microseconds timestamp,
    trading_date date,
    settlement_date date,
    settlement_code text,
    security_id int8,
    security_symbol text,
    security_name text,
    company_id int8,
    party_trading_clearing_registry_id int8,
    party_trading_clearing_registry text,
    counter_party_id int8,
    counter_party_trading_clearing_registry_id int8,
    counter_party_trading_clearing_registry text,
    market text,
    price numeric,
    lots numeric,
    settlement_amount numeric,
    quantity numeric,
    side text,
    currency_code text,
    settlement_organization text,
    coverage_status text,
    session_id int8,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS execution_currency_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    execution_currency_id int8,
    created_at timestamp,
    updated_at timestamp,
    exchange_execution_id int8,
    exchange_execution_time timestamp,
    exchange_execution_microseconds timestamp,
    trading_date date,
    settlement_date date,
    settlement_code text,
    security_id int8,
    security_symbol text,
    security_name text,
    company_id int8,
    party_trading_clearing_registry_id int8,
    party_trading_clearing_registry text,
    counter_party_id int8,
    counter_party_trading_clearing_registry_id int8,
    counter_party_trading_clearing_registry text,
    market text,
    price numeric,
    lots numeric,
    settlement_amount numeric,
    quantity numeric,
    side text,
    currency_code text,
    settlement_organization text,
    coverage_status text,
    session_id int8,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS execution_deposit (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    exchange_execution_id int8,
    exchange_execution_time timestamp,
    trading_date date,
    trading_clearing_registry_id int8,
    party_trading_clearing_registry text,
    counter_party_trading_clearing_registry text,
    market text,
    price numeric,
    lots numeric,
    quantity numeric,
    first_leg_amount numeric,
    second_leg_amount numeric,
    interest_amount numeric,
    side text,
    settlement_currency text,
    company_id int8,
    duration int8,
    first_leg_settlement_date date,
    second_leg_settlement_date date,
    first_leg_settlement_code text,
    second_leg_settlement_code text,
    security_full_name text,
    security_symbol text,
    security_code text,
    security_id int8,
    contract text,
    counter_party_id int8,
    coverage_status text,
    session_id int8,
    clearing_date date,
    counter_party_trading_clearing_registry_id int8
);

CREATE TABLE IF NOT EXISTS execution_deposit_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    execution_deposit_id int8,
    created_at timestamp,
    updated_at timestamp,
    exchange_execution_id int8,
    exchange_execution_time timestamp,
    trading_date date,
    trading_clearing_registry_id int8,
    party_trading_clearing_registry text,
    counter_party_trading_clearing_registry text,
    market text,
    price numeric,
    lots numeric,
    quantity numeric,
    first_leg_amount numeric,
    second_leg_amount numeric,
    interest_amount numeric,
    side text,
    settlement_currency text,
    company_id int8,
    duration int8,
    first_leg_settlement_date date,
    second_leg_settlement_date date,
    first_leg_settlement_code text,
    second_leg_settlement_code text,
    security_full_name text,
    security_symbol text,
    security_code text,
    security_id int8,
    contract text,
    counter_party_id int8,
    coverage_status text,
    session_id int8,
    clearing_date date,
    counter_party_trading_clearing_registry_id int8
);

CREATE TABLE IF NOT EXISTS execution_fond (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date,
    exchange_execution_id int8,
    side text,
    market text,
    trading_date date,
    security_symbol text,
    security_id int8,
    interest_amount numeric,
    exchange_order_id int8,
    price numeric,
    settlement_amount numeric,
    lots numeric,
    quantity numeric,
    exchange_execution_time timestamp,
    duration int8,
    trading_clearing_registry_id int8,
    party_trading_clearing_registry text,
    counter_party_trading_clearing_registry text,
    comment text,
    client_code_id int8,
    settlement_code text,
    company_id int8,
    counter_party_id int8,
    security_full_name text,
    settlement_date date,
    settlement_currency text,
    exchange_execution_microseconds timestamp,
    coverage_status text,
    session_id int8,
    counter_party_trading_clearing_registry_id int8
);

CREATE TABLE IF NOT EXISTS execution_fond_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    execution_fond_id int8,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date,
    exchange_execution_id int8,
    side text,
    market text,
    trading_date date,
    security_symbol text,
    security_id int8,
    interest_amount numeric,
    exchange_order_id int8,
    price numeric,
    settlement_amount numeric,
    lots numeric,
    quantity numeric,
    exchange_execution_time timestamp,
    duration int8,
    trading_clearing_registry_id int8,
    party_trading_clearing_registry text,
    counter_party_trading_clearing_registry text,
    comment text,
    client_code_id int8,
    settlement_code text,
    company_id int8,
    counter_party_id int8,
    security_full_name text,
    settlement_date date,
    settlement_currency text,
    exchange_execution_microseconds timestamp,
    coverage_status text,
    session_id int8,
    counter_party_trading_clearing_registry_id int8
);

CREATE TABLE IF NOT EXISTS execution_register (
    id int8 PRIMARY KEY,
    trading_date date,
    exchange_execution_id int8,
    exchange_execution_time timestamp,
    security_id int8,
    seller_id int8,
    seller_clearing_code text,
    seller_trading_clearing_register text,
    seller_money_account text,
    seller_depo_account text,
    buyer_id int8,
    buyer_clearing_code text,
    buyer_trading_clearing_register text,
    buyer_money_account text,
    buyer_depo_account text,
    amount numeric,
    quantity numeric,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS fixed_income_cash_flow (
    id int8 PRIMARY KEY,
    security_id int8,
    accrued_coupon numeric,
    nominal_value numeric,
    number int8,
    value_date date
);

CREATE TABLE IF NOT EXISTS fixed_income_cash_flow_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    fixed_income_cash_flow_id int8,
    security_id int8,
    accrued_coupon numeric,
    nominal_value numeric,
    number int8,
    value_date date
);

CREATE TABLE IF NOT EXISTS fixed_income_security (
    id int8 PRIMARY KEY,
    security_id int8,
    bond_type text,
    maturity_date date,
    nominal_for_date numeric,
    nominal_value numeric,
    nominal_currency text,
    coupon numeric,
    coupon_frequency int8
);

CREATE TABLE IF NOT EXISTS fixed_income_security_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    fixed_income_security_id int8,
    security_id int8,
    bond_type text,
    maturity_date date,
    nominal_for_date numeric,
    nominal_value numeric,
    nominal_currency text,
    coupon numeric,
    coupon_frequency int8
);

CREATE TABLE IF NOT EXISTS gateway_result (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    request_id text,
    name_request text,
    request text,
    result text,
    gateway_result_status text
);

CREATE TABLE IF NOT EXISTS information_account (
    id int8 PRIMARY KEY,
    account_id int8,
    clearing_account_id int8,
    company_id int8
);

CREATE TABLE IF NOT EXISTS information_account_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_type text,
    event_user_id int8,
    information_account_id int8,
    account_id int8,
    clearing_account_id int8,
    company_id int8
);

CREATE TABLE IF NOT EXISTS in_document_journal (
    id int8 PRIMARY KEY,
    registration_date date,
    registration_time time,
    registration_number int8,
    document_name text,
    sender text,
    quantity int8,
    clearing_code text,
    courier_type text,
    email_date date,
    amount numeric,
    dossier_number text,
    comment text,
    receipt_date date,
    result_status text
);

CREATE TABLE IF NOT EXISTS launcher (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    sender_id int8,
    task text
);

CREATE TABLE IF NOT EXISTS liabilities_register (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    session_id int8,
    valid_from_date date,
    valid_to_date date,
    company_id int8,
    company_full_name text,
    inn text,
    segment text,
    registry_code text,
    account text,
    registry_status text,
    currency text,
    sum_liabilities numeric,
    settlement_date date
);

CREATE TABLE IF NOT EXISTS listing (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    security_id int8,
    market text,
    lot_size numeric,
    symbol_code text,
    symbol_name text,
    trading_currency text,
    workflow_status text,
    min_step numeric,
    precision numeric
);

CREATE TABLE IF NOT EXISTS listing_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    listing_id int8,
    created_at timestamp,
    updated_at timestamp,
    security_id int8,
    market text,
    lot_size numeric,
    symbol_code text,
    symbol_name text,
    trading_currency text,
    workflow_status text,
    min_step numeric,
    precision numeric
);

CREATE TABLE IF NOT EXISTS management_journal (
    id int8 PRIMARY KEY,
    company_id int8,
    user_id int8,
    management_journal_type text,
    management_journal_purpose text,
    management_journal_status text,
    text text,
    change_access_sign text,
    change_data_sign text,
    event_date timestamp,
    updated_at timestamp,
    created_at timestamp
);

CREATE TABLE IF NOT EXISTS market (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    description text,
    exchange_id int8,
    name text,
    code text,
    settlement_currency text,
    section text,
    market_type text
);

CREATE TABLE IF NOT EXISTS market_data_liquidation (
    id int8 PRIMARY KEY,
    security_id int8,
    price numeric,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS market_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    market_id int8,
    created_at timestamp,
    updated_at timestamp,
    description text,
    exchange_id int8,
    name text,
    code text,
    settlement_currency text,
    section text,
    market_type text
);

CREATE TABLE IF NOT EXISTS money_balance_register (
    id int8 PRIMARY KEY,
    set_house_name text,
    number text,
    created_at timestamp,
    currency_code text,
    company_id int8,
    account text,
    remainder_sum numeric,
    info_account text,
    company_full_name text,
    inn text,
    session_id int8,
    blocked_sum numeric,
    unblocked_sum numeric,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS money_market_security (
    id int8 PRIMARY KEY,
    security_id int8,
    description text,
    start_date date,
    end_date date,
    nominal_value numeric,
    nominal_currency text,
    term_type text,
    convention text,
    clearing_organization text
);

CREATE TABLE IF NOT EXISTS money_market_security_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    money_market_security_id int8,
    security_id int8,
    description text,
    start_date date,
    end_date date,
    nominal_value numeric,
    nominal_currency text,
    term_type text,
    convention text,
    clearing_organization text
);

CREATE TABLE IF NOT EXISTS money_payment_instruction_register (
    id int8 PRIMARY KEY,
    credit_leg_account text,
    credit_leg_amount numeric,
    credit_leg_currency_code text,
    debit_leg_account text,
    sender text,
    addressee text,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS notification (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date,
    sender_id int8,
    addressee_id int8,
    object_type text,
    object_id int8,
    notification_status text,
    comment text,
    priority text
);

CREATE TABLE IF NOT EXISTS notification_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    notification_id int8,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date,
    sender_id int8,
    addressee_id int8,
    object_type text,
    object_id int8,
    notification_status text,
    comment text,
    priority text
);

CREATE TABLE IF NOT EXISTS operation (
    id int8 PRIMARY KEY,
    addressee_id int8,
    sender_id int8,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date,
    operation_type_id int8,
    operation_status text
);

CREATE TABLE IF NOT EXISTS out_document_journal (
    id int8 PRIMARY KEY,
    registration_date date,
    registration_time time,
    registration_number int8,
    document_name text,
    addressee text,
    quantity int8,
    clearing_code text,
    courier_type text,
    email_date date,
    amount numeric,
    dossier_number text,
    post_date date,
    result_status text
);

CREATE TABLE IF NOT EXISTS pair_sdf (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    in_s_df_id text,
    in_s_df text,
    out_s_df_id text,
    out_s_df text
);

CREATE TABLE IF NOT EXISTS payment_instruction (
    id int8 PRIMARY KEY,
    sender_id int8,
    addressee_id int8,
    payee_bic text,
    adressee_bic text,
    payee_bank_name text,
    addressee_bank_name text,
    payment_date timestamp,
    payment_purpose text,
    settlement_date date,
    credit_leg_amount numeric,
    debit_leg_amount numeric,
    credit_leg_account_id int8,
    credit_cs_account text,
    credit_leg_account text,
    debit_leg_account_id int8,
    debit_cs_account text,
    debit_leg_account text,
    credit_leg_direction text,
    debit_leg_direction text,
    credit_leg_currency_code text,
    debit_leg_currency_code text,
    credit_leg_security_id int8,
    debit_leg_security_id int8,
    transaction_status text,
    document_number text,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date,
    session_id int8
);

CREATE TABLE IF NOT EXISTS planner (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    task text,
    task_time time,
    clearing_date date,
    market text,
    section text,
    session_type text,
    task_status text,
    company_id int8,
    security_id int8
);

CREATE TABLE IF NOT EXISTS planner_all_today (
    id int8 PRIMARY KEY,
    task text,
    task_time time,
    clearing_date date,
    market text,
    section text,
    session_type text,
    task_status text,
    company_id int8,
    security_id int8,
    parent text,
    parent_id int8
);

CREATE TABLE IF NOT EXISTS planner_template (
    id int8 PRIMARY KEY,
    task text,
    task_time time,
    market text,
    section text,
    session_type text,
    task_status text,
    company_id int8,
    security_id int8,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS profile_document (
    id int8 PRIMARY KEY,
    company_id int8,
    document_type text,
    issue_date date,
    issue_place text,
    issuer text,
    issuer_code text,
    name text,
    number text,
    place text,
    valid_from_date date,
    valid_to_date date,
    link text
);

CREATE TABLE IF NOT EXISTS profile_document_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    profile_document_id int8,
    company_id int8,
    document_type text,
    issue_date date,
    issue_place text,
    issuer text,
    issuer_code text,
    name text,
    number text,
    place text,
    valid_from_date date,
    valid_to_date date,
    link text
);

CREATE TABLE IF NOT EXISTS registry (
    id int8 PRIMARY KEY,
    company_id int8,
    trading_code text,
    clearing_code text,
    short_name text,
    full_name text,
    account_id int8,
    account_type text,
    account text,
    registry_designation text,
    registry_instrument_type text,
    registry_capacity text,
    registry_unit text,
    registry_code text,
    trading_clearing_registry_id int8,
    trading_clearing_registry text,
    registry_status text,
    security_id int8,
    security_symbol text,
    balance numeric,
    open_balance numeric,
    close_balance numeric,
    credit numeric,
    debit numeric,
    settled_credit numeric,
    settled_debit numeric,
    check_balance numeric,
    diff_balance numeric,
    plan_balance numeric,
    balance_dimension text,
    settlement_date date,
    settlement_code text,
    trading_date date,
    clearing_date date,
    refund_date date,
    value_date date,
    price numeric,
    contract text,
    counter_party_id int8,
    comment text,
    parent_id int8,
    group_id int8,
    session_id int8,
    session_type text,
    payment_id int8,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS registry_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    registry_id int8,
    created_at timestamp,
    updated_at timestamp,
    company_id int8,
    trading_code text,
    clearing_code text,
    short_name text,
    full_name text,
    account_id int8,
    account_type text,
    account text,
    registry_designation text,
    registry_instrument_type text,
    registry_capacity text,
    registry_unit text,
    registry_code text,
    trading_clearing_registry_id int8,
    trading_clearing_registry text,
    registry_status text,
    security_id int8,
    security_symbol text,
    balance numeric,
    open_balance numeric,
    close_balance numeric,
    credit numeric,
    debit numeric,
    settled_credit numeric,
    settled_debit numeric,
    check_balance numeric,
    diff_balance numeric,
    plan_balance numeric,
    balance_dimension text,
    settlement_date date,
    settlement_code text,
    trading_date date,
    clearing_date date,
    refund_date date,
    value_date date,
    price numeric,
    contract text,
    counter_party_id int8,
    comment text,
    parent_id int8,
    group_id int8,
    session_id int8,
    session_type text,
    payment_id int8
);

CREATE TABLE IF NOT EXISTS relation (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    consumer_id int8,
    supplier_id int8,
    service_status text,
    service text,
    service_product text,
    comment text
);

CREATE TABLE IF NOT EXISTS relation_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_type text,
    event_user_id int8,
    relation_id int8,
    created_at timestamp,
    updated_at timestamp,
    consumer_id int8,
    supplier_id int8,
    service_status text,
    service text,
    service_product text,
    comment text
);

CREATE TABLE IF NOT EXISTS report_register (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    company_full_name text,
    clearing_code text,
    session_id int8,
    comment text,
    name text,
    quantity int8,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS security (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    instrument_type text,
    issuer_id int8,
    short_name text,
    full_name text,
    short_name_eng text,
    full_name_eng text,
    security_symbol text,
    isin text,
    workflow_status text,
    uuid text
);

CREATE TABLE IF NOT EXISTS security_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    security_id int8,
    created_at timestamp,
    updated_at timestamp,
    instrument_type text,
    issuer_id int8,
    short_name text,
    full_name text,
    short_name_eng text,
    full_name_eng text,
    security_symbol text,
    isin text,
    workflow_status text,
    uuid text
);

CREATE TABLE IF NOT EXISTS session (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date,
    session_status text,
    company_id int8,
    security_id int8,
    user_id int8,
    section text,
    session_type text,
    workflow_status text
);

CREATE TABLE IF NOT EXISTS session_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    session_id int8,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date,
    session_status text,
    company_id int8,
    security_id int8,
    user_id int8,
    section text,
    session_type text,
    workflow_status text
);

CREATE TABLE IF NOT EXISTS settlement_house_properties (
    id int8 PRIMARY KEY,
    company_id int8,
    currency_code text
);

CREATE TABLE IF NOT EXISTS settlement_house_properties_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    settlement_house_properties_id int8,
    company_id int8,
    currency_code text
);

CREATE TABLE IF NOT EXISTS statement (
    id int8 PRIMARY KEY,
    addressee_id int8,
    sender_id int8,
    statement_type text,
    security_id int8,
    contract text,
    comment text,
    account_id int8,
    account text,
    in_out_direction text,
    settlement_date date,
    amount numeric,
    operation_status text,
    error_code_id int8,
    error_text_id int8,
    in_s_df_id int8,
    out_s_df_id int8,
    in_out_s_df_type text,
    created_at timestamp,
    updated_at timestamp,
    clearing_date date
);

CREATE TABLE IF NOT EXISTS s_cross_rate (
    id int8 PRIMARY KEY,
    date date,
    currency text,
    curr_code text,
    face_value numeric,
    rate numeric,
    unit_rate numeric,
    generation_time timestamp,
    generation_id int8,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS s_df01 (
    id int8 PRIMARY KEY,
    curr_code text,
    account text,
    remainder text,
    deal text,
    acc_code text,
    dat text,
    market text,
    acc_name text,
    acc_type text,
    sumengage text,
    sumunblock text,
    file_type text,
    file_name text,
    generation_time timestamp,
    generation_id int8
);

CREATE TABLE IF NOT EXISTS s_df02 (
    id int8 PRIMARY KEY,
    curr_code text,
    account text,
    remainder text,
    deal text,
    acc_code text,
    dat text,
    market text,
    acc_name text,
    acc_type text,
    sumengage text,
    sumunblock text,
    file_type text,
    result text,
    generation_time timestamp,
    generation_id int8,
    file_name text,
    in_s_df_id int8
);

CREATE TABLE IF NOT EXISTS s_df55 (
    id int8 PRIMARY KEY,
    seg_type text,
    doc_type text,
    docnm_ref text,
    docnmprev text,
    sbankcode text,
    c_acc_deb text,
    sbanknam1 text,
    sbanknam2 text,
    sbanknam3 text,
    sbanknam4 text,
    sbanknam5 text,
    rbankcode text,
    c_acc_cred text,
    rbanknam1 text,
    rbanknam2 text,
    rbanknam3 text,
    rbanknam4 text,
    rbanknam5 text,
    op_type text,
    op_order text,
    pay_date text,
    pay_val text,
    sum_deb text,
    sclientn1 text,
    sclientn2 text,
    sclientn3 text,
    sclientn4 text,
    inn_deb text,
    kpp_deb text,
    acc_deb text,
    rclientn1 text,
    rclientn2 text,
    rclientn3 text,
    rclientn4 text,
    inn_cred text,
    kpp_cred text,
    acc_kr_1 text,
    specif_1 text,
    send_type text,
    doc_result text,
    file_name text,
    generation_time timestamp,
    generation_id int8,
    _doc__num text,
    _doc__date text,
    _value_date text,
    _swift_ben text,
    _swift_int text
);

CREATE TABLE IF NOT EXISTS s_df56 (
    id int8 PRIMARY KEY,
    number text,
    start_datetime text,
    end_datetime text,
    account text,
    deal text,
    generation_time timestamp,
    generation_id int8
);

CREATE TABLE IF NOT EXISTS s_df57 (
    id int8 PRIMARY KEY,
    generation_time timestamp,
    dbf_id int8,
    deal_deb text,
    deal_cred text,
    sbankcode text,
    c_acc_deb text,
    sbanknam1 text,
    sbanknam2 text,
    sbanknam3 text,
    sbanknam4 text,
    sbanknam5 text,
    rbankcode text,
    c_acc_cred text,
    rbanknam1 text,
    rbanknam2 text,
    rbanknam3 text,
    rbanknam4 text,
    rbanknam5 text,
    op_type text,
    pay_date text,
    ext_date text,
    pay_val text,
    sum_deb text,
    sclientn1 text,
    sclientn2 text,
    sclientn3 text,
    sclientn4 text,
    inn_deb text,
    kpp_deb text,
    acc_deb text,
    rclientn1 text,
    rclientn2 text,
    rclientn3 text,
    rclientn4 text,
    inn_cred text,
    kpp_cred text,
    acc_kr text,
    specif text,
    file_name text,
    generation_id int8,
    _doc__num text,
    _doc__date text,
    dt_in text,
    kt_in text,
    dt_out text,
    kt_out text
);

CREATE TABLE IF NOT EXISTS s_trades (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    trade_num int8,
    operation text,
    class_code text,
    trade_date date,
    sec_code text,
    accruedint numeric,
    accruedint2 numeric,
    lower_discount numeric,
    order_num int8,
    price numeric,
    price2 numeric,
    repo_rate numeric,
    repo_value numeric,
    repo2_value numeric,
    start_discount numeric,
    ts_commission numeric,
    upper_discount numeric,
    value numeric,
    yield numeric,
    qty numeric,
    qty_pcs numeric,
    trade_date_time timestamp,
    repo_term int8,
    clearing_commission numeric,
    exchange_commission numeric,
    tech_center_commission numeric,
    account text,
    broker_ref text,
    client_code text,
    settle_code text,
    user_id text,
    exchange_code text,
    firm_id text,
    firm_name text,
    cp_firm_id text,
    cp_firm_name text,
    class_name text,
    sec_name text,
    settle_date date,
    settle_currency text,
    trade_currency text,
    trade_time_ms int8,
    bank_acc_id text,
    section text
);

CREATE TABLE IF NOT EXISTS traded_money_market_security (
    id int8 PRIMARY KEY,
    security_id int8,
    short_name text,
    security_code text
);

CREATE TABLE IF NOT EXISTS trading_clearing_registry (
    id int8 PRIMARY KEY,
    company_id int8,
    code text,
    money_account_id int8,
    depo_account_id int8,
    trading_clearing_registry_type text,
    trading_clearing_registry_level text,
    trading_clearing_registry_purpose text,
    status text,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS trading_clearing_registry_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    trading_clearing_registry_id int8,
    company_id int8,
    code text,
    money_account_id int8,
    depo_account_id int8,
    trading_clearing_registry_type text,
    trading_clearing_registry_level text,
    trading_clearing_registry_purpose text,
    status text,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS trading_clearing_registry_list (
    id int8 PRIMARY KEY,
    trading_clearing_registry_id int8,
    account_id int8,
    currency text,
    status text,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS trading_clearing_registry_list_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_user_id int8,
    event_type text,
    trading_clearing_registry_list_id int8,
    trading_clearing_registry_id int8,
    account_id int8,
    currency text,
    status text,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS user_cls (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    identifier text,
    name text,
    first_name text,
    last_name text,
    middle_name text,
    email text
);

CREATE TABLE IF NOT EXISTS user_cls_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_type text,
    event_user_id int8,
    user_cls_id int8,
    created_at timestamp,
    updated_at timestamp,
    identifier text,
    name text,
    first_name text,
    last_name text,
    middle_name text,
    email text
);

CREATE TABLE IF NOT EXISTS user_connect (
    id int8 PRIMARY KEY,
    created_at timestamp,
    updated_at timestamp,
    user_id int8,
    connection_time timestamp,
    disconnection_time timestamp,
    server_ip text,
    client_ip text,
    connection_state text,
    clearing_date date,
    error_code_id int8,
    error_text_id int8
);

CREATE TABLE IF NOT EXISTS user_connect_history (
    id int8 PRIMARY KEY,
    event_time timestamp,
    event_type text,
    event_user_id int8,
    user_connect_id int8,
    created_at timestamp,
    updated_at timestamp,
    user_id int8,
    connection_time timestamp,
    disconnection_time timestamp,
    server_ip text,
    client_ip text,
    connection_state text,
    clearing_date date,
    error_code_id int8,
    error_text_id int8
);

CREATE TABLE IF NOT EXISTS user_role_session (
    id int8 PRIMARY KEY,
    user_id int8,
    user_role text,
    company_id int8,
    status text
);

CREATE TABLE IF NOT EXISTS user_settings (
    id int8 PRIMARY KEY,
    user_id int8,
    version text,
    json text
);

CREATE TABLE IF NOT EXISTS verification_result (
    id int8 PRIMARY KEY,
    clearing_code text,
    account_id int8,
    in_sum numeric,
    out_int_sum numeric,
    out_ext_sum numeric,
    diff_sum numeric,
    generation_id int8,
    generation_status text,
    result_status text,
    created_at timestamp,
    updated_at timestamp
);

CREATE TABLE IF NOT EXISTS account_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS allowed_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS balance_dimension_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS bond_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS clearing_account_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS clearing_category_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS company_role_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS company_symbol_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text,
    shortname text
);

CREATE TABLE IF NOT EXISTS connection_state_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS contact_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS corporation_sole_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS country_code_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS courier_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS currency_code_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS currency_pair_dictionary (
    id int8 PRIMARY KEY,
    code text,
    base_currency text,
    quote_currency text,
    major_sign text
);

CREATE TABLE IF NOT EXISTS currency_settlement_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS day_status_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS depo_account_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS document_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS error_code_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS event_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS gateway_result_status_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS in_out_direction_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS in_out_s_df_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS registry_instrument_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);


-- read by 014_registry (RegistryLoader: names of REGISTRY.registry_status)
CREATE TABLE IF NOT EXISTS registry_status_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

-- dictionaries that the parts validate against and 012_imdg serves
CREATE TABLE IF NOT EXISTS task_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS task_status_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS session_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS section_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS service_status_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS workflow_status_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS legal_kind_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS organization_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS instrument_type_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);

CREATE TABLE IF NOT EXISTS registry_code_dictionary (
    id int8 PRIMARY KEY,
    code text,
    name text
);
