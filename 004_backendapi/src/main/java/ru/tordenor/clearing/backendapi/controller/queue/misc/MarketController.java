package ru.tordenor.clearing.backendapi.controller.queue.misc;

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

import ru.zennonia.classes.statics.data.misc.Market;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping(value = "/markets")
public class MarketController extends AbstractQueueController {

    private final IStateLoader stateLoader;

    @Autowired
    public MarketController(
            IOperator operator,
            IStateLoader stateLoader
    ) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(
            value = "get all markets."
    )
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(
            method = RequestMethod.GET
    )
    @ResponseBody
    public CommonGetAllResponse getAll() {
        Collection<Map<String, Object>> entity = stateLoader.getAllMetaTransform("Map_Market", Market.class);
        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(entity);
        return response;
    }

}
