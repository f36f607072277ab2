package ru.tordenor.clearing.historyimdg.config.element;

/**
 * Settings of the PostgreSQL connection: the "imdg.hist.database.*" properties, bound like 012_imdg's database
 * settings (this member reads the url, login and password).
 */
public class DatabaseSettings extends ru.tordenor.clearing.imdg.config.element.DatabaseSettings {
}
