package ru.tordenor.platform.utils.enumeration;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * A message not yet turned into text: its subject (an error or message enum element, whose id selects the text) and
 * the arguments to put into that text. {@link IMessageResolver#resolve(EnumMessage)} makes the text.
 *
 * @param <T> type of the subject
 */
public class EnumMessage<T extends IEnumId> implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Object[] NO_ARGS = new Object[0];

    private final T subject;
    private final Object[] args;

    /**
     * @param subject the error or message element (expected not null)
     * @param args    the arguments of the text, in order; none (or a null array) gives an empty array
     */
    public EnumMessage(T subject, Object... args) {
        this.subject = subject;
        this.args = args == null ? NO_ARGS : args;
    }

    public T getSubject() {
        return subject;
    }

    /** The arguments, never null. */
    public Object[] getArgs() {
        return args;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EnumMessage)) return false;
        EnumMessage<?> other = (EnumMessage<?>) o;
        return Objects.equals(subject, other.subject) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(subject) + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return (subject == null ? "null" : subject.nameOrId() + "(" + subject.getId() + ")") + Arrays.toString(args);
    }
}
