/*
 * Asks the user after login whether to link their account, with a checkbox to stop future prompts.
 * The pending login bean comes in through the arguments. Skipping completes login with that bean
 * and closes the activity. Going on switches to the bind page, passing the bean and the from-login
 * flag so that page can finish the same login.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;

public class FragmentBindHint extends BaseLanguageFragment {
    private static final String TAG = "---FragmentBindHint---";

    /**
     * Argument key that FragmentAccountBind also reads to get the pending login bean.
     */
    public static final String BIND_HINT_LOGINBEAN = "bind_hint_loginbean";

    private LoginBean mLoginBean;

    @ViewMapping(str_ID = "global_bind_hint_not",type = "id")
    Button mGlobalBindHintNot;
    @ViewMapping(str_ID = "global_bind_hint_go",type = "id")
    Button mGlobalBindHintGo;
    @ViewMapping(str_ID = "global_bind_hint_check",type = "id")
    CheckBox mGlobalBindHintCheck;

    /**
     * Empty, so back does nothing here; the user leaves through one of the two buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            mLoginBean = getArguments().getParcelable(BIND_HINT_LOGINBEAN);
        }
    }

    @Override
    protected View onInitView(View sourceView) {
        ConstraintLayout inflateView = (ConstraintLayout) LayoutInflater.from(mActivity).
                inflate(ResourceUtils.getLayoutId(mActivity,"global_fragment_bind_hint_view"), null);

        ViewInjector.inject(this, inflateView);
        initOnClickAction();
        return inflateView;
    }

    @Override
    protected void refreshViewForLanguageChanged(Context newContext) {

    }

    private void initOnClickAction() {
        mGlobalBindHintNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bean the activity still closes, but no login success is reported.
                if (mLoginBean != null) {
                    LoginAssistPlatform.handleLoginSuccess(mActivity, mLoginBean);
                }
                finishActivity();
            }
        });

        mGlobalBindHintGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(FragmentAccountBind.FROM_OPEN_LOGIN, true);
                bundle.putParcelable(BIND_HINT_LOGINBEAN,mLoginBean);
                // The from-login flag makes the bind page's back and success paths finish the
                // login with this bean.
                switchFragment(FragmentAccountBind.class, bundle, SwitchType.CLEAR_CURRENT);
            }
        });

        mGlobalBindHintCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is stored inverted: checking the box turns the hint off, and
                // unchecking it turns the hint back on.
                AccountUtils.setShowBindHint(mActivity,!isChecked);
            }
        });
    }


}
