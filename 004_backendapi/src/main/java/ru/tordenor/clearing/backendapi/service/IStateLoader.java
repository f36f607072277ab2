package ru.tordenor.clearing.backendapi.service;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;

/**
 * Реализует методы загрузки состояния системы
 */
public interface IStateLoader {
    <T extends TordenorObjectBase> Optional<T> getById(Long id, String imdgName, Class<T> clazz);

    <T extends TordenorObjectBase> Collection<T> getAll(String imdgName,  Class<T> clazz);
    <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransform(String imdgName,  Class<T> clazz);

    <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransformSpecificClass(String imdgName,  Class<T> clazz);
    <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransform(String imdgName,  Class<T> clazz, Map<String, ? extends Comparable<?>> startMap);
    <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransform(String imdgName, Class<T> clazz, ImdgPredicate predicate);
    <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransform(String imdgName, String indexName,  Class<T> clazz, ImdgPredicate predicate);
}
