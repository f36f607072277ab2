/*
 * Generic rule that checks a string code taken from any request against a dictionary map in the
 * validation context. A blank code is an error or a pass depending on the required flag. A
 * non-blank code must match the "code" field of some entry in the named map, or it is reported as
 * WrongFieldValue.
 */
package ru.tordenor.clearing.securities.validation.rule;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

@Deprecated
public class HaveValidCodeByDictionary<R> implements IValidationRule<ImdgValidationContext<R>> {

    /**
     * mapName must be registered in the context passed to validate, and errArg is the field name
     * put into every error message.
     */
    String mapName;
    String errArg;
    Function<R, String> codeGetter;
    boolean required;

    public HaveValidCodeByDictionary(String mapName, Function<R, String> codeGetter, String errArg, boolean required) {
        this.mapName = mapName;
        this.codeGetter = codeGetter;
        this.errArg = errArg;
        this.required = required;
    }

    /**
     * Shorthand constructor that makes the code mandatory.
     */
    public HaveValidCodeByDictionary(String mapName, Function<R, String> codeGetter, String errArg) {
        this.mapName = mapName;
        this.codeGetter = codeGetter;
        this.errArg = errArg;
        this.required = true;
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        String code = codeGetter.apply(validatedObject);
        // Null, empty and whitespace-only codes all count as missing.
        if (!StringUtils.hasText(code)) {
            if (required) {
                return of(SecuritiesError.RequiredFieldIsEmpty, errArg);
            } else {
                return empty();
            }
        }
        // Done only for non-blank codes, so an optional field left empty never touches the map.
        Imdg<TordenorObjectBase> imdgDictionary = context.obtainMap(mapName, TordenorObjectBase.class);
        // Matches on the "code" field alone; the first matching entry is enough for the code to
        // pass.
        TordenorObjectBase dictionary = imdgDictionary.getFirstObjectByFieldValues(Map.of("code", code));
        if (dictionary == null) {
            return of(SecuritiesError.WrongFieldValue, errArg);
        }

        return empty();
    }
}
