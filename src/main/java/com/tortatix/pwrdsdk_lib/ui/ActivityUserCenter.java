/*
 * Hosts one user-center fragment over a dimmed background. getIntent stores only the fragment
 * class, onInitData reads it back, and onInitViews switches to it, passing whatever the inherited
 * bundle field holds, since no bundle is read from the intent.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.tortatix.login.ThirdAuthManager;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageActivity;

/**
 * 所有用户中心的fragment所在的activity
 */
public class ActivityUserCenter extends BaseLanguageActivity {
    public static final String TAG = "---ActivityUserCenter---";

    /**
     * Unlike the login activity, this puts no argument bundle in the intent.
     */
    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = new Intent(context, ActivityUserCenter.class);
        intent.putExtra("fragmentClazz", fragmentClazz);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the third-party auth manager, so sign-in flows started from user-center
        // fragments complete here.
        ThirdAuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onInitData(Intent intent) {
        mFragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
    }

    @Override
    protected void onInitViews() {
        updateRootViewBg(Color.argb(150, 0, 0, 0));
        switchFragment(mFragmentClazz, mFragmentBundle);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }
}
