package com.norreza.kubeijie.android.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ScreenTestBase;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.fragment.LeftMenuFragment;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

import stub.backend.Crypto;
import stub.backend.User;

import static org.junit.Assert.assertNotNull;

/**
 * The home screen's tests: records other users have stored on the back end (as its publishing
 * screens store them, see BACKEND.md), the home screen opened fresh, and the texts a list shows.
 */
public abstract class HomeTestBase extends ScreenTestBase {

    protected User user(String phone) {
        User u = server.store().newUser(phone, Crypto.md5("secret1"));
        u.phone = phone;
        return u;
    }

    /** A task published a day ago by owner, paid into trust, open for 7 days. */
    protected JSONObject task(User owner, String title, String groupId, String modelId, String cash) throws Exception {
        return server.store().table("task", "task_id").add(new JSONObject().put("uid", owner.uid)
                .put("username", owner.username).put("task_title", title).put("task_desc", title)
                .put("g_id", groupId).put("model_id", modelId).put("task_type", "0").put("task_cash", cash)
                .put("task_day", "7").put("phone", owner.phone).put("is_trust", "1")
                .put("pub_time", String.valueOf(server.store().now() - 86400)));
    }

    /** An open shop of owner; shopType 1 personal, 2 studio, 3 company. */
    protected JSONObject shop(User owner, String name, String shopType) throws Exception {
        JSONObject shop = server.store().table("shop", "shop_id").add(new JSONObject().put("uid", owner.uid)
                .put("shop_name", name).put("shop_desc", name).put("shop_type", shopType)
                .put("identity", "personal").put("is_close", "0").put("up_status", "1"));
        owner.shopId = shop.getString("shop_id");
        return shop;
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

    static <T> T find(View v, Class<T> type) {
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
}
