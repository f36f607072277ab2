/*
 * Routes the account entries of a request into up to three Kafka messages, chosen by the operation
 * type of each entry: check, add or update. A request with any errors is ignored as a whole. Each
 * entry is converted through the adapter and null conversions are dropped. Each group that is not
 * empty is sent with the request id to its own queue, in the order check, new, update.
 */
package ru.tordenor.clearing.gatewayapi.service;

import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.request.TkrRequest;
import ru.tordenor.clearing.gatewayapi.enums.TypeOperations;
import ru.tordenor.clearing.gatewayapi.service.adapter.TkrAdapter;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccountsGatewayRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;

@Service
public class TkrService {

    private final KafkaSender kafkaSender;

    private final TkrAdapter tkrAdapter;

    public TkrService(KafkaSender kafkaSender, TkrAdapter tkrAdapter) {
        this.kafkaSender = kafkaSender;
        this.tkrAdapter = tkrAdapter;
    }

    public void processedTkrRequest(TkrRequest tkrRequest) {

        // A null errors list counts as no errors; one or more errors drop the request with no
        // message sent.
        if (tkrRequest.getErrors() != null && !tkrRequest.getErrors().isEmpty()) {
            return;
        }

        // The entry list is walked three times, once per operation type; an entry whose type
        // matches none of the three ends up in no message.
        List<TkrAccount> tkrAccountsForCheck = tkrRequest.getInfoAccount().stream()
                .filter(infoAccount -> TypeOperations.CHECK.equalsByKey(infoAccount.getTypeOperationClient()))
                .map(tkrAdapter::toTkrResponse)
                .filter(Objects::nonNull)
                .toList();

        List<TkrAccount> tkrAccountsForNew = tkrRequest.getInfoAccount().stream()
                .filter(infoAccount -> TypeOperations.ADD.equalsByKey(infoAccount.getTypeOperationClient()))
                .map(tkrAdapter::toTkrResponse)
                .filter(Objects::nonNull)
                .toList();

        List<TkrAccount> tkrAccountsForUpdate = tkrRequest.getInfoAccount().stream()
                .filter(infoAccount -> TypeOperations.UPDATE.equalsByKey(infoAccount.getTypeOperationClient()))
                .map(tkrAdapter::toTkrResponse)
                .filter(Objects::nonNull)
                .toList();


        // Empty groups send nothing; for example, entries of types CHECK, ADD and ADD give one
        // account to "trading-clearing-registry-check" and two to "client-code-new-from-gateway",
        // and no update message.
        if (!tkrAccountsForCheck.isEmpty()) {
            TkrAccountsGatewayRequest tkrAccountsRequest = new TkrAccountsGatewayRequest();
            // All messages from one request share its id, which ties the separate check, new and
            // update messages back to it.
            tkrAccountsRequest.setRequestId(tkrRequest.getId());
            tkrAccountsRequest.setAccounts(tkrAccountsForCheck);
            kafkaSender.sendRequestToQueue("trading-clearing-registry-check", tkrAccountsRequest);
        }

        if (!tkrAccountsForNew.isEmpty()) {
            TkrAccountsGatewayRequest tkrAccountsRequest = new TkrAccountsGatewayRequest();
            tkrAccountsRequest.setRequestId(tkrRequest.getId());
            tkrAccountsRequest.setAccounts(tkrAccountsForNew);
            kafkaSender.sendRequestToQueue("client-code-new-from-gateway", tkrAccountsRequest);
        }

        if (!tkrAccountsForUpdate.isEmpty()) {
            TkrAccountsGatewayRequest tkrAccountsRequest = new TkrAccountsGatewayRequest();
            tkrAccountsRequest.setRequestId(tkrRequest.getId());
            tkrAccountsRequest.setAccounts(tkrAccountsForUpdate);
            kafkaSender.sendRequestToQueue("client-code-update-from-gateway", tkrAccountsRequest);
        }
    }
}
