/*
 * Drives the app's push paths under Robolectric. A message or token goes straight into FCMService,
 * and NotificationService runs pass by pass against a ContentServer that reads a JSON file. The
 * Intent inside a posted notification is replayed into MainActivity to check that FragmentDetails
 * shows the item. Notifications are read back from the shadowed NotificationManager. The poll test
 * shares one ServiceController and a list of every poll thread across its passes, and its finally
 * block clears the data property and joins each thread so none outlives the test.
 */
package com.beltator.hindisongswithlyrics.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beltator.hindisongswithlyrics.AppTest;
import com.beltator.hindisongswithlyrics.activities.LaunchActivity;
import com.beltator.hindisongswithlyrics.activities.MainActivity;
import com.beltator.hindisongswithlyrics.fragments.FragmentDetails;
import com.beltator.hindisongswithlyrics.globals.Globals;
import com.beltator.hindisongswithlyrics.globals.ZCApplication;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes: FCM's part (a message, a token) is handed to FCMService as the FCM host would, without
 * its onCreate (that asks Google for a token); NotificationService polls the content server
 * stand-in; the notified item opens in MainActivity.
 */
public class PushTest extends AppTest {

    /**
     * Gives each test a fresh directory for the rewritten content.json, removed when the test
     * ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both the posting code and the assertions reach the same application NotificationManager, so
     * shadowOf on it lists what the code posted.
     */
    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * String.valueOf turns a missing extra into the text "null", so an absent title fails the
     * equality check instead of throwing.
     */
    static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    static FragmentDetails openWith(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Drains posted work so the fragment transaction has run before the tag lookup below.
        idle();
        FragmentDetails details = (FragmentDetails) main.fragMgr.findFragmentByTag(FragmentDetails.NAME);
        assertNotNull("the notified item open", details);
        return details;
    }

