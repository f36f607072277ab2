package ru.tordenor.platform.utils.collection;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Two values kept together.
 *
 * @param <F> type of the first value
 * @param <S> type of the second value
 */
public class Pair<F, S> implements Serializable {

    private static final long serialVersionUID = 1L;

    private F first;
    private S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    /** Gives the first, then the second value of a pair of one type to {@code action}. */
    public static <T> void forEach(Pair<? extends T, ? extends T> pair, Consumer<? super T> action) {
        action.accept(pair.getFirst());
        action.accept(pair.getSecond());
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    /** Gives the first value to {@code firstAction}, then the second value to {@code secondAction}. */
    public void map(Consumer<? super F> firstAction, Consumer<? super S> secondAction) {
        firstAction.accept(first);
        secondAction.accept(second);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pair)) return false;
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
