// Stand-in for the renamed (obfuscated) support-library FragmentActivity, android.support.v4.a.g:
// a bridge onto the real android.support.v4.app.FragmentActivity (support library 28.0.0).
package android.support.v4.a;

import android.support.v4.app.FragmentActivity;

public class g extends FragmentActivity {

    /** getSupportFragmentManager() */
    public i f() {
        return new i(getSupportFragmentManager());
    }
}
