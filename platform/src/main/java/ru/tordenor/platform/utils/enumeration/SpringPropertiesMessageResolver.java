package ru.tordenor.platform.utils.enumeration;

import java.util.Locale;
import java.util.Objects;

import org.springframework.context.MessageSource;

/**
 * A resolver that takes the texts from a Spring {@link MessageSource} (e.g. a bundle of properties files): the code of
 * a message is its subject's id ({@code 9001=Field {0} is not valid}), and the arguments fill {@code {0}, {1}, ...}.
 * A code the source does not know gives the {@link SimpleMessageResolver} text.
 */
public class SpringPropertiesMessageResolver implements IMessageResolver {

    private final MessageSource messageSource;
    private final SimpleMessageResolver fallback = new SimpleMessageResolver();
    private Locale locale = Locale.getDefault();

    public SpringPropertiesMessageResolver(MessageSource messageSource) {
        this.messageSource = Objects.requireNonNull(messageSource, "messageSource");
    }

    @Override
    public String resolve(EnumMessage message) {
        if (message == null) {
            return "null";
        }
        if (message.getSubject() == null) {
            return fallback.resolve(message);
        }
        String code = String.valueOf(message.getSubject().getId());
        return messageSource.getMessage(code, message.getArgs(), fallback.resolve(message), locale);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
    }
}
