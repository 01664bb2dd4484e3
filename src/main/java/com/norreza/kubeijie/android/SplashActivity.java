/*
 * Fades the splash image from half to full opacity over two seconds and starts InitDataService
 * when the fade begins. When the fade ends, it clears login data older than a day and opens either
 * the guide or the home page before finishing.
 */
package com.norreza.kubeijie.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.norreza.kubeijie.android.prefs.ModelPrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.service.InitDataService;
import com.tencent.stat.StatConfig;

/**
 * App Splash Screen
 */
public class SplashActivity extends Activity {
    ModelPrefs modelPrefs;
    ImageView splashImage;
    AlphaAnimation fadeAnimation;
    private UserPrefs userPrefs;
    private final String[] environmentNames = {"线上环境","线下环境","开发人员调试模式"};


    /**
     * Left empty, so back presses are ignored while the splash runs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelPrefs = ModelPrefs.getInstance(this);
        setContentView(com.norreza.kubeijie.android.R.layout.layout_page_splish);
        splashImage = (ImageView) findViewById(com.norreza.kubeijie.android.R.id.splish_image);
        fadeAnimation = new AlphaAnimation(0.5F, 1.0F);
        fadeAnimation.setDuration(2000L);
        fadeAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        userPrefs = UserPrefs.getInstance(SplashActivity.this);
                        long loginTime = userPrefs.getUserLoginTime();
                        // loginTime is a millisecond timestamp. For a login 25 hours ago the
                        // difference is 90,000,000 ms, which is over the 86,400,000 ms limit, so
                        // the stored user is cleared.
                        long offLoginTextTime = System.currentTimeMillis() - loginTime;
                        // stored login data expires after one day
                        if(offLoginTextTime > 24 * 60 * 60 * 1000){
                            userPrefs.clearUserInfo();
                        }
                        Intent intent = new Intent();
                        // The guide shows until GuideFragment clears the loading flag.
                        intent.setClass(SplashActivity.this, userPrefs.isLoading() ? GuideActivity.class : HomeActivity.class);
                        // Finishing the splash keeps it off the back stack, so pressing back on
                        // the next page does not return here.
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        SplashActivity.this.startService(new Intent(SplashActivity.this, InitDataService.class));
                    }
                });
        // These preferences are written before startAnimation, so they are in place before
        // onAnimationStart launches InitDataService.
        modelPrefs.setDebug(false);
        modelPrefs.setUckey("YOUR_UC_KEY");
        modelPrefs.setRootUrl(getString(R.string.url_root));
        splashImage.startAnimation(fadeAnimation);
        // Turns off debug mode in the StatConfig statistics settings.
        StatConfig.setDebugEnable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
