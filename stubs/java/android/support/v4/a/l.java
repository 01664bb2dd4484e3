// Stand-in for the renamed (obfuscated) support-library FragmentPagerAdapter, android.support.v4.a.l:
// a bridge onto the real android.support.v4.app.FragmentPagerAdapter (support library 28.0.0)
// that maps getItem/getCount/getPageTitle/destroyItem to the renamed methods.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public abstract class l extends FragmentPagerAdapter {

    public l(i fm) {
        super(fm.manager);
    }

    /** getItem(int) */
    public abstract f a(int position);

    /** getCount() */
    public abstract int b();

    /** getPageTitle(int) */
    public CharSequence c(int position) {
        return null;
    }

    /** destroyItem(ViewGroup, int, Object) */
    public void a(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }
}
