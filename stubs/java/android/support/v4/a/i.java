// Stand-in for the renamed (obfuscated) support-library FragmentManager, android.support.v4.a.i:
// wraps a real android.support.v4.app.FragmentManager (support library 28.0.0).
package android.support.v4.a;

import android.support.v4.app.FragmentManager;

public class i {
    final FragmentManager manager;

    public i(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction() */
    public o a() {
        return new o(manager.beginTransaction());
    }
}
