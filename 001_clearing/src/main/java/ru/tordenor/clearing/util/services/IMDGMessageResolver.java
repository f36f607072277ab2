/*
 * Turns an error enum message into readable text. It looks up the subject id in the error-code
 * dictionary kept in a data-grid map and formats the dictionary name with the message arguments.
 * If the entry is missing, or formatting fails, it falls back to a plain "(id) args [...]" string.
 */
package ru.tordenor.clearing.util.services;

import java.util.Arrays;
import java.util.MissingFormatArgumentException;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.platform.dictionary.ErrorCodeDictionary;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

public class IMDGMessageResolver implements IMessageResolver {

    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected final Imdg<ErrorCodeDictionary> errorCodeDictionaryIMDG;

    public IMDGMessageResolver(ImdgProvider imdgProvider) {

        // The grid map is fetched once, here, and shared by every resolve call.
        this.errorCodeDictionaryIMDG = imdgProvider.getImdg("Map_ErrorCodeDictionary", ErrorCodeDictionary.class);
    }

    /**
     * Преобразование в строку
     *
     * @param errMsg Преобразуемое перечисление
     * @return Переданное перечисление в виде текстовой строки
     */
    @Override
    public String resolve(EnumMessage errMsg) {
        if(errMsg == null) {
            return "null";
        }
        // A supplier, so the fallback text is built only on the paths that need it.
        Supplier<String> simplFormatter = () -> String.format("(%d) args %s", errMsg.getSubject().getId(), Arrays.toString(errMsg.getArgs()));

        try {
            Long errId = errMsg.getSubject().getId();
            ErrorCodeDictionary errorDictionary = errorCodeDictionaryIMDG.getSingleObjectByID(errId);
            if (errorDictionary == null) {
                log.warn("ERROR_CODE_DICTIONARY not found for id={}", errMsg.getSubject().getId());
                return simplFormatter.get();
            }
            // The id is prefixed to the dictionary text: id 42 with name "Bad %s for %s" gives the
            // template "42 Bad %s for %s".
            String textTemplate = errId + " " + errorDictionary.getName();
            try {
                return String.format(textTemplate, errMsg.getArgs());
            } catch (MissingFormatArgumentException errFormatting) {
                // Counts '%' signs to estimate how many arguments are expected; "%%" counts as
                // two. For "42 Bad %s for %s" with one argument "x", the count is 2.
                int argExpected = 0;
                int i = 0;
                for(int li = -1; (i = textTemplate.indexOf("%", i)) >= 0 && i!= li; li = i, i++) {
                    argExpected++;
                }
                log.warn("Error dictionary {} text \"{}\" contains {} argument position, but message contains only: {}",
                        errId, textTemplate, argExpected, errMsg.getArgs().length);
                // Pads to the expected length, keeping the given arguments in order and filling
                // missing slots with a space. The example then formats to "42 Bad x for  ".
                final Object[] arg = Arrays.copyOf(errMsg.getArgs(), Math.max(errMsg.getArgs().length, argExpected));
                for(i = errMsg.getArgs().length; i < arg.length; i++) {
                    arg[i] = " ";
                }
                return String.format(textTemplate, arg);
            }
        } catch (Exception errFormatting) {
            // Any failure ends in the plain fallback, including a failure of the padded retry.
            log.warn("Error in message resolver for error {} id {}. Format error: {}", errMsg.getSubject(),
                    errMsg.getSubject().getId(), errFormatting);
            return simplFormatter.get();
        }
    }
}
