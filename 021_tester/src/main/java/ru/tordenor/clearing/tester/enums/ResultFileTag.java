/*
 * Two outcome tags; valueOf matches these names case-sensitively.
 */
package ru.tordenor.clearing.tester.enums;

public enum ResultFileTag {
    SUCCESS, ERROR
}
