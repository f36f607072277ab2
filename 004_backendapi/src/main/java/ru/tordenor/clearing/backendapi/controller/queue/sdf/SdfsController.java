/*
 * Serves read-only list endpoints for a family of SDf data types under /s-dfs, one GET handler per
 * type. Each handler takes the same three steps. It asks the state loader for all records stored
 * under a fixed key, passing the matching SDf class. It then copies the returned collection of
 * maps into a CommonGetAllResponse and returns that as the response body. Handlers take no
 * parameters, so there is no filtering or paging here. The operator is handed only to the
 * superclass, and no handler in this class calls processRequest.
 */
package ru.tordenor.clearing.backendapi.controller.queue.sdf;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.sdf.SDf03;
import ru.zennonia.classes.statics.data.sdf.SDf04;
import ru.zennonia.classes.statics.data.sdf.SDf05;
import ru.zennonia.classes.statics.data.sdf.SDf06;
import ru.zennonia.classes.statics.data.sdf.SDf07;
import ru.zennonia.classes.statics.data.sdf.SDf08;
import ru.zennonia.classes.statics.data.sdf.SDf09;
import ru.zennonia.classes.statics.data.sdf.SDf10;
import ru.zennonia.classes.statics.data.sdf.SDf11;
import ru.zennonia.classes.statics.data.sdf.SDf12;
import ru.zennonia.classes.statics.data.sdf.SDf13;
import ru.zennonia.classes.statics.data.sdf.SDf14;
import ru.zennonia.classes.statics.data.sdf.SDf20;
import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.zennonia.classes.statics.data.sdf.SDf51;
import ru.zennonia.classes.statics.data.sdf.SDf52;
import ru.zennonia.classes.statics.data.sdf.SDf53;
import ru.zennonia.classes.statics.data.sdf.SDf54;
import ru.zennonia.classes.statics.data.sdf.SDf55;
import ru.zennonia.classes.statics.data.sdf.SDf56;
import ru.zennonia.classes.statics.data.sdf.SDf57;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/s-dfs")
public class SdfsController extends AbstractQueueController {
    /**
     * This is the only collaborator the handlers use; it is final and set once, in the
     * constructor.
     */
    private final IStateLoader stateLoader;

    /**
     * The parameter order differs from PlannerTemplateController. That has no effect, because
     * Spring matches constructor arguments by type.
     */
    @Autowired
    public SdfsController(IOperator operator, IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    /**
     * Spring joins the class path and this value, so the endpoint is GET /s-dfs/s-df01. The value
     * has no leading slash; Spring inserts one between the two parts.
     */
    @ApiOperation(value = "get all S_DF01")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df01"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf01() {
        // Each handler pairs one key with one class, here Map_SDf01 with SDf01. The loader returns
        // one map per record. To add a type, copy a handler and change the path, key and class
        // together.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf01",
                SDf01.class);

        // fromEntity takes the raw collection from the loader. The same response type is used by
        // every handler here and by PlannerTemplateController.getAll.
        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF02")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df02"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf02() {
        // Path, key and class all carry 02. The URL is tied to stored data only through this
        // literal key, so editing one without the others points the request at different data.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf02",
                SDf02.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF03")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df03"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf03() {
        // s-df03 reads Map_SDf03 as SDf03; the loader is called on every request, since this
        // controller caches nothing.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf03",
                SDf03.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF04")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df04"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf04() {
        // The key and the class are passed as a pair and neither is derived from the other, so
        // both must name the same SDf number (04 here).
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf04",
                SDf04.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    /**
     * Handlers differ only in path, summary, key and class; the GET method, the 200 response type
     * and the three steps stay the same.
     */
    @ApiOperation(value = "get all S_DF05")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df05"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf05() {
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf05",
                SDf05.class);

        // A new response object per call matters because a Spring controller is a single shared
        // bean by default, and concurrent requests must not share one result.
        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF06")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df06"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf06() {
        // s-df06 maps to Map_SDf06 and SDf06; this handler passes on whatever the loader returns
        // for that key, without filtering or sorting it.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf06",
                SDf06.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF07")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df07"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf07() {
        // No request parameters or path variables reach this handler, so GET /s-dfs/s-df07 always
        // asks the loader for the whole Map_SDf07 set.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf07",
                SDf07.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF08")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df08"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf08() {
        // A failure inside getAllMetaTransform is not caught here; it leaves the method before any
        // response is built.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf08",
                SDf08.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF09")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df09"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf09() {
        // s-df09 uses key Map_SDf09 and class SDf09, following the zero-padded two-digit numbering
        // used for 01 to 09.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf09",
                SDf09.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    /**
     * From 10 on, the two digits need no padding: s-df10, Map_SDf10 and SDf10.
     */
    @ApiOperation(value = "get all S_DF10")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df10"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf10() {
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf10",
                SDf10.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF11")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df11"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf11() {
        // For s-df11 the pair is Map_SDf11 with SDf11, and the loader is called again on each
        // request.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf11",
                SDf11.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF12")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df12"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf12() {
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf12",
                SDf12.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF13")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df13"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf13() {
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf13",
                SDf13.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF14")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df14"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf14() {
        // s-df14 closes the first run of consecutive numbers; the next handler jumps to 20.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf14",
                SDf14.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    /**
     * The numbers jump from 14 to 20 and from 21 to 51. Paths follow the class numbers, so there
     * is no endpoint such as s-df15 or s-df22 here.
     */
    @ApiOperation(value = "get all S_DF20")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df20"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf20() {
        // Map_SDf20 with SDf20, and Map_SDf21 with SDf21 below, are the last keys spelled with a
        // capital S after Map_.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf20",
                SDf20.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF21")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df21"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf21() {
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_SDf21",
                SDf21.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF51")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df51"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf51() {
        // From 51 on, keys are written Map_sDf with a lowercase s, while paths and class names
        // keep the form used above. The key is passed exactly as written, so keep its spelling
        // when editing.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_sDf51",
                SDf51.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF52")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df52"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf52() {
        // s-df52 pairs Map_sDf52 with SDf52, in the same lowercase-key form as 51.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_sDf52",
                SDf52.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF53")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df53"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf53() {
        // For 53 the key is Map_sDf53; only the case of the key differs from the handlers for 01
        // to 21, not the steps.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_sDf53",
                SDf53.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF54")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df54"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf54() {
        // s-df54 reads Map_sDf54 as SDf54 and, like every handler here, passes the loader's rows
        // on without change.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_sDf54",
                SDf54.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF55")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df55"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf55() {
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_sDf55",
                SDf55.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }
    @ApiOperation(value = "get all S_DF56")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df56"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf56() {
        // s-df56 uses Map_sDf56 and SDf56; as in every handler, the digits must agree across path,
        // key and class.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_sDf56",
                SDf56.class);

        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }

    @ApiOperation(value = "get all S_DF57")
    @ApiResponses(@ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class))
    @RequestMapping(value = "s-df57"
            , method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAllSdf57() {
        // s-df57 is the last handler, with key Map_sDf57 and class SDf57, and it takes the same
        // three steps.
        Collection<Map<String, Object>> res = stateLoader.getAllMetaTransform(
                "Map_sDf57",
                SDf57.class);


        // This handler wraps its result the same way as the others, so every /s-dfs endpoint
        // returns the CommonGetAllResponse shape documented in @ApiResponses.
        CommonGetAllResponse out = new CommonGetAllResponse();
        out.fromEntity(res);
        return out;
    }
}
