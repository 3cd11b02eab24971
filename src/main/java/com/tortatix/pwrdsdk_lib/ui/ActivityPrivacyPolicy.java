package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageActivity;

/**
 * 隐私协议提示的fragment所在的activity
 */
public class ActivityPrivacyPolicy extends BaseLanguageActivity {

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = new Intent(context, ActivityPrivacyPolicy.class);
        intent.putExtra("fragmentClazz", fragmentClazz);
        return intent;
    }

    @Override
    protected void onInitData(Intent intent) {
        mFragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
    }

    @Override
    protected void onInitViews() {
        // Always the 150-alpha dark background. Unlike ActivityPhone, there is no transparent
        // option.
        updateRootViewBg(Color.argb(150, 0, 0, 0));
        // This class never sets mFragmentBundle itself.
        switchFragment(mFragmentClazz, mFragmentBundle);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }
}
