/*
 * Returns the string bean qualified metaJson verbatim as the body of GET /meta, labelled
 * application/json. The string is injected once at construction and is never parsed or changed
 * here, so clients receive exactly the text that bean holds.
 */
package ru.tordenor.clearing.backendapi.controller.system;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller to expose Meta.json to the outside world.
 *
 */
@Controller
@RequestMapping(path = "/meta")
public class MetaController {

    private final String metaRawJson;

    @Autowired
    public MetaController(@Qualifier("metaJson") String meta) {
        this.metaRawJson = meta;
    }

    @ApiOperation(value = "get meta.json")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public String getAll() {
        // There is no copying or validation: the injected text is sent with a JSON content type
        // whatever it contains.
        return metaRawJson;
    }
}
