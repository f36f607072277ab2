/*
 * Rejects a request whose security symbol is blank or already used by an object in a given grid
 * map. The map name, the class of its objects and the duplicate error code are set at
 * construction, so one class can serve several instrument maps. Validation first checks that a
 * symbol is present. It then queries the map for an object whose securitySymbol matches the
 * request's symbol by ilike. If one is found, the rule reports the caller's error with that symbol
 * as the argument.
 */
package ru.tordenor.clearing.securities.validation.rule;

import static ru.tordenor.platform.utils.validation.IValidationRule.empty;
import static ru.tordenor.platform.utils.validation.IValidationRule.of;

import java.util.Optional;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.classes.base.interfaces.WithSecuritySymbol;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило проверяет, что в системе отсутствует запись с поданным securitySymbol.
 *
 */
public class NotPresentBySecuritySymbol<T extends TordenorObjectBase & WithSecuritySymbol> implements IValidationRule<ImdgValidationContext<WithSecuritySymbol>> {

    private final String mapName;
    private final IErrorEnumId errorEnum;
    /**
     * Used with mapName to get a typed view of the map, so the query result comes back as T.
     */
    private final Class<T> clazz;

    /**
     * Конструктор.
     *
     * @param mapName   имя мапы.
     * @param errorEnum код ошибки, который будет сгенерирован, если обнаружен дубликат.
     * @param clazz    класс объектов, хранимых в мапе.
     */
    public NotPresentBySecuritySymbol(String mapName, IErrorEnumId errorEnum, Class<T> clazz) {
        this.mapName = mapName;
        this.errorEnum = errorEnum;
        this.clazz = clazz;
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<WithSecuritySymbol> context) {

        WithSecuritySymbol action  = context.getValidatedObject();

        // The map is obtained before the symbol check, so it is fetched even for requests that
        // then fail on a blank symbol.
        Imdg<T> imdg = context.obtainMap(mapName, clazz);

        // hasText rejects null, empty and whitespace-only symbols, so the query below always gets
        // a symbol with text in it.
        if (!StringUtils.hasText(action.getSecuritySymbol())) {
            return of(SecuritiesError.RequiredFieldIsEmpty, "securitySymbol");
        }

        ImdgPredicateBuilder pb = imdg.predicateBuilder();
        // ilike is a like match that ignores case, so an existing "ABC" blocks a new "abc".
        T object = imdg.getSingleObjectByPredicate(pb.ilike("securitySymbol", action.getSecuritySymbol()));

        // Any stored match counts as a duplicate whatever its status, since no status is checked
        // here.
        if (object != null) {
            return of(errorEnum, action.getSecuritySymbol());
        }

        return empty();
    }
}
