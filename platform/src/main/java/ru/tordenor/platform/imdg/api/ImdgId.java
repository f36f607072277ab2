package ru.tordenor.platform.imdg.api;

/**
 * Cluster-wide id generator: every program takes the ids of new objects from it.
 */
public interface ImdgId {

    Long nextId();
}