    @Test
    public void fcmMessageNotifiesAndOpensTheItem() {
        Bundle data = new Bundle();
        data.putString("title", "New song");
        data.putString("body", "Sing it tonight");
        data.putString(Globals.DB_COL_SRV_ID, "1001");
        // Calling onMessageReceived directly skips the service's onCreate; the Bundle becomes the
        // message's data map.
        Robolectric.buildService(FCMService.class).get().onMessageReceived(new RemoteMessage(data));

        List<Notification> posted = shadowOf(manager()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("New song", text(n, Notification.EXTRA_TITLE));
        assertEquals("Sing it tonight", text(n, Notification.EXTRA_TEXT));
        assertNotNull(manager().getNotificationChannel(n.getChannelId()));
        // getSavedIntent reads the Intent wrapped by the PendingIntent without firing it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra(Globals.DB_COL_SRV_ID));

        // LaunchActivity hands its extras on to MainActivity (MainActivityTest)
        FragmentDetails details = openWith(new Intent().putExtras(open.getExtras()));
        assertEquals("1001", details.idItem);
        text(details.getView(), "Amber Skies Tonight");
    }

    @Test
    public void newTokenReachesTheServer() {
        ContentServer server = ContentServer.start();
        Robolectric.buildService(FCMService.class).get().onNewToken("token-from-fcm");
        // The token is checked on the server through waitUntil, so the upload may finish after
        // onNewToken returns.
        waitUntil("the token on the server", () -> server.deviceTokens(Globals.PID).contains("token-from-fcm"));
    }

    /** True once the poll thread sleeps between passes, i.e. a pass is over. */
    static boolean betweenPasses(Thread t) {
        // Frames of Thread itself, such as sleep, are skipped; the first other frame decides. For
        // [Thread.sleep, …CheckNotifications.run] in TIMED_WAITING this gives true. A finished
        // thread has no frames and gives false.
        for (StackTraceElement e : t.getStackTrace()) {
            if (!e.getClassName().equals(Thread.class.getName()))
                return e.getClassName().endsWith("CheckNotifications") && t.getState() == Thread.State.TIMED_WAITING;
        }
        return false;
    }

    /** Starts the service as MainActivity does, lets one pass run; what it posted, and the id it recorded. */
    static List<Notification> poll(ServiceController<NotificationService> service, List<Thread> threads, String recorded) throws InterruptedException {
        // Clears earlier notifications so the returned list holds only this pass's posts.
        manager().cancelAll();
        Thread last = service.get().checkNotifThread;
        if (last != null) {
            // The next pass without the 30-minute wait: the poll thread there ends, so the start begins another.
            service.get().RUN_FLAG = false;
            last.interrupt();
            last.join(10000);
        }
        // startId is threads.size()+1, so the starts get ids 1, 2, 3 in order.
        service.startCommand(0, threads.size() + 1);
        Thread t = service.get().checkNotifThread;
        threads.add(t);
        // The thread keeps living after a pass, so the wait ends when it is back asleep rather
        // than when it dies.
        waitUntil("a pass of the poll", () -> betweenPasses(t));
        HashMap<String, String> push = new HashMap<>();
        push.put(Globals.DB_COL_TYPE, Globals.DB_RECORD_TYPE_MESSAGESTREAM_PUSH);
        // The single MESSAGESTREAM_PUSH row holds the server id of the last entry the poll
        // recorded; it is compared with the expected id.
        ArrayList<HashMap<String, String>> rows = ((ZCApplication) RuntimeEnvironment.getApplication()).conn.retrieveRecords(push);
        assertEquals(1, rows.size());
        assertEquals(recorded, rows.get(0).get(Globals.DB_COL_SRV_ID));
        return shadowOf(manager()).getAllNotifications();
    }

    @Test
    public void pollNotifiesEachNewerEntryOnce() throws Exception {
        // Read once as the base document; the second pass adds an item to a copy of it.
        String shipped = new String(Files.readAllBytes(Paths.get("stubs/contentserver/content.json")), StandardCharsets.UTF_8);
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        List<Thread> threads = new ArrayList<>();
        try {
            // nothing recorded yet: the newest entry is recorded and notified
            List<Notification> posted = poll(service, threads, "6003");
            assertEquals(1, posted.size());
            Notification n = posted.get(0);
            assertEquals("Monsoon songs are in Sing along", text(n, Notification.EXTRA_TITLE));
            assertEquals("New Updates", text(n, Notification.EXTRA_TEXT));
            assertNotNull(manager().getNotificationChannel(n.getChannelId()));
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
            HashMap<?, ?> message = (HashMap<?, ?>) open.getSerializableExtra("new-message");
            assertEquals("6003", message.get(Globals.DB_COL_SRV_ID));
            assertEquals("106", message.get(Globals.DB_COL_STREAM_SRV_ID));

            // started again (MainActivity opened again) while the poll thread lives: no second thread
            service.startCommand(0, threads.size() + 1);
            assertSame(threads.get(0), service.get().checkNotifThread);

            // a newer entry on the server
            JSONObject data = new JSONObject(shipped);
            // Item 6004 is appended to stream 106, where 6003 came from, and is expected to be the
            // one the next pass records.
            data.getJSONObject("streams").getJSONObject("106").getJSONArray("items").put(new JSONObject()
                    .put("idProductitems", "6004").put("title", "Festival").put("content", "Festival songs")
                    .put("timestampPublish", "2024-05-01 08:00:00").put("published", "1"));
            File file = tmp.newFile("content.json");
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            // Points the content server at the rewritten file for the following passes; the
            // finally block clears it.
            System.setProperty("content.server.data", file.getPath());
            posted = poll(service, threads, "6004");
            assertEquals(1, posted.size());
            assertEquals("Festival songs", text(posted.get(0), Notification.EXTRA_TITLE));

            // nothing newer
            assertTrue(poll(service, threads, "6004").isEmpty());
        } finally {
            System.clearProperty("content.server.data");
            service.destroy();
            // Interrupts and joins every thread that ran a pass, waiting up to ten seconds each.
            for (Thread t : threads) {
                t.interrupt();
                t.join(10000);
            }
        }
    }

    @Test
    public void newMessageExtraOpensThatItem() {
        HashMap<String, String> message = new HashMap<>();
        message.put(Globals.DB_COL_SRV_ID, "1003");
        message.put(Globals.DB_COL_STREAM_SRV_ID, "101");
        // The "new-message" extra carries a HashMap with the item and stream server ids, in the
        // same form as the poll's notification Intent.
        FragmentDetails details = openWith(new Intent().putExtra("new-message", message));
        assertEquals("1003", details.idItem);
        text(details.getView(), "Clouds Over Marigold");
        // Opening MainActivity also starts NotificationService; the first recorded service start
        // is checked.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
    }
}
