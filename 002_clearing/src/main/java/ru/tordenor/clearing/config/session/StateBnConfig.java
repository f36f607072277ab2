/*
 * Configures the enum-based Spring state machine factory named
 * PrimaryBnSessionStateMachineFactory, which drives a clearing session through its stages. The
 * constructor gets the IMDG maps, narrows the deal-preparation stage to matching fond executions,
 * and wraps each stage bean in a StateActionAdapter with an optional payload getter and result
 * name. Starting a machine enters StartRevise, whose action registers a new active session and
 * stores its id and object in the extended state for the payload getters. Revise and SdfReceived
 * events move the machine up to DealsPrepare, after which transitions without events chain on
 * their own to AgainRevise, where each further Revise repeats the balance revise. A listener logs
 * every state entered.
 */
package ru.tordenor.clearing.config.session;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.statemachine.config.EnableStateMachineFactory;
import org.springframework.statemachine.config.EnumStateMachineConfigurerAdapter;
import org.springframework.statemachine.config.builders.StateMachineConfigurationConfigurer;
import org.springframework.statemachine.config.builders.StateMachineStateConfigurer;
import org.springframework.statemachine.config.builders.StateMachineTransitionConfigurer;
import org.springframework.statemachine.listener.StateMachineListenerAdapter;
import org.springframework.statemachine.state.State;

import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.clearing.session.stage.TaskType;
import ru.tordenor.clearing.session.stage.impl.BalanceRevise;
import ru.tordenor.clearing.session.stage.impl.DealsPrepare;
import ru.tordenor.clearing.session.stage.impl.EndStageNotification;
import ru.tordenor.clearing.session.stage.impl.FinishingSession;
import ru.tordenor.clearing.session.stage.impl.FormingPaymentInstruction;
import ru.tordenor.clearing.session.stage.impl.FormingRegistersOnOS;
import ru.tordenor.clearing.session.stage.impl.InclusionObligations;
import ru.tordenor.clearing.session.stage.impl.InspectionObligations;
import ru.tordenor.clearing.session.stage.impl.ObligationAdmission;
import ru.tordenor.clearing.session.stage.impl.RequirementsAndObligationCreation;
import ru.tordenor.clearing.session.stage.impl.UnlockResources;
import ru.tordenor.clearing.session.stage.task.DealsPreparePayload;
import ru.tordenor.clearing.session.stage.task.FormingPaymentInstructionPayload;
import ru.tordenor.clearing.session.stage.task.InclusionToPoolPayload;
import ru.tordenor.clearing.session.stage.task.InspectionPoolPayload;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionStatus;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration("sessionStateMachineFactory")
@EnableStateMachineFactory(name = "PrimaryBnSessionStateMachineFactory")
public class StateBnConfig extends EnumStateMachineConfigurerAdapter<TaskType, SessionEvent> {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Used only by the initial state action, to look for an active session and to insert the new
	 * one.
	 */
	private final Imdg<Session> sessionImdg;

	private final StateActionAdapter balanceReviseAction;
	private final StateActionAdapter dealPrepareAction;
	private final StateActionAdapter requirementsAndObligationCreationAction;
	private final StateActionAdapter obligationAdmissionAction;
	private final StateActionAdapter inclusionToPoolAction;
	private final StateActionAdapter inspectionObligationsAction;
	private final StateActionAdapter formingRegistersOnOSAction;
	private final StateActionAdapter formingPaymentInstructionAction;


