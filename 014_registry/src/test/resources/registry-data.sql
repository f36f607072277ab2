-- Rows of one clearing day (10.03.2025) for the six registry reports; ids 914xxx.
INSERT INTO company (id, clearing_code, short_name) VALUES
    (2, 'HOUSE', 'Дом'), (914001, 'ALPH', 'Alpha'), (914002, 'BETA', 'Beta');
INSERT INTO company_symbols (id, company_id, company_symbol, company_symbol_value) VALUES
    (914001, 914001, 'CLRC', 'ALPHCLR'), (914002, 914002, 'CLRC', 'BETACLR'), (914003, 914002, 'INN', '77');
INSERT INTO account (id, account, account_type) VALUES
    (914011, 'D-ALPHA', 'DEPO'), (914012, 'D-BETA', 'DEPO'), (914013, 'M-ALPHA', 'CLRN'), (914014, 'M-BETA', 'CLRN');
INSERT INTO security (id, security_symbol) VALUES (914021, 'SEC914');
INSERT INTO trading_clearing_registry (id, code) VALUES (914031, 'TCR-A'), (914032, 'TCR-B');
INSERT INTO payment_instruction (id, sender_id, addressee_id, credit_leg_amount, credit_leg_account_id, debit_leg_account_id,
        credit_leg_currency_code, credit_leg_security_id, clearing_date, session_id, created_at) VALUES
    (914041, 914001, 914002, 100, 914011, 914012, NULL, 914021, '2025-03-10', 77, '2025-03-10 10:00'),
    (914042, 914002, 914001, 5000.5, 914013, 914014, 'RUB', NULL, '2025-03-10', NULL, '2025-03-10 11:00'),
    (914043, 914001, 914002, 1, 914011, 914012, NULL, 914021, '2025-03-12', NULL, '2025-03-12 11:00');
INSERT INTO registry_history (id, event_time, registry_id, registry_designation, registry_instrument_type, registry_unit,
        trading_clearing_registry, diff_balance, account_type, account, short_name, security_symbol, balance) VALUES
    (914051, '2025-03-10 09:00', 914061, 'A', 'S', 'T', 'TCR-A', 0, 'DEPO', 'D-ALPHA', 'Alpha', 'SEC914', 10),
    (914052, '2025-03-10 10:00', 914061, 'A', 'S', 'T', 'TCR-A', 0, 'DEPO', 'D-ALPHA', 'Alpha', 'SEC914', 10),
    (914053, '2025-03-10 11:00', 914061, 'A', 'S', 'T', 'TCR-A', 0, 'DEPO', 'D-ALPHA', 'Alpha', 'SEC914', 12),
    (914054, '2025-03-10 12:00', 914061, 'A', 'S', 'T', 'TCR-A', 3, 'DEPO', 'D-ALPHA', 'Alpha', 'SEC914', 15),
    (914055, '2025-03-10 09:30', 914062, 'A', 'M', 'T', 'TCR-A', 0, 'CLRN', 'M-ALPHA', 'Alpha', NULL, 700.25),
    (914056, '2025-03-10 09:45', 914063, 'A', 'M', 'T', 'TCR-B', 5, 'INFO', 'I-BETA', 'Beta', NULL, 300);
INSERT INTO registry (id, registry_designation, registry_instrument_type, registry_unit, registry_status, settlement_date,
        short_name, clearing_code, account, registry_code, security_symbol, balance, contract, session_type, group_id, created_at) VALUES
    (914061, 'O', 'M', 'T', 'CLRD', '2025-03-10', 'Alpha', 'ALPH', 'M-ALPHA', 'OMT', NULL, 500, 'C-CURR', 'CURR', NULL, '2025-03-10 08:00'),
    (914062, 'O', 'S', 'T', 'CLRD', '2025-03-10', 'Beta', 'BETA', 'D-BETA', 'OST', 'SEC914', 20, 'C-1', 'TRDT', 5, '2025-03-10 07:00'),
    (914063, 'O', 'S', 'T', 'PROC', '2025-03-10', 'Beta', 'BETA', 'D-BETA', 'OST', 'SEC914', 20, 'C-2', 'TRDT', 6, '2025-03-10 07:30');
INSERT INTO registry_status_dictionary (id, code, name) VALUES (914071, 'CLRD', 'Рассчитан');
INSERT INTO execution_fond (id, exchange_execution_id, exchange_execution_time, trading_date, clearing_date, side, company_id,
        counter_party_id, trading_clearing_registry_id, counter_party_trading_clearing_registry_id, security_symbol,
        settlement_date, settlement_amount, interest_amount, quantity, coverage_status, market) VALUES
    (914081, 1001, '2025-03-10 10:30', '2025-03-10', '2025-03-10', 'B', 914001, 914002, 914031, 914032, 'SEC914',
        '2025-03-11', 1000, 15, 10, 'ALWD', 'FOND');
INSERT INTO execution_deposit (id, exchange_execution_id, exchange_execution_time, trading_date, clearing_date, side, company_id,
        counter_party_id, party_trading_clearing_registry, counter_party_trading_clearing_registry, contract,
        first_leg_settlement_date, second_leg_settlement_date, first_leg_amount, market) VALUES
    (914082, 1002, '2025-03-10 10:10', '2025-03-10', '2025-03-10', 'S', 914001, 914002, 'TCR-A', 'TCR-B', 'DEP-1',
        '2025-03-10', '2025-03-17', 2000, 'DEPO');
INSERT INTO execution_currency (id, exchange_execution_id, exchange_execution_time, trading_date, clearing_date, side, company_id,
        counter_party_id, party_trading_clearing_registry, counter_party_trading_clearing_registry_id, security_symbol,
        settlement_date, settlement_amount, quantity, market) VALUES
    (914083, 1003, '2025-03-10 10:20', '2025-03-10', '2025-03-10', 'BUY', 914002, 914001, 'TCR-B', 914031, 'USDRUB',
        '2025-03-11', 9000, 100, 'CURR');
