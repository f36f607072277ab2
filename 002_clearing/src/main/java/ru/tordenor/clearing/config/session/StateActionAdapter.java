/*
 * Adapts a session stage to a Spring state machine action. Each time it runs, it builds a Task for
 * the machine's current state, with a payload taken from the extended state by an optional getter.
 * It submits the task to the stage and, when the stage returns a non-null result, stores that
 * result in the extended state under saveName. The two setters configure an adapter before the
 * machine runs, and stages pass data to later stages only through the extended state.
 */
package ru.tordenor.clearing.config.session;

import java.util.function.Function;

import org.springframework.statemachine.ExtendedState;
import org.springframework.statemachine.StateContext;
import org.springframework.statemachine.action.Action;

import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.TaskType;

public class StateActionAdapter implements Action<TaskType, SessionEvent> {

	private final ISessionStage session;

	private Function<ExtendedState, Object> payloadForStageGetter;

	private StageDataEnum saveName;


	protected StateActionAdapter(ISessionStage session) {
		this.session = session;
	}

	public void setPayloadForStageGetter(Function<ExtendedState, Object> payloadForStageGetter) {
		this.payloadForStageGetter = payloadForStageGetter;
	}

	public void setSaveName(StageDataEnum saveName) {
		this.saveName = saveName;
	}

	@Override
	public void execute(StateContext<TaskType, SessionEvent> context) {
		var currState = context.getStateMachine().getState().getId();

		Task<?> task;
		// Without a getter the task carries a null payload.
		if (payloadForStageGetter != null) {
			task = new Task<>(currState, payloadForStageGetter.apply(context.getExtendedState()));
		} else {
			task = new Task<>(currState, null);
		}
		StageResult<?> submit = session.submit(task);

		// store the stage result in the extended state under the configured name
		Object stageResult = submit.getStageResult();
		// saveName must be set on any adapter whose stage returns a non-null result, because
		// saveName.name() is called here; a null result leaves the extended state unchanged.
		if (stageResult != null) {
			context.getExtendedState().getVariables().put(saveName.name(), stageResult);
		}
	}


}
