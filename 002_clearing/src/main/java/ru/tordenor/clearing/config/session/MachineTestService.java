/*
 * Gets one state machine over TaskType states and SessionEvent events from the injected factory
 * while Spring constructs the bean, and keeps it in a final field. The afterPropertiesSet callback
 * has an empty body, so the bean adds no start-up work after construction.
 */
package ru.tordenor.clearing.config.session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.statemachine.StateMachine;
import org.springframework.statemachine.config.StateMachineFactory;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.session.stage.TaskType;

@Component
public class MachineTestService implements InitializingBean {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private final StateMachine<TaskType, SessionEvent> stateMachine;

	@Autowired
	public MachineTestService(StateMachineFactory<TaskType, SessionEvent> stateMachineFactory) {
		this.stateMachine = stateMachineFactory.getStateMachine();

	}

	@Override
	public void afterPropertiesSet() throws Exception {
	}

}
