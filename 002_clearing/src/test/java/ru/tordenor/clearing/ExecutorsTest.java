package ru.tordenor.clearing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.tordenor.clearing.platform.messaging.domain.cud.balance.StatementRequest;
import ru.tordenor.clearing.service.EventsReceiver;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.zennonia.classes.statics.data.sdf.SDf13;

/**
 * SDF executors reached through statement-process, as the importers hand their groups on.
 */
class ExecutorsTest extends ClearingTestBase {

    @Autowired
    EventsReceiver receiver;

    void sdf13Group(long groupId, String... results) {
        for (String result : results) {
            SDf13 sdf13 = new SDf13();
            sdf13.setResult(result);
            sdf13.setGenerationId(groupId);
            map("Map_SDf13", SDf13.class).insert(sdf13);
        }
        StatementRequest req = new StatementRequest();
        req.setTable(SdfTable.SDF_13);
        req.setGroupId(groupId);
        send(receiver, "statement-process", req);
    }

    @Test
    void sdf13ExecutedGroupContinuesTheSessionAndARejectedOneNotifies() {
        int continues = sentTo("sdf57-process").size();
        int notifications = sentTo("notification-new").size();
        sdf13Group(8013L, "EXECUTED", "EXECUTED");
        assertEquals(continues + 1, sentTo("sdf57-process").size());
        assertEquals(notifications, sentTo("notification-new").size());

        sdf13Group(8014L, "EXECUTED", "REJECTED");
        assertEquals(continues + 1, sentTo("sdf57-process").size());
        assertEquals(notifications + 1, sentTo("notification-new").size());
    }
}
