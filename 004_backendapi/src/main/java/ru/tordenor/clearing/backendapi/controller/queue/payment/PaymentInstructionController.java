/*
 * Exposes two HTTP endpoints under /payment-instructions. The GET reads payment instruction
 * entries through the injected state loader and returns them wrapped in a CommonGetAllResponse.
 * The JSON POST hands a clearing-outbound command to the inherited processRequest. The read path
 * uses only stateLoader, and the command path uses only the operator passed to the parent
 * constructor.
 */
package ru.tordenor.clearing.backendapi.controller.queue.payment;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ru.zennonia.classes.statics.data.payment.PaymentInstruction;
import ru.tordenor.clearing.backendapi.controller.queue.AbstractQueueController;
import ru.tordenor.clearing.backendapi.controller.request.cud.payment.PIClearingOutbondActionNew;
import ru.tordenor.clearing.backendapi.controller.response.BasicTordenorResponse;
import ru.tordenor.clearing.backendapi.controller.response.cud.CudResponse;
import ru.tordenor.clearing.backendapi.controller.response.entity.CommonGetAllResponse;
import ru.tordenor.clearing.backendapi.service.IOperator;
import ru.tordenor.clearing.backendapi.service.IStateLoader;

@Controller
@RequestMapping("/payment-instructions")
public class PaymentInstructionController extends AbstractQueueController {
    /**
     * Set once in the constructor and only read afterwards; getAll uses it, the command endpoint
     * does not.
     */
    private final IStateLoader stateLoader;

    @Autowired
    public PaymentInstructionController(
            IOperator operator
            , IStateLoader stateLoader) {
        super(operator);
        this.stateLoader = stateLoader;
    }

    @ApiOperation(value = "get all paymentInstructions.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CommonGetAllResponse.class)
    })
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public CommonGetAllResponse getAll() {

        // Fetches by the literal name "Map_PaymentInstruction" together with the
        // PaymentInstruction class; the result is a collection of String-keyed maps, so clients
        // get loose maps rather than typed entities.
        Collection<Map<String, Object>> all = stateLoader.getAllMetaTransform("Map_PaymentInstruction", PaymentInstruction.class);

        CommonGetAllResponse response = new CommonGetAllResponse();
        response.fromEntity(all);

        return response;
    }

    @ApiOperation(value = "Досрочное изъятие части денежных средств по договору")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = CudResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = BasicTordenorResponse.class)
    })
    @RequestMapping(value = "/clearing-outbound",
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public CudResponse clearingOutboundAction(@ApiParam(value = "Параметры команды в JSON формате.", required = true)
                                              @RequestBody PIClearingOutbondActionNew piClearingOutbondAction) throws ExecutionException, InterruptedException {


        // Sends the fixed command name "clearing-outbound-action" with the deserialized body to
        // the inherited processRequest and returns its result as is; ExecutionException or
        // InterruptedException is not caught here and reaches Spring's exception handling.
        return processRequest("clearing-outbound-action", piClearingOutbondAction);
    }
}
