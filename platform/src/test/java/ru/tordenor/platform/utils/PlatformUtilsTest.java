package ru.tordenor.platform.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.StaticMessageSource;

import ru.tordenor.platform.enumeration.Allowed;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumId;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.enumeration.SimpleMessageResolver;
import ru.tordenor.platform.utils.enumeration.SpringPropertiesMessageResolver;
import ru.tordenor.platform.utils.localization.SpringPropertiesLocalizer;
import ru.tordenor.platform.utils.number.BigDecimalUtil;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.time.TimeUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.ValidatorImpl;
import ru.zennonia.classes.statics.data.registry.Registry;

/**
 * The rules of platform's utils, enumerations and data classes that the parts' jobs rest on.
 */
class PlatformUtilsTest {

    enum Err implements IErrorEnumId {
        FieldRequired(9001L), Unknown(9002L);

        private final Long id;

        Err(Long id) {
            this.id = id;
        }

        @Override
        public Long getId() {
            return id;
        }
    }

    @Test
    void enumLookupByKeyAndId() {
        assertThat(IEnumKey.getEnumByKey(Allowed.class, "DEND")).isEqualTo(Allowed.DENIED);
        assertThat(IEnumKey.getEnumByKey(Allowed.class, "dend")).isNull();
        assertThat(IEnumKey.getEnumByKey(Allowed.class, null)).isNull();
        assertThat(Allowed.DENIED.equalsByKey("dend")).isTrue();
        assertThat(IEnumKey.contains("ALWD", Allowed.class)).isTrue();
        assertThat(IEnumKey.contains("ALWD", Allowed.DENIED)).isFalse();
        assertThat(IEnumKey.contains(Allowed.DENIED, Allowed.ALLOWED, Allowed.DENIED)).isTrue();

        assertThat(IEnumKey.getEnumByKeyOrUndefined(ClearingCategory.class, "K")).isEqualTo(ClearingCategory.K);
        assertThat(IEnumKey.getEnumByKeyOrUndefined(ClearingCategory.class, "Z")).isEqualTo(ClearingCategory.Undefined);
        assertThat(IEnumKey.getEnumByKeyOrUndefined(ClearingCategory.class, null)).isEqualTo(ClearingCategory.Undefined);
        assertThatThrownBy(() -> IEnumKey.getEnumByKeyOrUndefined(Allowed.class, "Z"))
                .isInstanceOf(IllegalArgumentException.class);

        assertThat(IEnumId.getEnumById(Sender.class, 2L)).isEqualTo(Sender.Prc);
        assertThat(IEnumId.getEnumById(Sender.class, 9L)).isNull();

        assertThat(CurrencyCode.isRub(" rur ")).isTrue();
        assertThat(CurrencyCode.isRub(null)).isFalse();
        assertThat(CurrencyCode.isRubDefault(" ")).isTrue();
        assertThat(CurrencyCode.isRubDefault("USD")).isFalse();
    }

    @Test
    void messagesResolveByIdAndKey() {
        EnumMessage<Err> message = new EnumMessage<>(Err.FieldRequired, "code", 7);
        assertThat(new SimpleMessageResolver().resolve(message)).isEqualTo("FieldRequired (9001): code, 7");
        assertThat(new SimpleMessageResolver().resolve(Err.Unknown)).isEqualTo("Unknown (9002)");

        StaticMessageSource source = new StaticMessageSource();
        source.addMessage("9001", Locale.ROOT, "Field {0} is required ({1})");
        source.addMessage("DEND", Locale.ROOT, "denied for {0}");
        SpringPropertiesMessageResolver resolver = new SpringPropertiesMessageResolver(source);
        resolver.setLocale(Locale.ROOT);
        assertThat(resolver.resolve(message)).isEqualTo("Field code is required (7)");
        // a code the source does not know falls back to the simple text
        assertThat(resolver.resolve(Err.Unknown, "x")).isEqualTo("Unknown (9002): x");

        SpringPropertiesLocalizer localizer = new SpringPropertiesLocalizer(source);
        assertThat(localizer.resolve(Allowed.DENIED, Locale.ROOT, "A1")).isEqualTo("denied for A1");
    }

    @Test
    void validatorRunsRulesInOrderAndKeepsStoredObjects() {
        ImdgValidationContext<Map<String, String>> context = new ImdgValidationContext<>();
        context.setValidatedObject(new HashMap<>(Map.of("b", "2")));
        IValidationRule<ImdgValidationContext<Map<String, String>>> storeB = ctx -> {
            ctx.storeObject("found", ctx.getValidatedObject().get("b"));
            return Optional.empty();
        };
        IValidationRule<ImdgValidationContext<Map<String, String>>> requireA = new IValidationRule<>() {
            @Override
            public Optional<EnumMessage> validate(ImdgValidationContext<Map<String, String>> ctx) {
                return ctx.getValidatedObject().containsKey("a") ? empty() : of(Err.FieldRequired, "a");
            }
        };
        IValidationRule<Object> unknown = ctx -> IValidationRule.of(new EnumMessage<>(Err.Unknown));

        ValidatorImpl<ImdgValidationContext<Map<String, String>>> validator = new ValidatorImpl<>(context, storeB, requireA);
        validator.addRule(unknown);
        assertThat(validator.tillFirstError()).contains(new EnumMessage<>(Err.FieldRequired, "a"));
        assertThat(validator.allErrors()).containsExactly(new EnumMessage<>(Err.FieldRequired, "a"), new EnumMessage<>(Err.Unknown));
        assertThat((String) validator.getStored("found")).isEqualTo("2");

        context.getValidatedObject().put("a", "1");
        assertThat(validator.tillFirstError()).contains(new EnumMessage<>(Err.Unknown));
        assertThat(new ValidatorImpl<>(context, storeB, requireA).allErrors()).isEmpty();

        // a context that is no IValidationContext but has getStoredObject is still read
        Object plainContext = new Object() {
            public Object getStoredObject(Object key) {
                return "kept:" + key;
            }
        };
        List<EnumMessage> none = new ValidatorImpl<>(plainContext).allErrors();
        assertThat(none).isEmpty();
        assertThat((String) new ValidatorImpl<>(plainContext).getStored("k")).isEqualTo("kept:k");
        assertThat((Object) new ValidatorImpl<>("no store").getStored("k")).isNull();
    }

