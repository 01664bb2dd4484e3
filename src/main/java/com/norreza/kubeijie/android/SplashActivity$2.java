package com.norreza.kubeijie.android;

import android.content.DialogInterface;

import com.tencent.stat.StatConfig;

/**
 * Environment choice handler. Choice 0 selects the online root, 1 the test root and 2 the debug
 * root; choices 1 and 2 use the test key and mark the app offline. Each choice starts the same
 * fade, so the splash only proceeds after a valid choice.
 */
class SplashActivity$2 implements DialogInterface.OnClickListener
{
    final SplashActivity this$0;

    SplashActivity$2(SplashActivity splashactivity)
    {
        this.this$0 = splashactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which){
            case 0:
                this$0.modelPrefs.setOnline(true);
                this$0.modelPrefs.setUckey("YOUR_UC_KEY");
                this$0.modelPrefs.setRootUrl(this$0.getString(R.string.url_root));
                this$0.splashImage.startAnimation(this.this$0.fadeAnimation);
                break;
            case 1:
                this$0.modelPrefs.setOnline(false);
                this$0.modelPrefs.setUckey("YOUR_TEST_UC_KEY");
                this$0.modelPrefs.setRootUrl(this$0.getString(R.string.url_root_test));
                this$0.splashImage.startAnimation(this$0.fadeAnimation);
                break;
            case 2:
                this$0.modelPrefs.setOnline(false);
                this$0.modelPrefs.setUckey("YOUR_TEST_UC_KEY");
                this$0.modelPrefs.setRootUrl(this$0.getString(R.string.url_root_debug));
                this$0.splashImage.startAnimation(this$0.fadeAnimation);
                break;
        }
        // Stats debug output is enabled after any choice, including one outside 0 to 2.
        StatConfig.setDebugEnable(true);
    }
}
