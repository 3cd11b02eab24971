package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageActivity;

/**
 * 手机号登录、绑定的fragment所在的activity
 */
public class ActivityPhone extends BaseLanguageActivity {

    /**
     * fragmentBundle里的这个key为true时背景透明，否则半透明黑色
     */
    public static final String ACTIVITY_PHONE_TRANSPARENT_KEY = "activity_phone_transparent_key";

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClazz, Bundle fragmentBundle) {
        Intent intent = new Intent(context, ActivityPhone.class);
        // Class is Serializable, so the fragment class can travel as an extra. onInitData casts it
        // back.
        intent.putExtra("fragmentClazz", fragmentClazz);
        intent.putExtra("fragmentBundle", fragmentBundle);
        return intent;
    }

    @Override
    protected void onInitData(Intent intent) {
        // Unchecked cast: the extra must be a Fragment subclass, as getIntent ensures.
        mFragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        // Null when the intent was built without a bundle. onInitViews then uses the dark
        // background.
        mFragmentBundle = intent.getBundleExtra("fragmentBundle");
    }

    @Override
    protected void onInitViews() {
        if (mFragmentBundle != null && mFragmentBundle.getBoolean(ACTIVITY_PHONE_TRANSPARENT_KEY, false)) {
            setActivityBackgroundTransparent();
        } else {
            // Alpha 150 of 255 is about 59% opaque black.
            updateRootViewBg(Color.argb(150, 0, 0, 0));
        }

        switchFragment(mFragmentClazz, mFragmentBundle);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }
}
