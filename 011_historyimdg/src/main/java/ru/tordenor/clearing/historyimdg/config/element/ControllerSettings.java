package ru.tordenor.clearing.historyimdg.config.element;

/**
 * Settings of the debug server ("imdg.hist.debug-server.*"). Nothing starts that server and no
 * setting of it is read.
 */
public class ControllerSettings {
}
