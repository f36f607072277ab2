/*
 * Serves read-only lookups into named dictionaries kept in the in-memory data grid. Every endpoint
 * turns the URL's dictionary name into a grid map name and fetches that grid, caching it once it
 * is found non-empty. It then reads all entries, one entry by id, or one entry by code.
 * GetResponseFactory turns each entry into a field map, using the dictionary name from the URL.
 * Validation failures and missing entries are thrown as exceptions, which this controller's own
 * handlers convert into 400 and 404 bodies carrying an error code and a resolved message.
 */
package ru.tordenor.clearing.backendapi.controller.system;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.dictionary.DictionaryBackendGetAll;
import ru.tordenor.clearing.backendapi.controller.response.entity.dictionary.DictionaryBackendGetSingleValueV2;
import ru.tordenor.clearing.backendapi.errors.ActionValidationException;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.backendapi.errors.NotFound404Exception;
import ru.tordenor.clearing.backendapi.meta.GetResponseFactory;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Controller
@RequestMapping(path = "/dictionaries")
public class DictionaryController {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Cache of grids keyed by the derived map name, filled lazily by
     * extractDictionaryImdgFromUrlParameter. It is a ConcurrentHashMap so that parallel requests
     * can fill it through computeIfAbsent without extra locking.
     */
    private final Map<String, Imdg<?>> allDictionaryMaps;

    private final ImdgProvider imdgProvider;
    private final GetResponseFactory responseFactory;

    /**
     * Field-injected, unlike the constructor dependencies. Only the two exception handlers use it,
     * to turn an EnumMessage into message text.
     */
    @Autowired
    private IMessageResolver errorResolver;

    @Autowired
    public DictionaryController(ImdgProvider imdgProvider, GetResponseFactory responseFactory) {
        this.imdgProvider = imdgProvider;
        this.responseFactory = responseFactory;
        this.allDictionaryMaps = new ConcurrentHashMap<>();
    }

