/*
 * Checks that a company id read from the validated object is either absent when optional, or names
 * an existing entry in the company map of the grid. The id is read through the supplied getter
 * function, so any request type can use the rule, and errArg goes with each error to name the
 * field. A null id gives a required-field error only when required is true. A non-null id is
 * looked up by id, and if no entry exists the result is a wrong-value error.
 */
package ru.tordenor.clearing.securities.validation.rule;

import static ru.tordenor.platform.utils.validation.IValidationRule.empty;
import static ru.tordenor.platform.utils.validation.IValidationRule.of;

import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило проверяет, что id компании указан (если обязателен) и присутствует в справочнике компаний.
 */
@Deprecated
public class HaveValidCompanyId<R> implements IValidationRule<ImdgValidationContext<R>> {

    /**
     * Reads the id from the validated object; a null result counts as the id not being given.
     */
    Function<R, Long> idGetter;
    String errArg;
    /**
     * Set to true by the two-argument constructor.
     */
    boolean required;

    public HaveValidCompanyId(Function<R, Long> idGetter, String errArg, boolean required) {
        this.idGetter = idGetter;
        this.errArg = errArg;
        this.required = required;
    }

    public HaveValidCompanyId(Function<R, Long> idGetter, String errArg) {
        this.idGetter = idGetter;
        this.errArg = errArg;
        this.required = true;
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        Long id = idGetter.apply(validatedObject);
        // The null case is settled before any grid access, so a missing optional id never touches
        // the map.
        if (id == null) {
            if (required){
                return of(SecuritiesError.RequiredFieldIsEmpty, errArg);
            } else {
                return empty();
            }
        }
        // Entries are read as the base type because only their existence matters, not their
        // fields.
        Imdg<TordenorObjectBase> imdgDictionary = context.obtainMap("Map_Company", TordenorObjectBase.class);
        TordenorObjectBase dictionary = imdgDictionary.getSingleObjectByID(id);
        // Example: id 42 with no entry under that id gives WrongFieldValue with errArg as its
        // argument.
        if (dictionary == null) {
            return of(SecuritiesError.WrongFieldValue, errArg);
        } else {
            return empty();
        }
    }
}
