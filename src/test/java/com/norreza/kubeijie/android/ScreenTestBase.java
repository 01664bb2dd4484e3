package com.norreza.kubeijie.android;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.fragment.LeftMenuFragment;
import com.norreza.kubeijie.android.model.Section;
import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.prefs.ModelPrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import stub.backend.BackendServer;
import stub.backend.Crypto;
import stub.backend.User;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: a fresh back end stand-in on the app's port for each test, the
 * waiting that the app's requests need (they run on pool threads and answer through the main
 * looper), and what the user does on the screens (type, tap, pick from the side menu, a dialog or
 * the gallery) and sees (texts, toasts, the screen started next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected BackendServer server;
    private static boolean warm;

    @Before
    public void startBackend() throws IOException {
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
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
     * Runs the main looper until no request is in flight, on the app's side or the server's, and
     * none has come in for a while, so that every request the last step set off, and every request
     * its answers set off, has been handled.
     */
    protected void settle() {
        int quiet = 0;
        int seen = -1;
        for (int i = 0; i < 400 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.requests();
            quiet = (now == seen && server.inFlight() == 0 && !appRequestRunning()) ? quiet + 1 : 0;
            seen = now;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while a thread of the app's is in its net code (building, sending or reading a request). */
    private static boolean appRequestRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.norreza.kubeijie.android.net.")) {
                    return true;
                }
            }
        }
        return false;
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

    protected UserPrefs prefs() {
        return UserPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A user registered on the back end (password secret1), not logged in on the device. */
    protected User user(String phone) {
        User u = server.store().newUser(phone, Crypto.md5("secret1"));
        u.phone = phone;
        return u;
    }

    /** The home screen as on a fresh start (clears the statics earlier tests' activities left). */
    protected HomeActivity openHome() {
        resetStatics();
        return open(HomeActivity.class);
    }

    protected static void resetStatics() {
        try {
            Field f = LeftMenuFragment.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WKApplication.onlineMode = false;
    }

    /** The tab fragment of the given type on the home screen's pager. */
    protected static <T> T tab(HomeActivity home, Class<T> type) {
        return pick(home.getSupportFragmentManager().findFragmentById(R.id.content)
                .getChildFragmentManager().getFragments(), type);
    }

    protected static <T> T pick(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first list in the fragment's view. */
    protected static ListView list(Object fragment) {
        return find(((Fragment) fragment).getView(), ListView.class);
    }

    protected static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text (a button, tab or option) under root. */
    protected void tap(View root, String text) {
        View v = shown(root, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** Taps the shown row of the list that holds the text. */
    protected void tapItem(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shown(row, text) != null) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static View shown(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list (as the user scrolls to it) that shows the text. */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder shown = new StringBuilder();
            texts(row, shown);
            if (shown.toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of every row of the list (headers included), as the user sees them scrolling. */
    protected static String rows(View list) {
        ListAdapter adapter = ((ListView) list).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, (ViewGroup) list), out);
        }
        return out.toString();
    }

    protected static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Clicks the side menu's account entry of this typeId (assets/left.json) and opens the screen
     * it starts, or returns null when it starts none.
     */
    protected Activity menu(HomeActivity home, int typeId) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.system_user_ListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((Section) adapter.getChild(g, c)).getCount() == typeId) {
                    list.expandGroup(g);
                    list.performItemClick(null,
                            list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    settle();
                    return next(home);
                }
            }
        }
        throw new AssertionError("no menu entry " + typeId);
    }

    /** Taps an image slot, picks "from the gallery" in the popup and hands a picture file back. */
    protected void pickPhoto(Activity a, int imageId) throws IOException {
        a.findViewById(imageId).performClick();
        ListView sources = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list);
        sources.performItemClick(null, 1, 1);
        returnPicture(a);
    }

    /** The gallery the screen started for a result hands a picture file back. */
    protected void returnPicture(Activity a) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, galleryPick(picture(a)));
    }

    /** A small picture file, as the camera, the gallery or the crop leave one. */
    protected static File picture(Activity a) throws IOException {
        File f = File.createTempFile("picked", ".png", a.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The gallery's answer when the user picks the picture. */
    protected static Intent galleryPick(File picture) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        Gallery.picture = picture;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return new Intent().setData(Uri.parse("content://media/external/images/media/1"));
    }

    /** The gallery's media store: the picture it is asked about is the one the user picked. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{1, picture.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Types the keyword into the right menu and searches: the search screen, after its delayed search ran. */
    protected SearchActivity search(HomeActivity home, View menu, String keyword) {
        ((TextView) menu.findViewById(R.id.slide_right_edit)).setText(keyword);
        tap(menu, "搜索");
        SearchActivity search = open(SearchActivity.class, nextStarted(home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // its search starts 200 ms after opening
        settle();
        return search;
    }

    /** Picks the row at index in the list of the dialog showing now. */
    protected void pickInDialog(int index) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        list.performItemClick(null, index, index);
    }

    /** Opens the activity that from started last, or returns null when it started none. */
    protected Activity next(Activity from) {
        Intent intent = nextStarted(from);
        try {
            return intent == null ? null : open(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