    @Test
    void timeConversionsKeepTheMomentAndReadDatesInTheDefaultZone() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            Instant instant = Instant.parse("2024-03-05T21:30:00.123456Z");
            Timestamp timestamp = TimeUtil.toDateFromInstant(instant);
            assertThat(TimeUtil.instantFromSql(timestamp)).isEqualTo(instant);
            LocalDate date = LocalDate.of(2024, 3, 6);
            assertThat(TimeUtil.localDateFromSql(TimeUtil.toDateFromLocalDate(date))).isEqualTo(date);
            LocalTime time = LocalTime.of(23, 59, 58);
            assertThat(TimeUtil.localTimeFromSql(TimeUtil.toDateFromLocalTime(time))).isEqualTo(time);
            assertThat(TimeUtil.instantFromSql(null)).isNull();

            // 21:30 UTC is already the next day in Moscow (UTC+3)
            assertThat(TimeUtil.toLocalDate(instant)).isEqualTo(date);
            assertThat(TimeUtil.startOfDay(instant)).isEqualTo(Instant.parse("2024-03-05T21:00:00Z"));
            assertThat(TimeUtil.localDateToInstant(date)).isEqualTo(Instant.parse("2024-03-05T21:00:00Z"));
            assertThat(TimeUtil.instPlusMicros(instant, 876544L)).isEqualTo(Instant.parse("2024-03-05T21:30:01Z"));
            assertThat(TimeUtil.instPlusMicros(instant, null)).isEqualTo(instant);

            DateTimeFormatter pattern = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss:SSS");
            Instant parsed = TimeUtil.parseInstantDateAndTime(" 06.03.2024 00:30:00:123 ", pattern);
            assertThat(parsed).isEqualTo(Instant.parse("2024-03-05T21:30:00.123Z"));
            assertThat(TimeUtil.formatInstant(parsed, pattern)).isEqualTo("06.03.2024 00:30:00:123");
            assertThat(TimeUtil.formatInstant(parsed, pattern.withZone(ZoneId.of("UTC")))).isEqualTo("05.03.2024 21:30:00:123");
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    void textAndNumberConversions() {
        Map<String, Object> params = new HashMap<>();
        params.put("table", "REGISTRY");
        params.put("id", null);
        params.put("v", "$1\\x");
        assertThat(TextUtil.format("insert into ${table} values (${id}, '${v}', ${missing})", params))
                .isEqualTo("insert into REGISTRY values (null, '$1\\x', ${missing})");
        assertThat(TextUtil.format(null, params)).isNull();
        assertThat(TextUtil.isEmpty(" ")).isFalse();
        assertThat(List.of("a", "b").stream().collect(TextUtil.join)).isEqualTo("a, b");

        assertThat(BigDecimalUtil.parse(" 1 234,50 ")).isEqualByComparingTo("1234.50");
        assertThat(BigDecimalUtil.parse(" ")).isNull();
        assertThatThrownBy(() -> BigDecimalUtil.parse("12a")).isInstanceOf(NumberFormatException.class);
        assertThat(BigDecimalUtil.parseLeadingZeroes("-000012.50")).isEqualByComparingTo("-12.50");
        assertThat(BigDecimalUtil.parseLeadingZeroes("0000")).isEqualByComparingTo("0");
        assertThat(BigDecimalUtil.limitDecimalPlaces("10.456", 2)).isEqualTo("10.45");
        assertThat(BigDecimalUtil.limitDecimalPlaces("10.9", 0)).isEqualTo("10");
        assertThat(BigDecimalUtil.safeBD(null)).isEqualTo(BigDecimal.ZERO);
    }

    /** 002's stages derive the B and F registries from a clone, which must not touch the original. */
    @Test
    void registryCloneIsAnIndependentCopy() {
        Registry registry = new Registry();
        registry.setId(5L);
        registry.setCreated(Instant.EPOCH);
        registry.setRegistryUnit("T");
        registry.setBalance(BigDecimal.TEN);

        Registry copy = registry.clone();
        copy.setRegistryUnit("B");
        copy.setBalance(BigDecimal.ONE);

        assertThat(copy).isNotSameAs(registry);
        assertThat(copy.getId()).as("inserted as a new registry").isNull();
        assertThat(copy.getCreated()).isEqualTo(Instant.EPOCH);
        assertThat(registry.getRegistryUnit()).isEqualTo("T");
        assertThat(registry.getBalance()).isEqualTo(BigDecimal.TEN);
    }
}