	public StateBnConfig(
			ImdgProvider imdgProvider,
			BalanceRevise balanceRevise,
			DealsPrepare dealsPrepare,
			RequirementsAndObligationCreation requirementsAndObligationCreation,
			ObligationAdmission obligationsAdmission,
			InclusionObligations inclusionObligations,
			InspectionObligations inspectionObligations,
			FormingRegistersOnOS formingRegistersOnOS,
			FormingPaymentInstruction formingPaymentInstruction,
			UnlockResources unlockResources,
			FinishingSession finishingSession,
			EndStageNotification endStageNotification,
			@Qualifier("marketCodesForBn") Supplier<List<String>> marketCodes) {

		Imdg<ExecutionFond> executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
		sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
		// Limits the deal-preparation stage to ExecutionFond executions; the two conditions below
		// narrow them further.
		dealsPrepare.searchForExecutions(ExecutionType.ExecutionFond);

		// only executions with settlement codes B00..B99 on the configured markets
		var execFondPb = executionFondImdg.predicateBuilder();
		dealsPrepare.addExecutionFondCondition(execFondPb.regex("settlementCode", "^B\\d{2}$"));
		// The supplier is called once, here, and its list is copied into an array, so the market
		// set is fixed when this bean is built.
		dealsPrepare.addExecutionFondCondition(execFondPb.in("market", marketCodes.get().toArray(new String[0])));

		// Matches the IPOB type that the initial state action gives every new session.
		inclusionObligations.setSessionType(SessionType.IPOB);

		imdgProvider.waitAvailable();

		//stages create
		balanceReviseAction = new StateActionAdapter(balanceRevise);

		dealPrepareAction = new StateActionAdapter(dealsPrepare);
		// Reads the sessionId the initial state action put into the extended state.
		dealPrepareAction.setPayloadForStageGetter(extendedState -> {
			var payload = new DealsPreparePayload();
			payload.setSessionId(extendedState.get(StageDataEnum.sessionId.name(), Long.class));
			return payload;
		});
		// The list stored here under ExecutionList is the payload the next stage's getter reads.
		dealPrepareAction.setSaveName(StageDataEnum.ExecutionList);

		requirementsAndObligationCreationAction = new StateActionAdapter(requirementsAndObligationCreation);
		requirementsAndObligationCreationAction.setPayloadForStageGetter(extendedState -> {
			// Raw List lookup of the deal-preparation result; when that stage returned null,
			// nothing was stored under this key.
			return extendedState.get(StageDataEnum.ExecutionList.name(), List.class);
		});

		obligationAdmissionAction = new StateActionAdapter(obligationsAdmission);
		obligationAdmissionAction.setPayloadForStageGetter(extendedState -> {
			// The payload is the bare session id, not a payload object.
			return extendedState.get(StageDataEnum.sessionId.name(), Long.class);
		});

		inclusionToPoolAction = new StateActionAdapter(inclusionObligations);
		inclusionToPoolAction.setPayloadForStageGetter(extendedState -> {
			var payload = new InclusionToPoolPayload();
			// The Session object comes from the initial state action, so its session type is the
			// IPOB key set there.
			var session = extendedState.get(StageDataEnum.session.name(), Session.class);
			var sessionId = extendedState.get(StageDataEnum.sessionId.name(), Long.class);
			payload.setSessionType(session.getSessionType());
			payload.setSessionId(sessionId);
			return payload;
		});

		inspectionObligationsAction = new StateActionAdapter(inspectionObligations);
		inspectionObligationsAction.setPayloadForStageGetter(extendedState -> {
			var payload = new InspectionPoolPayload();
			var session = extendedState.get(StageDataEnum.session.name(), Session.class);
			payload.setProcessedCompanyId(session.getCompanyId());
			return payload;
		});

		// No payload getter, so this stage's task payload is null.
		formingRegistersOnOSAction = new StateActionAdapter(formingRegistersOnOS);


		formingPaymentInstructionAction = new StateActionAdapter(formingPaymentInstruction);
		formingPaymentInstructionAction.setPayloadForStageGetter(extendedState -> {
			var payload = new FormingPaymentInstructionPayload();
			payload.setSessionId(extendedState.get(StageDataEnum.sessionId.name(), Long.class));
			return payload;
		});
		// Payment instructions go into the extended state under the PaymentInstructions key.
		formingPaymentInstructionAction.setSaveName(StageDataEnum.PaymentInstructions);
	}


	@Override
	public void configure(StateMachineStateConfigurer<TaskType, SessionEvent> states) throws Exception {
		// The initial action runs when a machine from this factory starts, before any event is
		// accepted.
		states
				.withStates()
				.initial(TaskType.StartRevise, context -> {
					//start new session
					var existActiveSession = (Session) sessionImdg.getFirstObjectByFieldValues(Map.of("workflowStatus", SessionStatus.ACTV.getKey()));
					if (existActiveSession != null) {
						throw new RuntimeException("ActiveSessionIsPresent " + existActiveSession);
					}

					var newSession = new Session();
					newSession.setSection(Section.FOND.getKey());
					newSession.setSessionType(SessionType.IPOB.getKey());
					newSession.setSessionStatus(TaskType.StartRevise.getKey());
					newSession.setWorkflowStatus(SessionStatus.ACTV.getKey());
					newSession.setClearingDate(LocalDate.now());
					sessionImdg.insert(newSession);
					log.info("started new session.id={}", newSession.getId());
					// Stored under the keys "sessionId" and "session"; every payload getter built
					// in the constructor reads one of these or a stage result.
					context.getExtendedState().getVariables().put(StageDataEnum.sessionId.name(), newSession.getId());
					context.getExtendedState().getVariables().put(StageDataEnum.session.name(), newSession);
				})
				.states(new HashSet<>(Arrays.asList(
						TaskType.StartRevise,
						TaskType.ContinueRevise,
						TaskType.StartRevisePart1,
						TaskType.DealsPrepare,
						TaskType.RequirementsAndObligationsCreate,
						TaskType.ObligationsAdmission,
						TaskType.InclusionToPool,
						TaskType.InspectionObligations,
						TaskType.FormingRegistersOnOS,
						TaskType.FormingPaymentInstruction,
						TaskType.AgainRevise
				)));
	}

