package ru.tordenor.clearing.historyimdg.config.element;

/**
 * Settings of the history Hazelcast member: the "imdg.hist.hazelcast.*" properties, bound like 012_imdg's member
 * settings (this member reads the login, password, listen port and cluster members).
 */
public class HazelcastServerSettings extends ru.tordenor.clearing.imdg.config.element.HazelcastServerSettings {
}
