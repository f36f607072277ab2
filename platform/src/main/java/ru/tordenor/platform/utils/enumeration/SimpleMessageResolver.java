package ru.tordenor.platform.utils.enumeration;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A resolver that needs no texts: it writes the subject's name and id followed by the arguments, e.g.
 * {@code "InsecurityObligation (3005): 42, RUB"}, or {@code "InsecurityObligation (3005)"} when there are none.
 * A null message gives "null".
 */
public class SimpleMessageResolver implements IMessageResolver {

    @Override
    public String resolve(EnumMessage message) {
        if (message == null) {
            return "null";
        }
        IEnumId subject = message.getSubject();
        String head = subject == null ? "null" : subject.nameOrId() + " (" + subject.getId() + ")";
        Object[] args = message.getArgs();
        if (args.length == 0) {
            return head;
        }
        return head + ": " + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "));
    }
}
