-- The external database's table that 022_importer reads (TradeImporterService: SELECT * FROM <schema>.Trades).
CREATE SCHEMA IF NOT EXISTS SPVB_TS;
CREATE TABLE IF NOT EXISTS SPVB_TS.Trades (
    TradeNum BIGINT, Operation VARCHAR(16), ClassCode VARCHAR(16), TradeDate DATE, SecCode VARCHAR(32),
    Accruedint DECIMAL(24, 8), Accruedint2 DECIMAL(24, 8), LowerDiscount DECIMAL(24, 8), OrderNum BIGINT,
    Price DECIMAL(24, 8), Price2 DECIMAL(24, 8), RepoRate DECIMAL(24, 8), RepoValue DECIMAL(24, 8),
    Repo2Value DECIMAL(24, 8), StartDiscount DECIMAL(24, 8), TSCommission DECIMAL(24, 8),
    UpperDiscount DECIMAL(24, 8), Value DECIMAL(24, 8), Yield DECIMAL(24, 8), Qty DECIMAL(24, 8),
    Qty_pcs DECIMAL(24, 8), TradeDateTime TIMESTAMP, RepoTerm BIGINT, ClearingCommission DECIMAL(24, 8),
    ExchangeCommission DECIMAL(24, 8), TechCenterCommission DECIMAL(24, 8), Account VARCHAR(32),
    BrokerRef VARCHAR(64), ClientCode VARCHAR(32), SettleCode VARCHAR(32), UserId VARCHAR(32),
    ExchangeCode VARCHAR(32), FirmId VARCHAR(32), FirmName VARCHAR(255), CPFirmId VARCHAR(32),
    CPFirmName VARCHAR(255), ClassName VARCHAR(255), SecName VARCHAR(255), SettleDate DATE,
    SettleCurrency VARCHAR(3), TradeTimeMs BIGINT, BankAccId VARCHAR(64)
);
