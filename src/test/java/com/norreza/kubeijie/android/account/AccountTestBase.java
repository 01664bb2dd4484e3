package com.norreza.kubeijie.android.account;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ScreenTestBase;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.fragment.LeftMenuFragment;
import com.norreza.kubeijie.android.model.Section;
import com.norreza.kubeijie.android.prefs.UserPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import stub.backend.Crypto;
import stub.backend.User;

import static org.robolectric.Shadows.shadowOf;

/** The account screens' tests: the user's prefs, a registered user, the side-menu host. */
abstract class AccountTestBase extends ScreenTestBase {

    static final String PHONE = "13800000001";

    UserPrefs prefs() {
        return UserPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Registered on the server, not logged in on the device. */
    User registered() {
        User u = server.store().newUser(PHONE, Crypto.md5("secret1"));
        u.phone = PHONE;
        return u;
    }

    /** Logs the registered user in through the login screen, so the device holds what the server told it. */
    void logIn() {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.account_Text, PHONE);
        type(a, R.id.password_Text, "secret1");
        click(a, R.id.btn_login);
    }

    /**
     * The home screen with its side menus, as on a fresh start: the statics an earlier test's
     * activities left behind (the left menu singleton, the online flag) are cleared first.
     */
    HomeActivity openHome() {
        try {
            Field f = LeftMenuFragment.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WKApplication.onlineMode = false;
        return open(HomeActivity.class);
    }

    /**
     * Clicks the side menu's account entry of this typeId (assets/left.json) and opens the screen
     * it starts, or returns null when it starts none.
     */
    Activity menu(HomeActivity home, int typeId) {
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
    void pickPhoto(Activity a, int imageId) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        a.findViewById(imageId).performClick();
        ListView sources = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list);
        sources.performItemClick(null, 1, 1);
        Gallery.picture = File.createTempFile("picked", ".png", a.getCacheDir());
        Files.write(Gallery.picture.toPath(), "picture".getBytes("UTF-8"));
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    /** The gallery's media store: the picture it is asked about is the one the user picked. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Picks the row at index in the list of the dialog showing now. */
    void pickInDialog(int index) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        list.performItemClick(null, index, index);
    }

    /** Opens the activity that from started last, or returns null when it started none. */
    Activity next(Activity from) {
        Intent intent = nextStarted(from);
        try {
            return intent == null ? null : open(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
