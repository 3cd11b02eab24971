/*
 * Shows a selectable list of country codes and returns the chosen code to the calling page under
 * COUNTRY_CODE. The list is fetched through ApiServiceManager when data is initialised; a
 * successful response is also written as JSON to a cache file when storage permission is granted,
 * and a failed one falls back to reading that file. When neither source yields data, a retry view
 * is shown whose button repeats the fetch. Choosing a row goes back with a Bundle holding that
 * row's code, which FragmentPhone reads in onFragmentResult.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.StoragePermissionChecker;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.adapter.CountryCodeAdapter;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.bean.CountryCodeBean;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.ui.view.SdkHeadTitleView;
import com.tortatix.pwrdsdk_lib.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * <p> 介绍：选择国家码 </p>
 */
public class FragmentPhoneCountry extends BaseLanguageFragment {

    /**
     * Bundle key shared with FragmentPhone, which reads the selected code under it.
     */
    public static final String COUNTRY_CODE = "country_code";

    /**
     * Filled by ViewInjector.inject from the layout inflated in onInitView; null before that.
     */
    @ViewMapping(str_ID = "global_nav_bar_phone_country", type = "id")
    SdkHeadTitleView mGlobalNavBarPhoneCountry;
    @ViewMapping(str_ID = "global_recycle_phone_country", type = "id")
    RecyclerView mGlobalRecyclePhoneCountry;
    @ViewMapping(str_ID = "global_warm_net_error", type = "id")
    ConstraintLayout mGlobalWarmNetError;
    @ViewMapping(str_ID = "global_warm_net_retry", type = "id")
    Button mGlobalWarmNetRetry;

    /**
     * Holds the list given to the current adapter so the row click handler can map a position back
     * to its code; replaced on each load.
     */
    private List<CountryCodeBean.CountryCode> mCountryCodes;

    /**
     * Written after each successful fetch and read only when a fetch fails.
     */
    private File mCountryCodeCache;

    @Override
    protected void onInitData() {
        // Only a path is built here, inside the external cache directory; nothing is read or
        // written until the fetch started next finishes.
        mCountryCodeCache = new File(mActivity.getExternalCacheDir(), "CountryCodeCache");
        getCountryCode();
    }

    @Override
    protected View onInitView(final View rootView) {
        final ConstraintLayout inflate = (ConstraintLayout) LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_login_phone_country"), null);
        ViewInjector.inject(this, inflate);
        initNavBarView();
        initOnClickAction();
        return inflate;
    }

    @Override
    protected void refreshViewForLanguageChanged(final Context context) {

    }

    private void getCountryCode() {
        ApiServiceManager.listCountryCodes(mActivity, new DataObserver<CountryCodeBean>(mActivity) {
            @Override
            protected String getTag() {
                return FragmentPhoneCountry.this.toString();
            }

            @Override
            protected void onSuccess(final CountryCodeBean data) {
                // The cache write runs on its own thread while the list is built at once on the
                // callback's thread, so the screen does not wait for the file; without storage
                // permission nothing is cached.
                if (StoragePermissionChecker.hasStoragePermission(FragmentPhoneCountry.this.mActivity)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.writeTextToPath(mCountryCodeCache.getPath(), new Gson().toJson(data));
                        }
                    }).start();
                }
                initRecycleCountry(data);
            }

            @Override
            protected void onError(final int code, final String errorMsg) {
                FileLogger.error("getCountryCode error: code:" + code + "  errorMsg:" + errorMsg);
                // 请求失败时尝试读取本地缓存的国家码
                if (StoragePermissionChecker.hasStoragePermission(FragmentPhoneCountry.this.mActivity) && FileUtils.fileExists(mCountryCodeCache)) {
                    Observable.create(new ObservableOnSubscribe<CountryCodeBean>() {
                        @Override
                        public void subscribe(final ObservableEmitter<CountryCodeBean> emitter) throws Exception {
                            // The file is read and parsed on the io scheduler, and the result is
                            // delivered on the main thread so the RecyclerView can be updated. The
                            // subscription is never disposed, so the result can arrive after the
                            // page has closed.
                            emitter.onNext(new Gson().fromJson(FileUtils.readText(mCountryCodeCache), CountryCodeBean.class));
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CountryCodeBean>() {
                        @Override
                        public void onSubscribe(final Disposable d) {

                        }

                        @Override
                        public void onNext(final CountryCodeBean codeBean) {
                            initRecycleCountry(codeBean);
                        }

                        @Override
                        public void onError(final Throwable e) {
                            // An error while reading or parsing the cache (an empty file gives a
                            // null bean) shows the same retry view as having no cache.
                            mGlobalWarmNetError.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    mGlobalWarmNetError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initRecycleCountry(final CountryCodeBean codeBean) {
        // A new layout manager and adapter are made on every call, so a retry or cache load
        // replaces the previous list, and hiding the error view clears one shown by an earlier
        // failure.
        mCountryCodes = codeBean.getCodes();
        mGlobalWarmNetError.setVisibility(View.GONE);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        final CountryCodeAdapter adapter = new CountryCodeAdapter(mActivity, mCountryCodes);
        mGlobalRecyclePhoneCountry.setLayoutManager(layoutManager);
        mGlobalRecyclePhoneCountry.setAdapter(adapter);
        adapter.setListener(new CountryCodeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                final Bundle args = new Bundle();
                // The position indexes mCountryCodes, the same list handed to the adapter, so each
                // row maps to its own code.
                args.putString(COUNTRY_CODE, mCountryCodes.get(position).getCountryCode());
                goBack(args);
            }
        });
    }

    private void initNavBarView() {
        mGlobalNavBarPhoneCountry.setLeftVisibility(View.VISIBLE);
        mGlobalNavBarPhoneCountry.setTitleText(ResourceUtils.getString(mActivity, "global_lib_phone_select_country"));
        mGlobalNavBarPhoneCountry.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                // Goes back without a result Bundle; FragmentPhone only updates its label when a
                // non-null Bundle arrives, so the label keeps its previous text.
                goBack();
            }

            @Override
            public void clickNavClose() {

            }
        });
    }

    private void initOnClickAction() {
        mGlobalWarmNetRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Retry repeats the whole fetch, including the cache fallback on failure; the
                // error view stays visible until a load succeeds and initRecycleCountry hides it.
                getCountryCode();
            }
        });
    }
}
