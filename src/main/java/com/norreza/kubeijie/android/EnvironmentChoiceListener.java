/*
 * Turns the tapped item of the splash screen's environment dialog into stored settings on the
 * splash activity's modelPrefs, then starts its splash fade. Item 0 stores online mode with one uc
 * key and the url_root string; items 1 and 2 store offline mode with another uc key and
 * url_root_test or url_root_debug.
 */
package com.norreza.kubeijie.android;

import android.content.DialogInterface;

import com.tencent.stat.StatConfig;

class EnvironmentChoiceListener implements DialogInterface.OnClickListener
{
    /**
     * Its modelPrefs, splashImage and fadeAnimation fields are read directly.
     */
    final SplashActivity splashActivity;

    EnvironmentChoiceListener(SplashActivity splashActivity)
    {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Any other index matches no case, so nothing is stored and no fade starts.
        switch (which){
            case 0:
                splashActivity.modelPrefs.setOnline(true);
                splashActivity.modelPrefs.setUckey("YOUR_UC_KEY");
                splashActivity.modelPrefs.setRootUrl(splashActivity.getString(R.string.url_root));
                splashActivity.splashImage.startAnimation(this.splashActivity.fadeAnimation);
                break;
            case 1:
                splashActivity.modelPrefs.setOnline(false);
                splashActivity.modelPrefs.setUckey("YOUR_TEST_UC_KEY");
                splashActivity.modelPrefs.setRootUrl(splashActivity.getString(R.string.url_root_test));
                splashActivity.splashImage.startAnimation(splashActivity.fadeAnimation);
                break;
            case 2:
                splashActivity.modelPrefs.setOnline(false);
                splashActivity.modelPrefs.setUckey("YOUR_TEST_UC_KEY");
                splashActivity.modelPrefs.setRootUrl(splashActivity.getString(R.string.url_root_debug));
                splashActivity.splashImage.startAnimation(splashActivity.fadeAnimation);
                break;
        }
        // Runs after every tap, including unmatched indexes.
        StatConfig.setDebugEnable(true);
    }
}
