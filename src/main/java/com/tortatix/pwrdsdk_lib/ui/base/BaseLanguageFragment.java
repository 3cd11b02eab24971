/*
 * Gives fragments the same language hook as the activity base. On a configuration change that
 * LanguageUtil.isConfigLocale matches against the locale saved in AccountUtils, it builds a
 * context with the app locale from the host activity and passes it to
 * refreshViewForLanguageChanged.
 */
package com.tortatix.pwrdsdk_lib.ui.base;

import android.content.Context;
import android.content.res.Configuration;

import com.tortatix.pwrdsdk_base.ui.BaseFragment;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;

import java.util.Locale;

public abstract class BaseLanguageFragment extends BaseFragment {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isLanguageChanged(newConfig)) {
            Context newContext = LanguageUtil.applyLocale(getActivity(), LanguageUtil.getAppLocale(getActivity()));
            refreshViewForLanguageChanged(newContext);
        }
    }

    private boolean isLanguageChanged(Configuration newConfig) {
        final Locale desiredLocale = AccountUtils.getSavedLocale(mActivity);
        return LanguageUtil.isConfigLocale(newConfig, desiredLocale);
    }

    protected abstract void refreshViewForLanguageChanged(Context context);
}
