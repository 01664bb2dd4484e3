package com.norreza.kubeijie.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (README): starts the back end stand-in, then the manifest's
 * launcher activity under Robolectric, lets the splash fade run, goes through the guide to the home
 * screen and there through each section tab, its right filter menu and the side menu, and on each
 * screen prints the visible texts and saves a PNG to target/screens.
 * Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static BackendServer server;

    @Test
    public void start() throws Exception {
        server = BackendServer.start(8900);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            for (int screen = 1; activity != null && screen <= 3; screen++) {
                settle();
                show(screen, activity);
                if (activity instanceof HomeActivity) {
                    showSections((HomeActivity) activity);
                    break;
                }
                if (activity instanceof GuideActivity) {
                    activity.findViewById(R.id.gruide_button).performClick();
                } else {
                    idleFor(2500); // the splash fade
                }
                Intent next = shadowOf(activity).getNextStartedActivity();
                activity = next == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * On the home screen: each section tab, the side menu, and the right filter menu of each
     * section that has one, each printed and saved.
     */
    private static void showSections(HomeActivity home) throws Exception {
        String[] tabs = {"首页", "找任务", "找人才", "求职", "找简历", "找项目", "在线培训"};
        View content = home.findViewById(R.id.content);
        for (int i = 1; i <= tabs.length; i++) {
            int tab = i % tabs.length;
            clickText(content.findViewById(R.id.indicator), tabs[tab]);
            settle();
            show(4 + i, home, "tab-" + tabs[tab]);
            if (tab > 0 && tab < 6) {
                content.findViewById(R.id.head_right_search_btn).performClick();
                settle();
                show(4 + i, home, "right-" + tabs[tab]);
                home.getSlidingMenu().b();
                settle();
            }
        }
        content.findViewById(R.id.head_right_nav_btn).performClick();
        settle();
        show(12, home, "left-menu");
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.performClick()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets the app's requests to the back end finish and their answers reach the main thread, the
     * clock running on for the pagers' and menus' animations.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0, quiet = 0, seen = -1; i < 100 && quiet < 8; i++) {
            Thread.sleep(25);
            idleFor(100);
            quiet = server.requests() == seen && server.inFlight() == 0 ? quiet + 1 : 0;
            seen = server.requests();
        }
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void show(int screen, Activity activity) throws Exception {
        show(screen, activity, activity.getClass().getSimpleName());
    }

    private static void show(int screen, Activity activity, String title) throws Exception {
        String name = screen + "-" + title;
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
