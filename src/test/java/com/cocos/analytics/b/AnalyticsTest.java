/*
 * Starts AppActivity under Robolectric, points the agent at an in-process HTTP collector on
 * loopback, and calls checkAndUploadLog directly instead of waiting for the 30 s tick. The
 * collector records each request body and answers with the status the test sets. The upload tests
 * poll until the store and the collector agree. The counting tests use stored(), which holds the
 * buffer lock and the store's class lock so that the worker's own threads cannot write in between.
 */
package com.cocos.analytics.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.a.Event;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The agent as AppActivity starts it, pointed at a collector on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * A concurrent list, because the handler adds to it on the server's thread while the test
     * reads it; it is static, so tests that read it clear it first.
     */
    private static final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Volatile, because the test writes it and the server's thread reads it.
     */
    private static volatile int status;
    private static HttpServer collector;
    private ActivityController<AppActivity> controller;
    private AnalyticsWorker worker;

    @BeforeClass
    public static void startCollector() throws IOException {
        // Port 0 takes a free port; backlog 0 leaves the queue length to the system default.
        collector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        collector.createContext("/collect", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        collector.start();
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop(0);
    }

    @Before
    public void start() throws Exception {
        status = HttpURLConnection.HTTP_OK;
        // setup runs onCreate through onResume, so init creates the worker and heartbeats are
        // enabled.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // A second init keeps the same worker but replaces the URL that UploadTask reads.
        pointAgentAt(collector.getAddress().getPort());
        // The worker field is private in CAAgent, so it is read by reflection.
        Field field = CAAgent.class.getDeclaredField("worker");
        field.setAccessible(true);
        worker = (AnalyticsWorker) field.get(CAAgent.sharedInstance());
        // The first call opens the store, which the other helpers and assertions need.
        AnalyticsWorker.checkAndUploadLog(worker);
    }

    private void pointAgentAt(int port) {
        CAAgent.init(controller.get(), "http://127.0.0.1:" + port + "/collect");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails after 10 s, about 500 tries.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Checks for waiting records, as the worker does every 30 s, until the condition holds. */
    private void uploadUntil(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            // Each poll submits an upload only when none is in flight, so repeated polls do not
            // pile up tasks.
            AnalyticsWorker.checkAndUploadLog(worker);
            return condition.getAsBoolean();
        });
    }

    private void awaitUploadTried() throws InterruptedException {
        AnalyticsWorker.checkAndUploadLog(worker);
        // Waits for whichever upload is current: the one this call submitted, or the one still
        // running.
        await(() -> worker.upload.isDone());
    }

    /** How many records the action stores, with the worker's own threads held off the buffer and the store. */
    private static long stored(Runnable action) throws Exception {
        Field buffer = AnalyticsWorker.class.getDeclaredField("bufferLock");
        buffer.setAccessible(true);
        // Takes the locks in the same order as flush: bufferLock, then the class monitor that
        // RecordDatabase's static synchronized methods use. Monitors are reentrant, so the
        // action's own flush and store calls still proceed.
        synchronized (buffer.get(null)) {
            synchronized (RecordDatabase.class) {
                long before = RecordDatabase.count();
                action.run();
                return RecordDatabase.count() - before;
            }
        }
    }

    @Test
    public void aQueuedHeartbeatIsStoredThenUploadedAsJson() throws Exception {
        received.clear();
        // Queues a heartbeat; this works because setup's onResume enabled heartbeats.
        AnalyticsWorker.sendHeartbeat(worker);

        uploadUntil(() -> RecordDatabase.count() == 0 && received.toString().contains("heartbeat"));
        String sent = received.toString();
        // The first body must be a JSON array of objects, with name before time as Event puts
        // them.
        assertTrue(sent, received.get(0).startsWith("[{") && sent.contains("{\"name\":\"heartbeat\",\"time\":"));
        assertTrue(sent, sent.contains("\"package\":\"com.vyapari.business.game\"}"));
    }

    @Test
    public void recordsWaitUntilTheCollectorAnswers2xx() throws Exception {
        // The collector answers 500 at first, so the upload must not delete.
        status = HttpURLConnection.HTTP_INTERNAL_ERROR;
        received.clear();
        AnalyticsWorker.sendHeartbeat(worker);
        uploadUntil(() -> !received.isEmpty());
        awaitUploadTried();
        // The POST reached the collector, but the 500 answer left the records in place.
        assertTrue(RecordDatabase.count() > 0);

        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // The port was bound and then closed, so nothing listens on it; the connect fails with an
        // IOException and the records stay.
        pointAgentAt(closed.getLocalPort());
        awaitUploadTried();
        assertTrue(RecordDatabase.count() > 0);

        status = HttpURLConnection.HTTP_OK;
        pointAgentAt(collector.getAddress().getPort());
        // Back to a collector that answers 200, so the store empties.
        uploadUntil(() -> RecordDatabase.count() == 0);
    }

    @Test
    public void heartbeatsAreQueuedOnlyWhileTheActivityIsResumed() throws Exception {
        controller.pause();
        // After onPause, sendHeartbeat queues nothing, so the flush adds no record.
        assertEquals(0, stored(() -> {
            AnalyticsWorker.sendHeartbeat(worker);
            worker.flush();
        }));

        controller.resume();
        // After onResume, one heartbeat is queued and the flush stores exactly one record.
        assertEquals(1, stored(() -> {
            AnalyticsWorker.sendHeartbeat(worker);
            worker.flush();
        }));
    }

    @Test
    public void destroyWritesWhatIsStillBuffered() throws Exception {
        // Pausing first means no heartbeat adds a record. The check that addEvent queues cannot
        // run while stored holds the locks, so the single record counted is the one destroy's
        // flush writes.
        controller.pause();
        assertEquals(1, stored(() -> {
            worker.addEvent(new Event("level_up"));
            controller.stop().destroy();
        }));
    }
}
