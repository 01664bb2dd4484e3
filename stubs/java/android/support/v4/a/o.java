// Stand-in for the renamed (obfuscated) support-library FragmentTransaction, android.support.v4.a.o:
// wraps a real android.support.v4.app.FragmentTransaction (support library 28.0.0).
package android.support.v4.a;

import android.support.v4.app.FragmentTransaction;

public class o {
    private final FragmentTransaction transaction;

    public o(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace(int, Fragment) */
    public o b(int containerViewId, f fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** hide(Fragment) */
    public o b(f fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** show(Fragment) */
    public o c(f fragment) {
        transaction.show(fragment);
        return this;
    }

    /** commit() */
    public int a() {
        return transaction.commit();
    }
}
