/*
 * Follows submitted tasks over PaintTaskSocket and records what each TaskListener callback
 * reports. setUp reuses AICreationJobsTest's setup and builds a plain Activity. Tasks are
 * submitted with textToImage, and follow starts the socket on a new thread. Each callback appends
 * a short label to events, the tests wait with AICreationJobsTest.waitFor, and then the labels are
 * compared in order. In the queue test a second, raw WebSocketClient joins the task channel, and
 * each message it sends naming the first task moves that task a step further. The unknown-task and
 * one-second-timeout tests expect a failed event carrying the server's or the socket's message.
 * After each test the shared socket's timeout is set back to 600.
 */
package com.obvetro.meitubao.utils.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.activity.AICreationJobsTest;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** A submitted task followed over the task websocket (PaintTaskSocket over TaskSocketClient), queued behind another. */
@RunWith(RobolectricTestRunner.class)
public class TaskProgressJobsTest {
    /**
     * Synchronized because callbacks add to it from socket threads while the test thread reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Runs AICreationJobsTest's setUp on a new instance, so this class starts from the same
        // state as that one.
        new AICreationJobsTest().setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aSubmittedTaskReportsProgressThenItsResult() throws Exception {
        // The 2 in the twentieth argument matches the "2 images" that the success event reports.
        // ids[0] is the task that is followed.
        String[] ids = MeituApi.getInstance().textToImage(activity, "海边的灯塔", null, false, 1, false, 0, null, false, null, null,
                null, null, false, false, null, false, null, null, 2, null, 0, 0, null, null, false, null, null, false, "test");
        follow(ids[0]);
        AICreationJobsTest.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("success")));
        // The exact order is compared, so a repeated or missing event fails the test.
        assertEquals(List.of("connected", "started", "progress 50%", "packing", "success 2 images"), events);
        // A task followed over the socket leaves the offline cache flag false.
        assertFalse(AppConfig.isOfflineCacheEnabled);
    }

    @Test
    public void aTaskSubmittedWhileAnotherIsMadeWaitsForItsPlaceInTheQueue() throws Exception {
        String[] first = MeituApi.getInstance().textToImage(activity, "灯塔", null, false, 1, false, 0, null, false, null, null,
                null, null, false, false, null, false, null, null, 1, null, 0, 0, null, null, false, null, null, false, "test");
        String[] second = MeituApi.getInstance().textToImage(activity, "海鸥", null, false, 1, false, 0, null, false, null, null,
                null, null, false, false, null, false, null, null, 1, null, 0, 0, null, null, false, null, null, false, "test");
        // another device follows the first task over its own socket
        List<String> other = Collections.synchronizedList(new ArrayList<>());
        // A second client on the backend's TaskInfo path plays the other device; it only collects
        // the raw messages it receives.
        WebSocketClient device = new WebSocketClient(URI.create("ws://" + TestSupport.backend().textUrl() + "/TaskInfo/1/other/")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                other.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connectBlocking returns after the handshake, and true means the socket is open.
        assertTrue(device.connectBlocking());
        follow(second[0]);
        // Waits for "connected" so the second task's listener is on the socket before the first
        // task is advanced.
        AICreationJobsTest.waitFor(() -> events.contains("connected"));
        // The first message naming the first task is expected to put the followed task at position
        // 1 in the queue.
        device.send("{\"id\":\"" + first[0] + "\"}");
        AICreationJobsTest.waitFor(() -> events.contains("queued 1"));
        // the first is made to its end, then the second
        device.send("{\"id\":\"" + first[0] + "\"}");
        device.send("{\"id\":\"" + first[0] + "\"}");
        AICreationJobsTest.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("success")));
        device.close();
        // The other device must have seen the first task go from STARTED to SUCCESS.
        assertTrue(other.get(0).contains("STARTED") && other.get(other.size() - 1).contains("SUCCESS"));
        // distinct() drops repeated labels, so only the order of the states is compared.
        assertEquals(List.of("connected", "queued 1", "started", "progress 50%", "packing", "success 1 images"), events.stream().distinct().collect(Collectors.toList()));
    }

    @Test
    public void aTaskTheServerDoesNotKnowFails() {
        // The backend does not know this id, so the events are expected to be "connected" and then
        // a failure carrying the server's message.
        follow("no-such-task");
        AICreationJobsTest.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("failed")));
        assertEquals(List.of("connected", "failed 任务不存在"), events);
        assertFalse(AppConfig.isOfflineCacheEnabled);
    }

    @Test
    public void aTaskWithoutResultBeforeTheTimeoutFails() throws Exception {
        String[] ids = MeituApi.getInstance().textToImage(activity, "雪山", null, false, 1, false, 0, null, false, null, null,
                null, null, false, false, null, false, null, null, 1, null, 0, 0, null, null, false, null, null, false, "test");
        // A timeout of 1 second is shorter than the task takes, so the failure must carry the
        // timeout message.
        follow(ids[0], 1);
        AICreationJobsTest.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("failed")));
        assertEquals("failed 画作制作超时,请重新制作~", events.stream().filter(e -> e.startsWith("failed")).findFirst().get());
        assertFalse(AppConfig.isOfflineCacheEnabled);
    }

    @After
    public void restoreTimeout() {
        // PaintTaskSocket is one shared instance, so a timeout set in one test would otherwise
        // carry into the next.
        PaintTaskSocket.getInstance().timeoutSeconds = 600;
    }

    private void follow(String taskId) {
        // Passes 0 as the timeout argument.
        follow(taskId, 0);
    }

    /** Starts following the task as the tools do: on a pool thread, since connecting blocks. */
    private void follow(String taskId, int timeout) {
        // Each listener method appends a label such as "queued 1" or "success 2 images", which the
        // tests compare as text.
        new Thread(() -> PaintTaskSocket.getInstance().start(activity, taskId, new PaintTaskSocket.TaskListener() {
            @Override
            public void onStarted(String id) {
                events.add("started");
            }

            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onQueued(int position, String id) {
                events.add("queued " + position);
            }

            @Override
            public void onFailed(String message, String id) {
                events.add("failed " + message);
            }

            @Override
            public void onPacking() {
                events.add("packing");
            }

            @Override
            public void onSuccess(TextToImagInfo info, String id) {
                events.add("success " + info.getImage_list().size() + " images");
            }

            @Override
            public void onProgress(String message) {
                events.add("progress " + message);
            }
        }, timeout)).start();
    }
}
