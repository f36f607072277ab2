/*
 * Builds validators for incoming report requests, plus the beans they depend on. Each validator
 * bean is a Function: the caller applies it to a request, and on each call it wraps that request
 * in a new ImdgValidationContext and returns a ValidatorImpl made of field rules. Rule failures
 * are reported with ReportError codes. The name-to-store map built here is injected into every
 * validator bean as a shared dependency, so it must be created first.
 */
package ru.tordenor.clearing.reports.config.validation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.ReportRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.reports.ReportRequestWithSessionId;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.reports.errors.ReportError;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.clearing.validation.common.rules.EnumPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class ValidationConfig {

    /**
     * The map is keyed by IMDG map name. Each value is the store that the provider returns for
     * that same name and entity class.
     */
    @Bean("imdgForValidation")
    public Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation(ImdgProvider imdgProvider) {

        Map<String, Imdg<? extends TordenorObjectBase>> imdg = new HashMap<>();
        // The helper lambda uses one string both as the map key and as the provider lookup name,
        // so the two can never differ.
        BiConsumer<String, Class<? extends TordenorObjectBase>> addImdg = (s, aClass) -> imdg.put(s, imdgProvider.getImdg(s, aClass));

        // One store is registered here, so the map holds a single entry for Company objects.
        addImdg.accept("Map_Company", Company.class);
        return imdg;
    }

    @Bean("validationHelper")
    public ValidationHelper validationHelper(IMessageResolver messageResolver) {
        return new ValidationHelper(messageResolver);
    }

    /**
     * Validator for plain report requests. The reportId field is checked against the eight listed
     * builder types, and the rule is given WrongFieldValue and RequiredFieldEmpty as its error
     * codes.
     */
    @Bean("reportRequestValidator")
    public Function<ReportRequest, IValidator> reportRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (reportRequest) -> {
            // A new context is created on every call, so two validations never share a context
            // object and the function can be reused for any number of requests.
            var context = new ImdgValidationContext<ReportRequest>();
            context.setValidatedObject(reportRequest);

            return new ValidatorImpl(context,
                    EnumPresentRule.instance(
                            "reportId",
                            ReportRequest::getReportId,
                            new IEnumKey[]{
                                    ReportBuilderType.KS_REP_CASH_REGISTERS,
                                    ReportBuilderType.KS_REP_CASH_REGISTER_SUMS,
                                    ReportBuilderType.KS_REP_DEPO_REGISTERS,
                                    ReportBuilderType.KS_REP_DEPO_REGISTER_QUANTITIES,
                                    ReportBuilderType.KS_REP_TRADES,
                                    ReportBuilderType.KS_REP_FIRM_DETAILS,
                                    ReportBuilderType.KS_SESSION_LIST,
                                    ReportBuilderType.KS_COMMISSION_TRADES},
                            ReportError.WrongFieldValue,
                            ReportError.RequiredFieldEmpty)
            );
        };
    }

    /**
     * Validator for requests that carry a session id. It allows a different set of four report
     * types and also checks the sessionId field.
     */
    @Bean("reportRequestWithSessionIdValidator")
    public Function<ReportRequestWithSessionId, IValidator> reportRequestWithSessionIdValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (reportRequestWithSessionId) -> {
            var context = new ImdgValidationContext<ReportRequestWithSessionId>();
            context.setValidatedObject(reportRequestWithSessionId);

            // The sessionId rule marks an empty field with RequiredFieldEmpty. Its extra check
            // returns null only for values above zero, so 17 yields null, while 0 or -5 yield
            // WrongFieldValue.
            return new ValidatorImpl(context,
                    EnumPresentRule.instance(
                            "reportId",
                            ReportRequest::getReportId,
                            new IEnumKey[]{
                                    ReportBuilderType.EXECUTED_DEAL_REPORT,
                                    ReportBuilderType.UNFULFILLED_DEAL_REPORT,
                                    ReportBuilderType.KS_REP_CASH_NETTO,
                                    ReportBuilderType.KS_REP_DEPO_NETTO},
                            ReportError.WrongFieldValue,
                            ReportError.RequiredFieldEmpty),
                    FieldRequiredRule.instance(
                            "sessionId",
                            ReportRequestWithSessionId::getSessionId,
                            ReportError.RequiredFieldEmpty,
                            (sessionId) -> sessionId > 0 ? null : ReportError.WrongFieldValue)
            );
        };
    }

    /**
     * Launcher-command validator that only requires sessionId and reports RequiredFieldEmpty for
     * it. It passes false where the session-id validator above passes a positive-value check.
     */
    @Bean("reportRequestGREPValidator")
    public Function<LauncherCommandRequest, IValidator> reportRequestGREPValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (reportRequest) -> {
            var context = new ImdgValidationContext<LauncherCommandRequest>();
            context.setValidatedObject(reportRequest);

            return new ValidatorImpl(context,
                    FieldRequiredRule.instance(
                            "sessionId",
                            LauncherCommandRequest::getSessionId,
                            ReportError.RequiredFieldEmpty,
                            false)
            );
        };
    }

    /**
     * Built exactly like the GREP validator. As a separate bean it can be injected by its own
     * name, and changing it does not affect the others.
     */
    @Bean("reportRequestGRETValidator")
    public Function<LauncherCommandRequest, IValidator> reportRequestGRETValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (reportRequest) -> {
            var context = new ImdgValidationContext<LauncherCommandRequest>();
            context.setValidatedObject(reportRequest);

            return new ValidatorImpl(context,
                    FieldRequiredRule.instance(
                            "sessionId",
                            LauncherCommandRequest::getSessionId,
                            ReportError.RequiredFieldEmpty,
                            false)
            );
        };
    }

    /**
     * Third copy of the rule that only requires sessionId, registered under the GREF name.
     * Changing any one of these three beans leaves the other two unchanged.
     */
    @Bean("reportRequestGREFValidator")
    public Function<LauncherCommandRequest, IValidator> reportRequestGREFValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return (reportRequest) -> {
            var context = new ImdgValidationContext<LauncherCommandRequest>();
            context.setValidatedObject(reportRequest);

            return new ValidatorImpl(context,
                    FieldRequiredRule.instance(
                            "sessionId",
                            LauncherCommandRequest::getSessionId,
                            ReportError.RequiredFieldEmpty,
                            false)
            );
        };
    }
}
