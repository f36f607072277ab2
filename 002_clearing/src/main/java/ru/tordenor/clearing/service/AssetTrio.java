/*
 * Immutable record grouping three Registry values passed around together.
 */
package ru.tordenor.clearing.service;

import ru.zennonia.classes.statics.data.registry.Registry;

public record AssetTrio(Registry a__f, Registry a__b, Registry a__t) {}
