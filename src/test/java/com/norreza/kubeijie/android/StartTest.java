/*
 * Drives the app from its launcher intent through the splash, guide and home screens under
 * Robolectric. It checks that home lists a task and a shop seeded in the backend, plus the summary
 * figures. Each screen is built from the intent the previous one started, so the test follows the
 * app's own navigation.
 */
package com.norreza.kubeijie.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norreza.kubeijie.android.home.HomeTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.backend.User;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends HomeTestBase {

    @Test
    public void launcherGoesThroughSplashAndGuideToTheHomeData() throws Exception {
        User boss = user("13800000002");
        task(boss, "设计一个标志", "1", "1", "500");
        shop(user("13800000003"), "小王设计工作室", "2");
        resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        // Advances the main looper's clock by 2.5 s so that delayed work posted by the splash
        // screen runs before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity guide = start(nextStarted(splash));
        guide.findViewById(R.id.gruide_button).performClick();
        Activity home = start(nextStarted(guide));
        settle();
        String shown = rows(home.findViewById(R.id.rkxListView));
        // The expected block fixes the summary's format: the amount 500 with two decimals, then
        // task count 1 and talent count 2, each value followed by its label on its own line.
        assertTrue(shown, shown.contains("设计一个标志") && shown.contains("500.00\n交易金额(元)\n1\n任务总数\n2\n人才总数"));
        click(home, R.id.talent_tv);
        shown = rows(home.findViewById(R.id.rkxListView));
        assertTrue(shown, shown.contains("小王设计工作室"));
    }

    /**
     * Loads the activity class named by the intent and runs it through setup, so each screen is
     * created from the intent the previous screen actually sent.
     */
    private Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}