	@Override
	public void configure(StateMachineTransitionConfigurer<TaskType, SessionEvent> transitions) throws Exception {
		// Each stage runs as the action of the transition that leaves the state of the same name;
		// for example, dealPrepareAction runs on DealsPrepare to RequirementsAndObligationsCreate.
		// Trace: Revise at StartRevise runs balance revise and waits in ContinueRevise;
		// SdfReceived moves to StartRevisePart1; a second Revise runs balance revise again and
		// enters DealsPrepare. From there the transitions without events fire one after another
		// until AgainRevise, whose self-transition reruns balance revise on every Revise.
		transitions

				//balance_revise
				.withExternal()
				.event(SessionEvent.Revise)
				.source(TaskType.StartRevise)
				.target(TaskType.ContinueRevise)
				.action(balanceReviseAction)

				.and()
				//await SDF01, SDF57
				.withExternal()
				.event(SessionEvent.SdfReceived)
				.source(TaskType.ContinueRevise)
				.target(TaskType.StartRevisePart1)
				.action(context -> {
					// Only logs; the machine then waits in StartRevisePart1 until the next Revise
					// event.
					log.info("SDF57 and SDF01 received, continue session");
				})

				.and()
				.withExternal()
				.event(SessionEvent.Revise)
				.source(TaskType.StartRevisePart1)
				.target(TaskType.DealsPrepare)
				.action(balanceReviseAction)

				.and()
				.withExternal()
				.source(TaskType.DealsPrepare)
				.target(TaskType.RequirementsAndObligationsCreate)
				.action(dealPrepareAction)

				.and()
				.withExternal()
				.source(TaskType.RequirementsAndObligationsCreate)
				.target(TaskType.ObligationsAdmission)
				.action(requirementsAndObligationCreationAction)
				.and()
				.withExternal()
				.source(TaskType.ObligationsAdmission)
				.target(TaskType.InclusionToPool)
				.action(obligationAdmissionAction)
				.and()
				.withExternal()
				.source(TaskType.InclusionToPool)
				.target(TaskType.InspectionObligations)
				.action(inclusionToPoolAction)

				.and()
				.withExternal()
				.source(TaskType.InspectionObligations)
				.target(TaskType.FormingRegistersOnOS)
				.action(inspectionObligationsAction)
				.and()
				.withExternal()
				.source(TaskType.FormingRegistersOnOS)
				.target(TaskType.FormingPaymentInstruction)
				.action(formingRegistersOnOSAction)

				.and()
				.withExternal()
				.source(TaskType.FormingPaymentInstruction)
				.target(TaskType.AgainRevise)
				.action(formingPaymentInstructionAction)

				.and()
				.withExternal()
				.event(SessionEvent.Revise)
				.source(TaskType.AgainRevise)
				.target(TaskType.AgainRevise)
				.action(balanceReviseAction);
	}

	@Override
	public void configure(StateMachineConfigurationConfigurer<TaskType, SessionEvent> config) throws Exception {
		// Logs each entered state, applied to every machine the factory builds.
		StateMachineListenerAdapter<TaskType, SessionEvent> loggingChangeStateListener = new StateMachineListenerAdapter<TaskType, SessionEvent>() {
			@Override
			public void stateEntered(State<TaskType, SessionEvent> state) {
				// Guards against a null state, which is then logged as null.
				TaskType enteredState = state != null ? state.getId() : null;
				log.info(String.format("State entered: %s", enteredState));
			}
		};

		config.withConfiguration()
				.listener(loggingChangeStateListener);
	}
}
