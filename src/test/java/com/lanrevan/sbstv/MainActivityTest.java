package com.lanrevan.sbstv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.VideoView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new server per test, bound to a port the system picks, so replies set in one test can't
     * reach another.
     */
    private ChannelApi api;
    /**
     * Reply fields for api.serve; a test may change them and serve again before starting the
     * activity.
     */
    private final Map<String, String> details = new HashMap<>();
    /**
     * The preferences file the app writes, read here to check what the fetch stored.
     */
    private final SharedPreferences dayfun = RuntimeEnvironment.getApplication().getSharedPreferences("dayfun", 0);
    private final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);

    @Before
    public void pointAtStandIn() throws Exception {
        api = new ChannelApi();
        Constant.apiinfo = api.url();
        // infolist is static and outlives each test, and startFetched waits for it to be
        // non-empty, so a leftover entry would end that wait at once.
        Constant.infolist.clear();
        details.put("name", "Channel One");
        details.put("logo", "http://127.0.0.1/logo.png");
        details.put("stream", "http://127.0.0.1/live.m3u8");
        details.put("bannertop", "http://127.0.0.1/top.png");
        details.put("bannerbottom", "http://127.0.0.1/bottom.png");
        api.serve(details);
    }

    @After
    public void stopStandIn() {
        // Stops with zero delay so the server thread and port don't outlive the test.
        api.close();
    }

    /** Idles the main looper until done holds, for five seconds at most. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round runs posted main-thread work, then sleeps so the server, on its own thread,
        // can answer; 500 rounds of 10 ms give the limit.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition still doesn't hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private MainActivity startFetched() throws InterruptedException {
        // setup() takes the activity through create, start and resume, where the tests expect the
        // fetch to begin.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> !Constant.infolist.isEmpty());
        return main;
    }

    private IntentForResult afterSplash(MainActivity main) {
        // Moves the clock 3000 ms on, past the splash delay, then takes the pending launch, or
        // null if there is none.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void startOnlineOpensPlayerAfterSplash() throws Exception {
        long created = SystemClock.uptimeMillis();
        MainActivity main = startFetched();
        // Setting the activity up moves the clock on a few frames: count from onCreate.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
        // Nothing at 2999 ms and a launch one millisecond later pins the delay to exactly 3000 ms.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        IntentForResult player = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, player.requestCode);
        assertEquals(Nuaplayer.class.getName(), player.intent.getComponent().getClassName());

        // Left during the splash: the destroyed activity opens nothing.
        assertNull(afterSplash(Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get()));
    }

    @Test
    public void startOfflineShowsNoticeAndRetryArea() {
        // With no active network, ConnectionDetector reports offline before the activity is built.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds covers the splash delay, so a launch scheduled despite being offline would
        // show up here.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("Check Connectivity!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_rel).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, api.answered.get());
    }

    @Test
    public void tapOnRetryAreaOpensPlayerOnlyOnline() {
        // Kept so the connected network can be restored later in this test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops toasts shown during onCreate so the assertion sees only the one from the click.
        ShadowToast.reset();
        main.findViewById(R.id.tv_rel).performClick();
        assertEquals("Check Connectivity!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once online, the same click starts Nuaplayer without any looper idling in between.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.findViewById(R.id.tv_rel).performClick();
        assertEquals(Nuaplayer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fetchStoresChannelDetails() throws Exception {
        startFetched();
        // Reply keys map to preference keys: name to appname, logo to logourl, stream to
        // streamurl, bannertop to topad, bannerbottom to bottomad.
        assertEquals("Channel One", dayfun.getString("appname", null));
        assertEquals("http://127.0.0.1/logo.png", dayfun.getString("logourl", null));
        assertEquals("http://127.0.0.1/live.m3u8", dayfun.getString("streamurl", null));
        assertEquals("http://127.0.0.1/top.png", dayfun.getString("topad", null));
        assertEquals("http://127.0.0.1/bottom.png", dayfun.getString("bottomad", null));
        assertEquals(1, Constant.infolist.size());
        assertEquals("http://127.0.0.1/live.m3u8", Constant.infolist.get(0).get("streamurl"));
    }

    @Test
    public void fetchStoresLeftOutFieldsEmptyAndKeepsValuesOnReplyWithoutDetails() throws Exception {
        // Seeds an old logo so an empty overwrite can be told from an untouched value.
        dayfun.edit().putString("logourl", "http://127.0.0.1/old.png").commit();
        details.remove("logo");
        api.serve(details);
        startFetched();
        assertEquals("", dayfun.getString("logourl", null));
        assertEquals("Channel One", dayfun.getString("appname", null));

        Constant.infolist.clear();
        // A non-JSON body and JSON without an sbs object must leave the stored values alone and
        // add nothing to infolist.
        for (String reply : new String[] {"<html>Not found</html>", "{\"error\": \"no channel\"}"}) {
            int answered = api.answered.get();
            api.reply(reply);
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits until the server has counted this activity's request.
            idleUntil(() -> api.answered.get() == answered + 1);
            // Then idles about half a second more, since there is no list entry to wait for,
            // giving the reply handling time to run.
            for (int i = 0; i < 50; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("Channel One", dayfun.getString("appname", null));
            assertEquals("http://127.0.0.1/live.m3u8", dayfun.getString("streamurl", null));
            assertTrue(Constant.infolist.isEmpty());
        }
    }

    @Test
    public void playerPlaysStoredStream() throws Exception {
        // Starts the player with the intent MainActivity launched.
        IntentForResult started = afterSplash(startFetched());
        Nuaplayer player = Robolectric.buildActivity(Nuaplayer.class, started.intent).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals("http://127.0.0.1/live.m3u8", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void returnFromPlayerShowsRetryAreaAndEmptiesList() throws Exception {
        MainActivity main = startFetched();
        IntentForResult started = afterSplash(main);
        Nuaplayer player = Robolectric.buildActivity(Nuaplayer.class, started.intent).setup().get();
        player.finish();
        // Hands the player's result code and data back to MainActivity as on a real return.
        shadowOf(main).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_rel).getVisibility());
        assertTrue(Constant.infolist.isEmpty());
        // The stored name, logo and stream are logged under the streamdetails tag, joined by **.
        assertEquals("Channel One**http://127.0.0.1/logo.png**http://127.0.0.1/live.m3u8",
                ShadowLog.getLogsForTag("streamdetails").get(0).msg);
    }
}
