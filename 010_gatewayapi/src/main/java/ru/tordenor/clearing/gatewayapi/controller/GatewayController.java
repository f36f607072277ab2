/*
 * Exposes JSON POST endpoints that hand each request to a shared background executor and reply at
 * once with an acknowledgment. The listing and company endpoints call processors and echo the
 * request's id, type, datetime and section with code 0 and "success". The limits, operations and
 * TKR endpoints call services and reply with only the id and the server's current time. Failures
 * inside queued tasks are only logged, so the reply never reflects the processing outcome. A
 * GatewayException raised while a handler runs becomes a 400 reply carrying the error code and
 * resolved message.
 */
package ru.tordenor.clearing.gatewayapi.controller;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.CommonRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.company.CompaniesRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.limit.LimitRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.curr.mkr.CurrListingsRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.fond.FondListingsRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.listing.mkr.MMListingsRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.operations.OperationsRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.request.TkrRequest;
import ru.tordenor.clearing.gatewayapi.controller.inbound.response.CommonResponse;
import ru.tordenor.clearing.gatewayapi.exception.GatewayException;
import ru.tordenor.clearing.gatewayapi.service.NotificationService;
import ru.tordenor.clearing.gatewayapi.service.OperationService;
import ru.tordenor.clearing.gatewayapi.service.TkrService;
import ru.tordenor.clearing.gatewayapi.service.processor.CompanyProcessor;
import ru.tordenor.clearing.gatewayapi.service.processor.ListingCurrProcessor;
import ru.tordenor.clearing.gatewayapi.service.processor.ListingFondProcessor;
import ru.tordenor.clearing.gatewayapi.service.processor.ListingMMProcessor;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Controller
@RequestMapping("/")
public class GatewayController {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final IMessageResolver messageResolver;
    private final CompanyProcessor companiesProcessor;
    private final ListingFondProcessor listingFondProcessor;
    private final ListingMMProcessor listingMMProcessor;
    private final ListingCurrProcessor listingCurrProcessor;
    /**
     * One pool is shared by every endpoint, and each task runs independently of the HTTP reply, so
     * nothing it does can change the answer already sent.
     */
    private final ExecutorService executor;
    private final OperationService operationService;
    private final NotificationService notificationService;
    private final TkrService tkrService;
    private List<String> validTypes = Arrays.asList("DAY_START", "ON_DEMAND");

    public GatewayController(IMessageResolver messageResolver,
                             CompanyProcessor companiesProcessor,
                             ListingFondProcessor listingFondProcessor,
                             ListingMMProcessor listingMMProcessor,
                             ListingCurrProcessor listingCurrProcessor,
                             @Qualifier("gatewayExecutor") ExecutorService executor,
                             OperationService operationService, NotificationService notificationService,
                             TkrService tkrService) {
        this.messageResolver = messageResolver;
        this.companiesProcessor = companiesProcessor;
        this.listingFondProcessor = listingFondProcessor;
        this.listingMMProcessor = listingMMProcessor;
        this.listingCurrProcessor = listingCurrProcessor;
        this.executor = executor;
        this.operationService = operationService;
        this.notificationService = notificationService;
        this.tkrService = tkrService;
    }

