/*
 * An unchecked exception type with no fields or constructors of its own.
 */
package ru.tordenor.clearing.session.stage;

class StageException extends RuntimeException {
}
