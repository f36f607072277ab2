/*
 * Declares the contract for a typed executor: it turns a collection of items plus a statement
 * request into a Result, can publish that Result through a Kafka sender, and names an export
 * table.
 */
package ru.tordenor.clearing.service.executors;

import java.util.Collection;

import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.service.model.Result;

public abstract class AbstractExecutor<T> {

    public abstract Result execute(Collection<T> data, StatementRequest request);

    public abstract void sendCommand(KafkaSender kafkaSender, Result result);

    public abstract boolean isNeedToSendCommand();

    public abstract String exportTableName();

}
