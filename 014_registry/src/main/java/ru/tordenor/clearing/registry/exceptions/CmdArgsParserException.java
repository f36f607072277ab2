package ru.tordenor.clearing.registry.exceptions;

/**
 * Общее искл. для обработки параметров с ком. строки.
 */
public class CmdArgsParserException extends RuntimeException {
    /**
     * Unchecked, so parsing errors propagate without throws clauses.
     */
    public CmdArgsParserException(String msg) {
        super(msg);
    }

    public CmdArgsParserException() {
        super();
    }
}
