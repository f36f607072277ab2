/*
 * Turns domain objects into ordered maps keyed by field code, for use as response bodies. Each
 * public converter finds metadata in MetaServer, by dictionary tag name, by the object's own class
 * name or by a given class. It then asks each non-virtual FieldExtracted to pull its value by
 * reflection and hands that value to add, which formats dates and times as text. A field whose
 * extraction or formatting fails is logged at trace level and left out, and an object with no
 * metadata raises a RuntimeException.
 */
package ru.tordenor.clearing.backendapi.meta;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class GetResponseFactory {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final MetaServer meta;

    @Autowired
    public GetResponseFactory(@SuppressWarnings("SpringJavaAutowiringInspection") MetaServer meta) {
        this.meta = meta;
    }

    /**
     * Each element is looked up by its own runtime class, so one unmapped element aborts the whole
     * collection with a RuntimeException.
     */
    public Collection<Map<String, Object>> responseFromObjectCollection(Collection<?> o) {
        return o.stream()
                .map(this::responseFromObject)
                .collect(Collectors.toList());
    }

    public Map<String, Object> responseFromDictionary(String dictionaryName, Object o) {
        ObjectExtracted objectExtracted = meta.getEnumsExtractedByTagName().get(dictionaryName);
        if (objectExtracted == null) {
            throw new RuntimeException("cannot find dictionary in meta for " + dictionaryName);
        }
        return responseFromObjectExtracted(o, objectExtracted);
    }

    public Map<String, Object> responseFromObject(Object o) {
        ObjectExtracted objExtr = meta.getObjectsExtractedByClazz().get(o.getClass().getCanonicalName());
        if (objExtr == null) {
            throw new RuntimeException("cannot find object in meta for " + o.getClass().getCanonicalName());
        }
        return responseFromObjectExtracted(o, objExtr);
    }


    /**
     * Uses clazz's metadata for every element, so objects whose runtime class name differs from a
     * mapped name can still be converted.
     */
    public <T> Collection<Map<String, Object>> responseFromObjectCollection(Collection<?> o, Class<T> clazz) {
        return o.stream()
                .map(o1 -> responseFromObject(o1, clazz))
                .collect(Collectors.toList());
    }

    public <T> Map<String, Object> responseFromObject(Object o, Class<T> clazz) {
        ObjectExtracted objExtr = meta.getObjectsExtractedByClazz().get(clazz.getCanonicalName());
        if (objExtr == null) {
            throw new RuntimeException("cannot find object in meta for " + o.getClass().getCanonicalName());
        }
        return responseFromObjectExtracted(o, objExtr);
    }

    private Map<String, Object> responseFromObjectExtracted(Object o, ObjectExtracted objExtr) {
        Map<String, Object> r = new LinkedHashMap<>();

        FieldExtracted currentField = null;
        try {
            for (FieldExtracted field : objExtr.getFields()) {

                if (field.getField().isVirtual() != null && field.getField().isVirtual()) {
                    continue;
                }

                try {
                    currentField = field;
                    add(r, field, field.extractValue(o));
                } catch (Throwable t) {
                    log.trace(ExceptionUtils.getStackTrace(new RuntimeException(String.format("Can't extract value for field='%s' of %s(%s): %s -> %s\n%s",
                            field.getField().getCode(),
                            o.getClass().getSimpleName(),
                            objExtr.getClassName(),
                            t.getClass().getSimpleName(), t.getLocalizedMessage(), currentField.toString()))));
                }
            }

            return r;
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            // Callers get null, not a partial map, when an exception escapes the per-field
            // handling.
            return null;
        }
    }

    private void add(Map<String, Object> response, FieldExtracted fieldExtracted, Object value) {
        MetaDataTypes webtype = fieldExtracted.getField().getWebtype();
        String name = fieldExtracted.getField().getCode();

        if (webtype != null && !MetaDataTypes.Time.equals(webtype)) {
            throw new IllegalStateException("not implemented transforming " + webtype);
        }

        Object data;
        // Without a Time webtype, or with a null value, the value is formatted by its own type;
        // for example, an Instant of 2017-10-08T21:00:00Z becomes 2017-10-09T00:00:00+03:00
        // through the Moscow-zoned formatter.
        if (value == null || !MetaDataTypes.Time.equals(webtype)) {
            if (value instanceof Date) {
                // 2017-10-09T00:00:00+03:00
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+03:00");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
                // SimpleDateFormat is not thread-safe, so it is built per call. The +03:00 in its
                // pattern is literal text and is correct only because the zone is set to
                // GMT+03:00.
                data = sdf.format(value);
            } else if (value instanceof Instant) {
                data = dateTimeFormatter.format((Instant)value);
            } else if (value instanceof LocalTime) {
                data = timeFormatter.format((LocalTime)value);
            } else {
                // Other values, null included, go into the map unchanged, so a null value still
                // leaves its key present.
                data = value;
            }
        } else if (!(value instanceof Instant)) {
            throw new IllegalStateException("not implemented transforming ");
        } else {
            // With webtype Time only an Instant is accepted, and only its time of day is kept, as
            // HH:mm:ss.
            LocalDateTime dtTm = TimeUtil.toDateTime((Instant)value);
            data = timeFormatter.format(dtTm.toLocalTime());
        }

        response.put(name, data);
    }

    public Optional<Class<? extends TordenorObjectBase>> classByDestination(String destination) {
        Map<String, ObjectExtracted> extracted = meta.getObjectsExtractedByDestination();

        ObjectExtracted objectExtracted = extracted.get(destination);

        if (objectExtracted == null) {
            return Optional.empty();
        }

        try {
            @SuppressWarnings("unchecked")
            Class<? extends TordenorObjectBase> clazz = (Class<? extends TordenorObjectBase>)objectExtracted.getClazz();
            // The unchecked cast is not verified at run time; ofNullable covers a class that
            // resolves to null.
            return Optional.ofNullable(clazz);
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            return Optional.empty();
        }
    }

    private static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Formatting an Instant needs a zone for its date and time fields, hence withZone; the +03:00
     * suffix is literal text and is not derived from the zone.
     */
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss+03:00")
            .withLocale(Locale.US)
            .withZone(ZoneId.of("Europe/Moscow"));

}
