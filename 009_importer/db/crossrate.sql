-- The external database's table that 009_importer reads (ExtDBImporterService: SELECT * FROM <schema>.crossRate).
CREATE SCHEMA IF NOT EXISTS dbo;
CREATE TABLE IF NOT EXISTS dbo.crossRate (
    date      DATE,
    currency  VARCHAR(3),
    currCode  VARCHAR(3),
    faceValue DECIMAL(18, 4),
    rate      DECIMAL(18, 6),
    unitRate  DECIMAL(18, 6)
);
