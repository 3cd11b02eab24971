/*
 * Hosts one fragment, picked by the caller, for the guest, registration and login screens over a
 * dimmed background. getIntent packs the fragment class and its argument bundle as extras.
 * onInitData reads them back into the inherited fields, and onInitViews then shows that fragment,
 * so the data step has to run before the views step.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tortatix.login.ThirdAuthManager;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageActivity;

/**
 * 游客 注册登录 头部展示所有Fragment
 */
public class ActivityLogin extends BaseLanguageActivity {
    private static final String TAG = "ActivityLogin";

    /**
     * @param fragmentBundle 参数
     */
    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClazz, Bundle fragmentBundle) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentClazz", fragmentClazz);
        intent.putExtra("fragmentBundle", fragmentBundle);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThirdAuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onInitData(Intent intent) {
        mFragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        mFragmentBundle = intent.getBundleExtra("fragmentBundle");
    }

    @Override
    protected void onInitViews() {
        // Black at alpha 150 of 255 gives a translucent dark backdrop behind the fragment.
        updateRootViewBg(Color.argb(150, 0, 0, 0));

        switchFragment(mFragmentClazz, mFragmentBundle);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context newContext) {

    }
}
