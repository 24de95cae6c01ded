package com.alsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.login.DDLoginActivity;
import com.alsavo.server.ShopServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** What the Robolectric tests share: the stand-in shop server, bounded waits, view-tree look-ups, started screens. */
public final class ShopTestSupport {

    /** A wait gives up after this many rounds of idling the main looper and sleeping for the server's threads (the longest wait the tests had). */
    private static final int WAIT_ROUNDS = 150;
    /**
     * At most 150 rounds of 50 ms, or about 7.5 s of sleeping, plus the time spent idling.
     */
    private static final long WAIT_SLEEP_MILLIS = 50;

    private ShopTestSupport() {
    }

    /** Starts the stand-in shop server before each test, points the app's API at it, and stops it after. */
    public static class ShopServerRule extends ExternalResource {

        private ShopServer server;

        @Override
        protected void before() {
            server = ShopServer.start();
            // Sets the app-wide api_base; it is not put back after the test.
            DDConfig.appConfig.api_base = server.baseUrl();
        }

        @Override
        protected void after() {
            // ExternalResource calls after() even when the test fails, so the server is stopped
            // every time.
            server.stop();
        }

        public String baseUrl() {
            return server.baseUrl();
        }

        /** Stops the server within a test; the stop after the test does no harm then. */
        public void stop() {
            server.stop();
        }

        /** Sends method to path (below the base URL) with body, when not null; returns the answer's body. */
        public String request(String method, String path, String body) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                // The body stream is closed before the answer is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // "\A" makes next() return the whole body as one token. An empty body throws
            // NoSuchElementException, and a status of 400 or more makes getInputStream throw.
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.next();
            }
        }
    }

    public static void idleMainLooper() {
        // Runs tasks that are due now without moving the clock, so delayed posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, with short sleeps for the server's threads, until condition holds; fails when it does not in time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, ShopTestSupport::idleMainLooper);
    }

    /** As {@link #waitFor(Callable)}, moving the main looper's clock on by idleStep each round. */
    public static void waitFor(Callable<Boolean> condition, Duration idleStep) throws Exception {
        // Moving the clock lets delayed posts, such as ImageLoader's batch, come due.
        waitFor(condition, () -> shadowOf(Looper.getMainLooper()).idleFor(idleStep));
    }

    /** Asks condition once a round, so that it may take what it looks for (a started activity, say). */
    private static void waitFor(Callable<Boolean> condition, Runnable idle) throws Exception {
        // Checked before any idling, so a condition that already holds returns at once.
        boolean done = condition.call();
        for (int round = 0; round < WAIT_ROUNDS && !done; round++) {
            idle.run();
            // The sleep gives the server's threads real time; idling the looper alone does not.
            Thread.sleep(WAIT_SLEEP_MILLIS);
            done = condition.call();
        }
        assertTrue("timed out", done);
    }

    /** Leaves screen, moves the clock on 3 s, and checks that the countdown view no longer changes. */
    public static void assertCountdownStopsWhenLeft(ActivityController<?> screen, TextView countdown) {
        String shown = countdown.getText().toString();
        // The screen is destroyed before the clock moves, so any tick still posted would change
        // the text and fail the check.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, countdown.getText().toString());
    }

    /** The last broadcast the application sent with action, or null. */
    public static Intent sent(String action) {
        Intent last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Keeps the last match and passes over earlier broadcasts with the same action.
            last = action.equals(i.getAction()) ? i : last;
        }
        return last;
    }

    /** Waits for the next activity that activity starts and takes it off the list of started ones. */
    public static Intent waitForStartedActivity(Activity activity) throws Exception {
        // Peeking leaves the intent in place; the next line takes it off, so the next wait sees
        // the one after it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** As {@link #waitForStartedActivity(Activity)}, moving the main looper's clock on by idleStep each round. */
    public static Intent waitForStartedActivity(Activity activity, Duration idleStep) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, idleStep);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in with no screen up: opens the sign-in screen from the application and runs it until it closes. */
    public static void signIn() throws Exception {
        DDController.goToLogin(RuntimeEnvironment.getApplication());
        // No wait is made here, so goToLogin must have started the screen by the time it returns.
        runSignInScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Signs in from screen, whose tap has opened the sign-in screen: screen pauses, the sign-in screen runs until it closes, screen resumes. */
    public static void signIn(ActivityController<? extends Activity> screen) throws Exception {
        // Paused before the sign-in screen runs and resumed after, so screen's onResume comes
        // after sign-in.
        screen.pause();
        runSignInScreen(waitForStartedActivity(screen.get()));
        screen.resume();
    }

    /** Builds the sign-in screen from the intent that started it and runs it until it finishes (the stand-in signs in the shop server's member 1001). */
    private static void runSignInScreen(Intent intent) throws Exception {
        // Fails here if the started intent is not for DDLoginActivity.
        assertEquals(DDLoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DDLoginActivity> login = Robolectric.buildActivity(DDLoginActivity.class, intent).setup();
        // The method reference binds this activity once, and the wait holds until it calls finish.
        waitFor(login.get()::isFinishing);
        login.pause().stop().destroy();
        assertTrue(DDMemberManager.isLogin());
    }

    /** The product page for productId on template, as a cart line opens it from launcher; not yet set up. */
    public static ActivityController<DDFragmentActivity> productPage(Activity launcher, String productId, String template)
            throws Exception {
        DDComponentBean line = new DDComponentBean(null);
        // Only the id is set, so title is null and json holds just {"id": productId}.
        // JSONObject.put can throw, hence the throws clause.
        line.item = new DDContentBean(new JSONObject().put("id", productId));
        DDController.goToCommodityDetail(launcher, line, template);
        // Returned not yet set up, so the caller picks the lifecycle steps.
        return Robolectric.buildActivity(DDFragmentActivity.class, shadowOf(launcher).getNextStartedActivity());
    }

    /** The text of the TextView id below root. */
    public static String text(View root, int id) {
        // Throws if id is missing below root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id of activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The views of type in the tree of root, root first, in tree order. */
    public static <T extends View> List<T> viewsOfType(View root, Class<T> type) {
        List<T> views = new ArrayList<>();
        // Depth-first, parents before children, with root itself included when it matches.
        if (type.isInstance(root)) {
            views.add(type.cast(root));
        }
        // The instanceof check runs each round, so a root that is not a ViewGroup ends the loop at
        // once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(viewsOfType(((ViewGroup) root).getChildAt(i), type));
        }
        return views;
    }

    /** The texts of all TextViews in the tree of root, shown or not. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : viewsOfType(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The texts of the shown TextViews in the tree of root. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : viewsOfType(root, TextView.class)) {
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window.
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The first TextView in the tree of root showing exactly text, shown or not; null if there is none. */
    public static TextView findText(View root, String text) {
        for (TextView view : viewsOfType(root, TextView.class)) {
            // Exact, case-sensitive match. text must not be null.
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** The first shown TextView in the tree of root showing exactly text; null if there is none. */
    public static TextView findShownText(View root, String text) {
        for (TextView view : viewsOfType(root, TextView.class)) {
            if (view.isShown() && text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }
}
