/*
 * Base activity that hosts one stack of fragments in a shared root layout. onCreate registers with
 * ActivityRegistry, sets up managers and subclass data, restores the saved fragment class and
 * bundle, inflates the base layout and then calls the subclass view hook. switchFragment pushes
 * fragments onto the inner Tab's stack through FragmentManager transactions. goBack and the back
 * key pop that stack, finishing the activity when goBack finds one fragment left or the back key
 * finds none. Saved state marks the instance as recreated, so an instance rebuilt from that state
 * finishes at once; onDestroy unregisters and cancels ApiClient requests tagged with
 * this.toString().
 */
package com.tortatix.pwrdsdk_base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.net.ApiClient;
import com.tortatix.pwrdsdk_base.util.ActivityRegistry;
import com.tortatix.pwrdsdk_base.util.SystemBarUtil;

import java.util.Stack;

/**
 * <p>
 * 所有Activity的基类，用于管理Fragment的切换
 */

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Key and value written into every saved state; onCreate checks for them to tell a recreated
     * instance from a fresh one.
     */
    private static final String FLAG_ACTIVITY_RECREATED = "flag_activity_recreated";
    private static final String VALUE_ACTIVITY_RECREATED = "value_activity_recreated";

    protected ConstraintLayout mRootView;
    /**
     * Resolved by resource name in initViews; every fragment the Tab adds goes into this
     * container.
     */
    protected int mContentViewId;
    protected Context mContext;

    private InputMethodManager mInputMethodManager;

    private FragmentManager mFragmentManager;

    /**
     * Saved and restored across instance state, but in the shown code nothing else reads these two
     * fields.
     */
    protected Class<? extends Fragment> mFragmentClazz;
    protected Bundle mFragmentBundle = new Bundle();
    /**
     * The only Tab, created in initViews; back handling, results and switching all touch it, so
     * they assume onCreate reached initViews.
     */
    private Tab mTabNow;
    private final int TAB_DEFAULT_NOTAB_VIEW = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        ActivityRegistry.getInstance().register(this);

        // onSaveInstanceState always writes the flag, so any instance rebuilt from saved state
        // finishes here; the return skips view setup, but the activity is still registered and is
        // unregistered again in onDestroy.
        if (null != savedInstanceState) {
            String flagActivityRecreated = savedInstanceState.getString(FLAG_ACTIVITY_RECREATED, null);
            if (VALUE_ACTIVITY_RECREATED.equals(flagActivityRecreated)) {
                finishSelf();
                return;
            }
        }
        // Order matters: managers and subclass data come first, saved fields next, and views last,
        // after setContentView.
        initData(getIntent());
        restoreData(savedInstanceState);
        initViews();
        SystemBarUtil.hideSystemBar(this.getWindow());

    }

    /**
     * 初始化数据，用于在OnCreate阶段初始化必要数据，
     * 该方法回调时，不能调用UI相关的API，防止出现空指针
     */
    private void initData(Intent intent) {
        mFragmentManager = getSupportFragmentManager();
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        onInitData(intent);
    }

    protected abstract void onInitData(Intent intent);

    /**
     * 初始化View，用于做UI的相关初始化
     */
    private void initViews() {
        mTabNow = new Tab(TAB_DEFAULT_NOTAB_VIEW);
        // The layout is looked up by name through ResourceUtils and inflated without a parent,
        // then becomes the whole content view.
        mRootView = (ConstraintLayout) getLayoutInflater().inflate(ResourceUtils.getLayoutId(mContext,"base_activity_layout"), null);
        setContentView(mRootView);

        mContentViewId = ResourceUtils.getIdentifier(mContext,"content_layout");
        onInitViews();
    }

    /**
     * 初始化View，用于做UI的相关初始化
     */
    protected abstract void onInitViews();

    /**
     * 恢复数据，用于从savedInstanceState恢复保存的数据
     */
    private void restoreData(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            return;
        }
        if (savedInstanceState.containsKey("fragmentClazz")) {
            // Unchecked cast; whatever class was saved under this key is taken as a Fragment
            // class.
            mFragmentClazz = (Class<Fragment>)
                    savedInstanceState.getSerializable("fragmentClazz");
            mFragmentBundle = savedInstanceState.getBundle("fragmentBundle");
        }
    }



    public void setActivityBackgroundTransparent() {
        if (null != mRootView) {
            mRootView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    protected void updateRootViewBg(int color) {
        if (null != mRootView) mRootView.setBackgroundColor(color);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The recreated flag is written every time, so a later onCreate with this bundle always
        // finishes.
        outState.putSerializable("fragmentClazz", mFragmentClazz);
        outState.putBundle("fragmentBundle", mFragmentBundle);
        outState.putString(FLAG_ACTIVITY_RECREATED, VALUE_ACTIVITY_RECREATED);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Repeats the same field assignment that onCreate already made from this bundle.
        restoreData(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // With fragments on the stack, back goes to the top fragment, whose default onBackPressed
        // calls goBack; with an empty stack the activity finishes.
        if (!mTabNow.fragments.isEmpty()) {
            getCurrentFragment().onBackPressed();
        } else {
            finishSelf();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is intercepted and consumed by returning true, so the default back
        // handling in super does not also run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this activity with OK too; other results also go to the top
        // fragment, if there is one.
        if (resultCode == Activity.RESULT_OK) {
            // The OK result is passed on to this activity's caller, so a chain of these activities
            // closes one after another.
            setResult(Activity.RESULT_OK);
            finishSelf();
        } else {
            if (!mTabNow.fragments.isEmpty()) {
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Common exit used for back on an empty stack, goBack on the last fragment, a null switch
     * target and the recreated check.
     */
    public void finishSelf() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityRegistry.getInstance().unregister(this);
        // Cancels network requests tagged with this activity's toString; fragments cancel theirs
        // under their own toString.
        ApiClient.getInstance().cancel(this.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the activity leaves the foreground.
        hiddenInputKeyboard();
    }

    /**
     * 切换显示的Fragment，默认为正常模式进行切换
     *
     * @param clazz  Fragment的Class对象
     * @param bundle 传递给Fragment的参数
     */
    protected void switchFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        switchFragment(clazz, bundle, BaseFragment.SwitchType.NORMAL);
    }

    /**
     * 切换显示的Fragment
     *
     * @param clazz       Fragment的Class对象
     * @param bundle      传递给Fragment的参数
     * @param switchType  切换显示Fragment的模式，可选BaseFragment.SwitchType里的值
     */
    protected void switchFragment(Class<? extends Fragment> clazz, Bundle bundle, int switchType) {
        hiddenInputKeyboard();

        // A null target class closes the activity instead of switching.
        if (null == clazz) {
            finishSelf();
            return;
        }

        mTabNow.addFragment(clazz, bundle, switchType);
    }


    /**
     * 获取当前显示的Fragment
     *
     * @return 当前显示的Fragment
     */
    public BaseFragment getCurrentFragment() {
        // peek throws EmptyStackException on an empty stack, so callers check isEmpty first; the
        // cast assumes every pushed fragment is a BaseFragment.
        return (BaseFragment) mTabNow.fragments
                .peek().fragment;
    }

    /**
     * 此Fragment是否是当前的唯一的一个Fragment
     *
     * @return 唯一的Fragment返回true, 否则返回false
     */
    protected boolean currentFragmentIsTheLastOne(BaseFragment fragment) {
        // True only when the stack holds exactly one entry and it holds this same fragment
        // instance (Fragment.equals is identity; the wrapper's equals by tag is not used here).
        return (!mTabNow.fragments.isEmpty() && mTabNow.fragments.size() == 1) &&
                (mTabNow.fragments.lastElement()).fragment.equals(fragment);
    }

    /**
     * 返回到上一个Fragment，如果不存在上一个Fragment，则关闭当前Activity
     *
     * @param resultBundle 传递给上一个Fragment的结果数据
     */
    protected void goBack(Bundle resultBundle) {
        hiddenInputKeyboard();
        mTabNow.goBack(resultBundle);
    }

    /**
     * 隐藏输入法键盘
     */
    protected void hiddenInputKeyboard() {
        // Check if we need to dismiss softKeyboard
        if (null != mInputMethodManager && mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(getWindow()
                    .getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Holds the fragment stack and performs all transactions on it; id, tag and view are set or
     * declared but not read in the shown code.
     */
    private class Tab {
        private int id;
        private String tag;
        private View view;

        private Tab(int _id) {
            id = _id;
        }

        /**
         * Top of the stack is the fragment the user sees; entries below it stay added to the
         * container.
         */
        private Stack<FragmentWrapper> fragments = new Stack<>();

        private class FragmentWrapper {
            private Fragment fragment;
            private String tag;

            @Override
            public boolean equals(Object obj) {
                // Two wrappers are equal when they share a tag, which is the fragment's canonical
                // class name, so any two instances of one class match; CLEAR_TOP uses this through
                // contains.
                return tag.equals(((FragmentWrapper) obj).tag);
            }
        }

        private void addFragment(Class<? extends Fragment> clazz, Bundle bundle,
                                 int switchType) {
            FragmentWrapper fragmentWrapper = new FragmentWrapper();

            // The fragment is created by reflection from the class name, with the bundle as its
            // arguments.
            fragmentWrapper.fragment = Fragment.instantiate(BaseActivity.this,
                    clazz.getName(), bundle);
            fragmentWrapper.tag = clazz.getCanonicalName();

            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            // Example: stack [A, B, C] and CLEAR_TOP to B removes C, stops at B, removes B too,
            // then pushes a new B, giving [A, B']. If no entry of that class exists, this works
            // like NORMAL.
            if (BaseFragment.SwitchType.CLEAR_TOP == switchType && fragments.contains
                    (fragmentWrapper)) {
                // 弹出所有目标Fragment上面的所有Fragment（包括目标Fragment）
                while (!fragments.empty()) {
                    if (fragments.peek().equals(fragmentWrapper)) {
                        break;
                    } else {
                        transaction.remove(fragments.pop().fragment);
                    }
                }

                // 处理目标Fragment
                transaction.remove(fragments.pop().fragment);
            }

            // CLEAR_CURRENT replaces the top entry, so [A, B] becomes [A, C]; on an empty stack it
            // works like NORMAL.
            if (BaseFragment.SwitchType.CLEAR_CURRENT == switchType && !fragments
                    .empty()) {
                transaction.remove(fragments.pop().fragment);
            }

            // 处理当前Fragment
            if (!fragments.empty()) {
                // The previous top is neither hidden nor removed; only its onPause is called
                // directly, and the new fragment is added over it in the same container.
                fragments.peek().fragment.onPause();
            }

            transaction.add(mContentViewId, fragmentWrapper.fragment);
            // Allowing state loss lets a switch happen after state is saved, and
            // executePendingTransactions applies the add at once, before the wrapper is pushed.
            transaction.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();

            // 处理目标Fragment
            fragments.push(fragmentWrapper);
        }

        private boolean goBack(Bundle resultBundle) {
            // The last fragment is never popped; going back from it finishes the activity with
            // that fragment still on the stack.
            if (fragments.size() > 1) {
                removeCurrentFragment();
                showLastFragment(resultBundle);
                return true;
            } else {
                finishSelf();
                return false;
            }
        }

        private void removeCurrentFragment() {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            transaction.remove(fragments.pop().fragment);
            transaction.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }

        private void showLastFragment(Bundle resultBundle) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            Fragment fragment = fragments.peek().fragment;

            // The result reaches the revealed fragment before its onResume and show, and only when
            // it is a BaseFragment and the bundle is not null.
            if (resultBundle != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onFragmentResult(resultBundle);
            }
            // Called directly to match the onPause that addFragment made when this fragment was
            // covered.
            fragment.onResume();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }

    }

}
