/*
 * Finds the single analytic-type account of the Sender.One company whose currency equals the
 * registry's security symbol. It stores that account in the context under Stored.AnltAccount for
 * later steps. If no account is found, it returns the error given to the constructor.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Optional;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

public class AnltAccLoad implements IValidationRule<ImdgValidationContext<Object>>
{
    private final IErrorEnumId errorEnum;

    public AnltAccLoad(IErrorEnumId errorEnum)
    {
        this.errorEnum = errorEnum;
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<Object> context)
    {
        // An earlier step must already have stored a Registry under Stored.PresentById, because
        // its security symbol becomes the currency filter.
        var rgs = context.<Registry>getStoredObject(Stored.PresentById);
        var accImdg = context.obtainMap("Map_Account", TordenorObjectBase.class);
        var pb = accImdg.predicateBuilder();
        var prdct = pb.and(pb.equals("companyId", Sender.One.getId()), pb.equals("accountType", AccountType.Anlt.getKey()),
                pb.equals("currency", rgs.getSecuritySymbol()));
        var anltAcc = accImdg.getSingleObjectByPredicate(prdct);

        // When no account matches, the rule returns the configured error and stores nothing.
        if (anltAcc == null)
        {
            return of(errorEnum);
        }
        context.storeObject(Stored.AnltAccount, anltAcc);
        return empty();
    }

}
