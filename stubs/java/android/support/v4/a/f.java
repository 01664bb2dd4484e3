// Stand-in for the renamed (obfuscated) support-library Fragment, android.support.v4.a.f:
// a bridge onto the real android.support.v4.app.Fragment (support library 28.0.0) that forwards
// each lifecycle call to the renamed method the app overrides and offers the renamed calls.
package android.support.v4.a;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each overridden Fragment callback runs the superclass call first, where there is one, and then
 * calls a single-letter hook; every hook has an empty body except the onCreateView hook, which
 * returns null, as Fragment.onCreateView does.
 */
public class f extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    /** onCreate */
    public void c(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        f(outState);
    }

    /** onSaveInstanceState */
    public void f(Bundle outState) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        c(isVisibleToUser);
    }

    /** setUserVisibleHint */
    public void c(boolean isVisibleToUser) {
    }

    @Override
    public void onResume() {
        super.onResume();
        i();
    }

    /** onResume */
    public void i() {
    }

    @Override
    public void onPause() {
        super.onPause();
        j();
    }

    /** onPause */
    public void j() {
    }

    @Override
    public void onStop() {
        super.onStop();
        l();
    }

    /** onStop */
    public void l() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m();
    }

    /** onDestroy */
    public void m() {
    }

    /** getString(int) */
    public final String a(int resId) {
        return getString(resId);
    }

    /** getString(int, Object...) */
    public final String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** startActivity(Intent) */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** startActivityForResult(Intent, int) */
    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** getActivity() */
    public final FragmentActivity b() {
        return getActivity();
    }

    /** getResources() */
    public final Resources c() {
        return getResources();
    }

    /** getChildFragmentManager() */
    public final i d() {
        // Each call wraps the manager in a new i, so two calls never return the same object,
        // unlike getChildFragmentManager, which keeps returning the fragment's one child manager.
        return new i(getChildFragmentManager());
    }
}
