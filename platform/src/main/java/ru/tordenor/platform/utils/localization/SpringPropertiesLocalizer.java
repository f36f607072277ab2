package ru.tordenor.platform.utils.localization;

import java.util.Locale;
import java.util.Objects;

import org.springframework.context.MessageSource;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Gives the text of a message enum element in a language: the element's key is the code looked up in a Spring
 * {@link MessageSource} (e.g. {@code sdf54.urgent=...} in {@code messages/clearing_ru.properties}), the arguments
 * fill {@code {0}, {1}, ...}. A null locale means the default locale ({@link #setDefaultLocale(String)}).
 */
public class SpringPropertiesLocalizer {

    private final MessageSource messageSource;
    private Locale defaultLocale = Locale.getDefault();

    public SpringPropertiesLocalizer(MessageSource messageSource) {
        this.messageSource = Objects.requireNonNull(messageSource, "messageSource");
    }

    /** Sets the default locale from a language tag such as "ru" or "en-US". */
    public void setDefaultLocale(String languageTag) {
        this.defaultLocale = languageTag == null ? Locale.getDefault() : Locale.forLanguageTag(languageTag);
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * The text of {@code key} in {@code locale}. A key the source does not know gives the key itself.
     */
    public String resolve(IEnumKey key, Locale locale, Object... args) {
        Objects.requireNonNull(key, "key");
        Locale useLocale = locale != null ? locale : defaultLocale;
        return messageSource.getMessage(key.getKey(), args, key.getKey(), useLocale);
    }
}
