package ru.tordenor.clearing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SessionContinueEvent;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.service.EventsReceiver;
import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.enumeration.Task;
import ru.zennonia.classes.statics.data.misc.Session;

/**
 * The nine session flows, each started by its launcher command and run to its end.
 */
class SessionFlowsTest extends ClearingTestBase {

    @Autowired
    EventsReceiver receiver;

    Session active() {
        return map("Map_Session", Session.class).getFirstObjectByFieldValues(Map.of("workflowStatus", "ACTV"));
    }

    void start(String sessionType, String section) {
        LauncherCommandRequest req = new LauncherCommandRequest();
        req.setSessionType(sessionType);
        req.setSection(section);
        ok(receiver, Task.startOfClearing.topic(), req);
    }

    @Test
    void eachFlowRunsFromItsLauncherCommandToItsEnd() {
        List<Long> ids = new ArrayList<>();
        String[][] flows = {{"IPOB", "FOND"}, {"IPOT", "FOND"}, {"IPO0", "FOND"}, {"TRDT", "FOND"}, {"CURR", "MKR"},
                {"MEDM", "MKR"}, {"FINL", "MKR"}, {"XDEP", "MKR"}, {"UNIT", "MULT"}};
        for (String[] flow : flows) {
            start(flow[0], flow[1]);
            Session session = active();
            assertNotNull(session, flow[0]);
            assertEquals(flow[0], session.getSessionType());

            LauncherCommandRequest again = new LauncherCommandRequest();
            again.setSessionType(flow[0]);
            again.setSection(flow[1]);
            refused(receiver, Task.startOfClearing.topic(), again);

            send(receiver, "sdf57-process", new SessionContinueEvent(new SdfTable[]{SdfTable.SDF_01, SdfTable.SDF_57}));
            Session closed = map("Map_Session", Session.class).getSingleObjectByID(session.getId());
            assertEquals("CLOS", closed.getSessionStatus(), flow[0]);
            assertEquals("BLKD", closed.getWorkflowStatus(), flow[0]);
            ids.add(session.getId());
        }
        // FinishingSession, the last stage but one of every flow, asks for the session's report
        List<String> reports = sentTo("create-report-for-session-id");
        for (Long id : ids) {
            assertTrue(reports.stream().anyMatch(r -> r.contains("\"sessionId\":" + id)), "report of session " + id);
        }
    }
}