    @ApiOperation(value = "get all dictionary value.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = DictionaryBackendGetAll.class)
    })
    @RequestMapping(method = RequestMethod.GET, value = "/{dictionary-name}")
    @ResponseBody
    public DictionaryBackendGetAll getAll(@ApiParam(value = "Название словаря", required = true, example = "moneyFlowSide")
                                          @PathVariable(value = "dictionary-name") String dictionaryName) {

        // Throws ActionValidationException for an empty name or for a dictionary with no entries,
        // so an unknown name gives a 400 rather than an empty list.
        Imdg<AbstractDictionary> dictionary = extractDictionaryImdgFromUrlParameter(dictionaryName, AbstractDictionary.class);
        Collection<AbstractDictionary> allValues = dictionary.getAllValues();
        DictionaryBackendGetAll response = new DictionaryBackendGetAll();
        for (AbstractDictionary val : allValues) {
            Map<String, Object> fromMeta = responseFactory.responseFromDictionary(dictionaryName, val);
            response.addMap(fromMeta);
        }
        return response;
    }

    @ApiOperation(value = "get dictionary value by id.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = DictionaryBackendGetSingleValueV2.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET, value = "/{dictionary-name}/{id}")
    @ResponseBody
    public DictionaryBackendGetSingleValueV2 getById(@ApiParam(value = "Название словаря", required = true, example = "moneyFlowSide")
                                                     @PathVariable(value = "dictionary-name") String dictionaryName,
                                                     @ApiParam(value = "Идентификатор объекта", required = true, example = "1234")
                                                     @PathVariable(value = "id") Long id) {

        Imdg<AbstractDictionary> dictionary = extractDictionaryImdgFromUrlParameter(dictionaryName, AbstractDictionary.class);
        // A null result means no entry has that id. It becomes a 404, and the exception is built
        // with text naming the dictionary and id, for example moneyFlowSide id='1234'.
        AbstractDictionary value = dictionary.getSingleObjectByID(id);
        if (value == null) {
            throw new NotFound404Exception(dictionaryName + " id='" + id + "'");
        }
        DictionaryBackendGetSingleValueV2 response = new DictionaryBackendGetSingleValueV2();
        response.setPayload(responseFactory.responseFromDictionary(dictionaryName, value));
        return response;
    }

    @ApiOperation(value = "get dictionary value by code.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = DictionaryBackendGetSingleValueV2.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET, value = "/{dictionary-name}/code/{code}")
    @ResponseBody
    public DictionaryBackendGetSingleValueV2 getByCode(@ApiParam(value = "Название словаря", required = true, example = "moneyFlowSide")
                                                       @PathVariable(value = "dictionary-name") String dictionaryName,
                                                       @ApiParam(value = "Код словаря", required = true, example = "1234")
                                                       @PathVariable(value = "code") String code) {

        Imdg<AbstractDictionary> dictionary = extractDictionaryImdgFromUrlParameter(dictionaryName, AbstractDictionary.class);
        // Looks up by the field named code. A null result becomes a 404 whose exception text names
        // the dictionary and code.
        AbstractDictionary value = dictionary.getFirstObjectByFieldValues(Map.of("code", code));
        if (value == null) {
            throw new NotFound404Exception(dictionaryName + " code='" + code + "'");
        }
        DictionaryBackendGetSingleValueV2 response = new DictionaryBackendGetSingleValueV2();
        response.setPayload(responseFactory.responseFromDictionary(dictionaryName, value));
        return response;
    }

    private <T extends TordenorObjectBase> Imdg<T> extractDictionaryImdgFromUrlParameter(String dictionaryNameFromUrl, Class<T> clazz) {
        // A null or empty name is rejected up front, because substring(0, 1) below would fail on
        // an empty string.
        if (dictionaryNameFromUrl == null || dictionaryNameFromUrl.length() < 1) {
            throw new ActionValidationException(BackEndError.ValidationError, "dictionary-name");
        }
        // For example, moneyFlowSide becomes Map_MoneyFlowSideDictionary. Only the first character
        // is upper-cased and the rest is kept as given, so x becomes Map_XDictionary.
        final String actualDictionaryName =
                "Map_" + dictionaryNameFromUrl.substring(0, 1).toUpperCase() + dictionaryNameFromUrl.substring(1) + "Dictionary";

        // The cache is keyed by name only, so the grid cached on first use is returned whatever
        // clazz later callers pass; hence the unchecked cast.
        @SuppressWarnings("unchecked")
        final Imdg<T> dictionary = (Imdg<T>) allDictionaryMaps.computeIfAbsent(actualDictionaryName, mapName -> {
            final Imdg<T> potentialImdg = imdgProvider.getImdg(actualDictionaryName, clazz);
            // A grid with no entries is treated as a nonexistent dictionary. Returning null from
            // the mapping function leaves no cache entry, so an unknown or still-empty dictionary
            // is looked up and logged again on every request. A dictionary that later gains
            // entries is found at that point.
            if (potentialImdg.size() == 0) {
                log.warn("coudln't find dictionary {}", actualDictionaryName);
                return null;
            }
            return potentialImdg;
        });

        // Null here means the grid was empty on this call. It becomes a DictionaryNotFound
        // validation error, which the handler below answers with 400.
        if (dictionary == null) {
            throw new ActionValidationException(BackEndError.DictionaryNotFound, dictionaryNameFromUrl);
        }
        return dictionary;
    }

    /**
     * Handles validation errors thrown from this controller's endpoints. Only the first
     * EnumMessage is reported; if the exception carries none, orElseThrow raises
     * NoSuchElementException instead of producing a body. The code is the id of the message's
     * subject, and the text comes from errorResolver.
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    @ExceptionHandler(ActionValidationException.class)
    public BasicTordenorResponse conflict(ActionValidationException ex) {
        BasicTordenorResponse response = new BasicTordenorResponse();
        EnumMessage message = ex.getErrors().stream().findFirst().orElseThrow();
        response.setCode(message.getSubject().getId());
        response.setMessage(errorResolver.resolve(message));
        return response;
    }

    /**
     * Builds the same body shape as the 400 handler, from the single error the not-found exception
     * holds, and sends it with HTTP 404.
     */
    @ResponseStatus(HttpStatus.NOT_FOUND)
    @ResponseBody
    @ExceptionHandler(NotFound404Exception.class)
    public BasicTordenorResponse conflict(NotFound404Exception ex) {
        BasicTordenorResponse response = new BasicTordenorResponse();
        EnumMessage message = ex.getError();
        response.setCode(message.getSubject().getId());
        response.setMessage(errorResolver.resolve(message));
        return response;
    }
}