    @ApiOperation(value = "Экспорт ценных бумаг в Клиринговую систему")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = CommonResponse.class)
    })
    @RequestMapping(path = "/listing_fond", method = RequestMethod.POST, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public CommonResponse listingsFond(@RequestBody FondListingsRequest request) {
        // The Future from submit is discarded, so this catch is the only place a processing
        // failure becomes visible; catching Throwable also logs Errors.
        executor.submit(() -> {
            try {
                listingFondProcessor.process(request);
            } catch (Throwable e) {
                log.error("At process /listing_fond has error: {}", ExceptionUtils.getStackTrace(e));
            }
        });
        // Success is reported once the task is queued, not when the processor finishes; if the
        // executor rejects the task, submit throws before this line and no success body is built.
        return createResponse(request, true);
    }

    @ApiOperation(value = "Экспорт спецификаций биржевых инструментов в Клиринговую систему")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = CommonResponse.class)
    })
    @RequestMapping(path = "/listing_mm", method = RequestMethod.POST, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public CommonResponse listingsMM(@RequestBody MMListingsRequest request) {
        // Same queue-and-acknowledge flow as /listing_fond, handled by the MM listing processor.
        executor.submit(() -> {
            try {
                listingMMProcessor.process(request);
            } catch (Throwable e) {
                log.error("At process /listing_mm has error: {}", ExceptionUtils.getStackTrace(e));
            }
        });
        return createResponse(request, true);
    }

    @ApiOperation(value = "Загрузка биржевого валютного инструмента в Клиринговую систему")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = CommonResponse.class)
    })
    @RequestMapping(path = "/listing_curr", method = RequestMethod.POST, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public CommonResponse listingsCurr(@RequestBody CurrListingsRequest request) {
        // Same queue-and-acknowledge flow, handled by the currency listing processor.
        executor.submit(() -> {
            try {
                listingCurrProcessor.process(request);
            } catch (Throwable e) {
                log.error("At process /listing_curr has error: {}", ExceptionUtils.getStackTrace(e));
            }
        });
        return createResponse(request, true);
    }

    @ApiOperation(value = "Экспорт участников в клиринговую систему")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = CommonResponse.class)
    })
    @RequestMapping(path = "/companies", method = RequestMethod.POST, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public CommonResponse companies(@RequestBody CompaniesRequest request) {
        // Same queue-and-acknowledge flow, handled by the company processor.
        executor.submit(() -> {
            try {
                companiesProcessor.process(request);
            } catch (Throwable e) {
                log.error("At process /companies has error: {}", ExceptionUtils.getStackTrace(e));
            }
        });
        return createResponse(request, true);
    }

    @ApiOperation(value = "Экспорт участников в клиринговую систему")
    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = CommonResponse.class)
    })
    @RequestMapping(path = "/limits", method = RequestMethod.POST, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public CommonResponse limits(@RequestBody LimitRequest request) {
        // The full request is logged before queuing, because the reply carries only the id and
        // gives no trace of the payload.
        log.debug("Received message: {}", request);
        executor.submit(() -> {
            try {
                notificationService.sendLimitNotification(request);
            } catch (Throwable e) {
                log.error("At process /limits has error: {}", ExceptionUtils.getStackTrace(e));
            }
        });
        // Unlike the listing endpoints, the acknowledgment comes from createCommonResponse: no
        // type, section, code or message is set.
        return createCommonResponse(request.getId());
    }

    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = CommonResponse.class)
    })
    @RequestMapping(path = "/operations", method = RequestMethod.POST, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public CommonResponse operations(@RequestBody OperationsRequest request) {
        log.debug("Received message: {}", request);
        executor.submit(() -> {
            try {
                // Both calls share one try, so if the asset check throws, the journal entry for
                // this request is not sent.
                operationService.checkAssetsAndSendMessage(request);
                notificationService.sendToJournal(request);
            } catch (Throwable e) {
                log.error("At process /operations has error: {}", ExceptionUtils.getStackTrace(e));
            }
        });
        // The reply datetime is the server's current time, not the datetime from the request.
        return createCommonResponse(request.getId());
    }

    @ApiResponses({
            @ApiResponse(code = 200, message = "OK", response = CommonResponse.class),
            @ApiResponse(code = 400, message = "Ошибка валидации", response = CommonResponse.class)
    })
    @RequestMapping(path = "/member_request_tkr", method = RequestMethod.POST, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public CommonResponse requestTkr(@RequestBody TkrRequest request) {
        log.debug("Received message: {}", request);
        executor.submit(() -> {
            try {
                // As with /operations, a failure in TKR processing skips the journal call that
                // follows it.
                tkrService.processedTkrRequest(request);
                notificationService.sendToJournal(request);
            } catch (Throwable e) {
                log.error("At process /member_request_tkr has error: {}", ExceptionUtils.getStackTrace(e));
            }
        });
        return createCommonResponse(request.getId());
    }

    /**
     * Handles GatewayException thrown from this controller's handler methods, answering with HTTP
     * 400 and a body built from the request stored inside the exception.
     */
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    @ExceptionHandler(value = GatewayException.class)
    public CommonResponse errorResponse(GatewayException exception) {
        // Passing false leaves code and message unset by createResponse, so the next two lines
        // fill them from the exception's error.
        CommonResponse errorResponse = createResponse(exception.getIncomeRequest(), false);
        errorResponse.setCode(exception.getError().getId());
        // The message text is resolved from the error plus its arguments, so the same error can
        // yield different wording depending on the arguments.
        errorResponse.setMessage(messageResolver.resolve(new EnumMessage(exception.getError(), exception.getErrorArgs())));
        return errorResponse;
    }

    /**
     * Copies the four header fields from the request into a new response; for example, a request
     * with a given id and section yields a reply with that same id and section.
     */
    private CommonResponse createResponse(CommonRequest request, boolean success) {
        CommonResponse commonResponse = new CommonResponse();
        commonResponse.setId(request.getId());
        commonResponse.setType(request.getType());
        commonResponse.setDatetime(request.getDatetime());
        commonResponse.setSection(request.getSection());

        // Only the success path sets code 0 and "success"; on failure the caller must set both, as
        // errorResponse does.
        if (success) {
            commonResponse.setCode(0L);
            commonResponse.setMessage("success");
        }

        return commonResponse;
    }

    /**
     * Builds a minimal acknowledgment holding just the given id and the current instant, with no
     * other field set here.
     */
    private CommonResponse createCommonResponse(UUID uuid) {
        CommonResponse commonResponse = new CommonResponse();
        commonResponse.setId(uuid);
        commonResponse.setDatetime(Instant.now());

        return commonResponse;
    }
}
