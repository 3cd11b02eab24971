/*
 * Abstract base fragment shown inside a BaseActivity's fragment stack. onCreate caches the
 * activity and InputMethodManager and calls onInitData. onCreateView inflates a base layout and
 * puts the subclass view into its content container. Navigation calls (switchFragment, goBack,
 * finishSelf, currentFragmentIsTheLastOne) are passed to the host BaseActivity, with SwitchType
 * choosing the stack behaviour. onDestroy cancels ApiClient requests tagged with this fragment's
 * toString.
 */
package com.tortatix.pwrdsdk_base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.net.ApiClient;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    protected Activity mActivity;

    protected ConstraintLayout mRootView;
    protected FrameLayout mContentView;

    protected InputMethodManager mInputMethodManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once in onCreate; later casts to BaseActivity require the host to be one, and
        // only goBack and finishSelf check with instanceof first.
        mActivity = getActivity();
        mInputMethodManager = (InputMethodManager) mActivity.
                getSystemService(Context.INPUT_METHOD_SERVICE);

        onInitData();
    }

    /**
     * 初始化数据函数，在OnCreate中回调该函数
     */
    protected abstract void onInitData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initView(inflater, container);
        return mRootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching, because the framework attaches the view returned from
        // onCreateView.
        mRootView = (ConstraintLayout) inflater.inflate(ResourceUtils.getLayoutId(mActivity,"base_fragment_layout"), container,
                false);

        mContentView = mRootView
                .findViewById(ResourceUtils.getIdentifier(mActivity,"content_layout"));

        View view = onInitView(mRootView);

        // Clickable content takes in touches, so taps do not fall through to fragments left
        // beneath in the shared container; a null view leaves the base content container
        // unchanged.
        if (null != view) {
            view.setClickable(true);
            mContentView.removeAllViews();
            mContentView.addView(view);
        }
    }

    /**
     * 初始化UI, 在onCreateView中回调该函数
     *
     * @param rootView BaseFragment创建的rootView
     */
    protected abstract View onInitView(View rootView);

    /**
     * 如果该Fragment通过BaseActivity的goBack()方法返回到了本Fragment，则会回调改方法通知
     * 未处理完的业务逻辑。
     *
     * @param resultBundle 数据Bundle
     */
    protected void onFragmentResult(Bundle resultBundle) {

    }

    /**
     * 此Fragment是否是当前的唯一的一个Fragment
     */
    protected boolean currentFragmentIsTheLastOne(BaseFragment fragment) {
        return ((BaseActivity) mActivity).currentFragmentIsTheLastOne(fragment);
    }

    /**
     * 通过该方法来返回到上一个Fragment
     */
    protected void goBack() {
        // With a null bundle, BaseActivity skips onFragmentResult on the fragment it reveals.
        goBack(null);
    }

    /**
     * 通过该方法来返回到上一个Fragment, 并传递返回结果数据。
     */
    protected void goBack(Bundle resultBundle) {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).goBack(resultBundle);
        }
    }

    /**
     * 返回键回调，默认返回到上一个Fragment
     */
    public void onBackPressed() {
        // By default this pops this fragment, or finishes the activity if it is the only one left
        // on the stack.
        goBack();
    }

    protected void finishActivity() {
        if (null != getActivity()) {
            // Finishes the host directly, not through BaseActivity.finishSelf.
            getActivity().finish();
        }
    }

    /**
     * 关闭当前界面
     */
    protected void finishSelf() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).finishSelf();
        }
    }

    /**
     * 隐藏输入法
     */
    protected void hiddenInputKeyboard() {
        // Check if we need to dismiss softKeyboard
        if (null != getActivity() && mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(getActivity()
                    .getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设定该Fragment为透明背景
     */
    protected void setFragmentBackgroundTransparent() {
        // Makes both this fragment's root and the activity's root transparent; unlike
        // updateRootViewBg it requires onCreateView to have run.
        mRootView.setBackgroundColor(Color.TRANSPARENT);
        ((BaseActivity) getActivity()).setActivityBackgroundTransparent();
    }

    protected void updateRootViewBg(int color) {
        if (null != mRootView) {
            mRootView.setBackgroundColor(color);
            ((BaseActivity) getActivity()).updateRootViewBg(color);
        }
    }


    /**
     * 切换显示的Fragment
     *
     * @param clazz Fragment的Class对象
     * @param bundle 传递给Fragment的参数
     */
    protected void switchFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        ((BaseActivity) mActivity).switchFragment(clazz, bundle, SwitchType.NORMAL);
    }

    /**
     * 切换显示的Fragment
     * @param clazz Fragment的Class对象
     * @param bundle 传递给Fragment的参数
     * @param switchType Fragment的切换类型，
     */
    protected void switchFragment(Class<? extends Fragment> clazz, Bundle bundle,
                                  int switchType) {
        ((BaseActivity) mActivity).switchFragment(clazz, bundle, switchType);
    }

    /**
     * NORMAL pushes on top, CLEAR_CURRENT replaces the top entry, and CLEAR_TOP removes everything
     * down to and including an existing entry of the same class before pushing.
     */
    public static interface SwitchType {
        public static final int NORMAL = 0;
        public static final int CLEAR_CURRENT = 1;
        public static final int CLEAR_TOP = 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment's toString, separate from the host activity's
        // tag.
        ApiClient.getInstance().cancel(this.toString());
    }
}
