package com.norreza.kubeijie.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.prefs.ModelPrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;

import stub.backend.BackendServer;
import stub.backend.Crypto;
import stub.backend.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: a fresh back end stand-in on the app's port for each test, and the
 * waiting that the app's requests need (they run on pool threads and answer through the main
 * looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected BackendServer server;
    private static boolean warm;

    @Before
    public void startBackend() throws IOException {
        // BACKEND_PORT (environment) moves the server and the app's root url off the app's port,
        // so that two test runs on one machine don't answer each other's requests.
        String port = System.getenv("BACKEND_PORT");
        server = BackendServer.start(port == null ? BackendServer.DEFAULT_PORT : Integer.parseInt(port));
        ModelPrefs model = ModelPrefs.getInstance(RuntimeEnvironment.getApplication());
        model.setRootUrl(server.store().base);
        model.setUckey(server.store().ucKey); // as SplashActivity does on every start
        if (!warm) { // the first request in a sandbox loads the HTTP classes: longer than settle waits
            warm = true;
            new RequestManager(RuntimeEnvironment.getApplication()).requestSync("m.php?do=gettime",
                    new HashMap<String, String>(), 0);
        }
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Runs the main looper until no request is in flight and none has come in for a while, so that
     * every request the last step set off, and every request its answers set off, has been handled.
     */
    protected void settle() {
        int quiet = 0;
        int seen = -1;
        for (int i = 0; i < 400 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.requests();
            quiet = (now == seen && server.inFlight() == 0) ? quiet + 1 : 0;
            seen = now;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** A user registered on the back end and logged in on the device, as a login leaves them. */
    protected User loggedInUser(String phone, String password) {
        User user = server.store().newUser(phone, Crypto.md5(password));
        user.phone = phone;
        String token = server.store().newToken(user);
        UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserAccessToken(token);
        prefs.setUserId(user.uid);
        prefs.setUserAccount(phone);
        prefs.setUserPhone(phone);
        prefs.setUserLoginTime(System.currentTimeMillis());
        return user;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
