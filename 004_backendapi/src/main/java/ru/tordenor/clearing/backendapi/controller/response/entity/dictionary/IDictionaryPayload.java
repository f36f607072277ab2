package ru.tordenor.clearing.backendapi.controller.response.entity.dictionary;

/**
 * Payload для ответа от Backend API справочников.
 */
public interface IDictionaryPayload {
}
