/*
 * Shows a privacy-policy prompt whose HTML comes from an asset template filled with session text,
 * and reports the user's choice. The mIsFirst flag, read from the "isfirst" argument, picks the
 * template, the analytics page label and what "disagree" does. On the first screen, disagree swaps
 * in a second instance of this fragment with isfirst set to false; on the second screen, it sends
 * the refusal. Agree on either screen, and a second-screen refusal, call
 * ApiServiceManager.agreePrivacy with 1 or 0. Each then notifies the session's
 * OnPrivacyStateListener and finishes the activity, whether the request succeeds or fails. Links
 * tapped in the page open FragmentServiceTerms instead of navigating in place.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.ui.view.SdkHeadTitleView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class FragmentPrivacyPolicy extends BaseLanguageFragment {

    private static final String TAG = "FragmentPrivacyPolicy---";

    @ViewMapping(str_ID = "policy_sdkHeadTitleView", type = "id")
    private SdkHeadTitleView mSdkHeadTitleView;

    @ViewMapping(str_ID = "policy_agree", type = "id")
    private Button mAgreeButton;

    @ViewMapping(str_ID = "policy_disagree", type = "id")
    private Button mDisAgreeButton;

    @ViewMapping(str_ID = "policy_webView", type = "id")
    private WebView mWebView;

    /**
     * Defaults to true, so a fragment created without arguments, or without an "isfirst" key,
     * shows the first prompt.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            mIsFirst = getArguments().getBoolean("isfirst", true);
        }
    }

    @Override
    protected View onInitView(View rootView) {
        // The passed-in rootView is ignored and a freshly inflated layout is returned instead.
        // Injection must come before setView and setAction, because both dereference the
        // @ViewMapping fields, which nothing else in this class assigns.
        rootView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayout(mActivity,"global_fragment_privacy_policy"),null);
        ViewInjector.inject(this,rootView);
        setView();
        setAction();
        return rootView;
    }

    private void setAction() {
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded with page label "1" or "2" before the request starts, so
                // it is logged even though the activity finishes as soon as the request ends.
                recordEvent(1);
                //点同意
                ApiServiceManager.agreePrivacy(mActivity, 1, new DataObserver<Object>(mActivity) {
                    @Override
                    protected void onSuccess(Object data) {
                        if (PwrdSessionState.getInstance().getPrivacyStateListener() != null) {
                            PwrdSessionState.getInstance().getPrivacyStateListener().onAgreed();
                        }
                        mActivity.finish();
                    }

                    @Override
                    protected void onError(int errCode, String message) {
                        // A failed request is only written to the file log. The listener still
                        // hears onAgreed and the activity still closes, so the user's choice never
                        // depends on the network.
                        FileLogger.error("---DataObserver---notifyPrivacyRead" + "\tcode:" + errCode + "\terrorMsg:" + message);
                        //接口失败也返回成功
                        if (PwrdSessionState.getInstance().getPrivacyStateListener() != null) {
                            PwrdSessionState.getInstance().getPrivacyStateListener().onAgreed();
                        }
                        mActivity.finish();
                    }

                    @Override
                    protected String getTag() {
                        return FragmentPrivacyPolicy.this.toString();
                    }
                });
            }
        });

        mDisAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordEvent(0);
                // On the first screen no request is sent. The prompt is replaced by a new instance
                // of this class with "isfirst" false, which loads disagreeServiceTerms.html and
                // makes the next disagree click final.
                if (mIsFirst) {
                    //点不同意，跳转
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isfirst",false);
                    switchFragment(FragmentPrivacyPolicy.class,bundle);
                } else {
                    //点不同意(第二次)
                    ApiServiceManager.agreePrivacy(mActivity, 0, new DataObserver<Object>(mActivity) {
                        @Override
                        protected void onSuccess(Object data) {
                            if (PwrdSessionState.getInstance().getPrivacyStateListener() != null) {
                                PwrdSessionState.getInstance().getPrivacyStateListener().onDisagreed();
                            }
                            mActivity.finish();
                        }

                        @Override
                        protected void onError(int errCode, String message) {
                            // As on the agree path, a failure is only logged: onDisagreed still
                            // fires and the activity still finishes.
                            FileLogger.error("---DataObserver---notifyPrivacyRead" + "\tcode:" + errCode + "\terrorMsg:" + message);
                            //接口失败也返回成功
                            if (PwrdSessionState.getInstance().getPrivacyStateListener() != null) {
                                PwrdSessionState.getInstance().getPrivacyStateListener().onDisagreed();
                            }
                            mActivity.finish();
                        }

                        @Override
                        protected String getTag() {
                            return FragmentPrivacyPolicy.this.toString();
                        }
                    });
                }
            }
        });
    }

    private void setView() {
        mSdkHeadTitleView.setTitleText(ResourceUtils.getString(mActivity,"global_lib_tips"));
        // Every link navigation in the policy page is consumed by returning true, so this WebView
        // never leaves the local page. A non-empty URL is passed as the "url" argument to a
        // FragmentServiceTerms that shows it.
        mWebView.setWebViewClient(new WebViewClient() {
            // The WebView calls this request-based overload on newer platforms and the String
            // overload below on older ones; both route non-empty URLs the same way.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null URL becomes "", which is still consumed but opens nothing.
                String url = request.getUrl() == null ? "" : request.getUrl().toString();
                if (!TextUtils.isEmpty(url)) {
                    //http跳转
                    Bundle bundle = new Bundle();
                    bundle.putString("url",url);
                    switchFragment(FragmentServiceTerms.class,bundle);
                }
                FileLogger.debug(TAG + url + "跳转协议 24及以上");
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    //http跳转
                    Bundle bundle = new Bundle();
                    bundle.putString("url",url);
                    switchFragment(FragmentServiceTerms.class,bundle);
                    FileLogger.debug(TAG + url + "跳转协议 24以下");
                }
                return true;
            }
        });

        if (mIsFirst) {
            getFromAssets("serviceTerms.html");
            FileLogger.debug(TAG + "打开第一次温馨提示界面");
        } else {
            getFromAssets("disagreeServiceTerms.html");
            FileLogger.debug(TAG + "打开用户不同意界面");
        }

        // The view is recorded as opened with "success" as soon as the asset read is started,
        // before that asynchronous read has succeeded or failed.
        if (mIsFirst) {
            DfgaRecorder.recordOpenPPTipsView(mActivity,"success");
        } else {
            DfgaRecorder.recordOpenSecondPPTipsView(mActivity,"success");
        }
    }

    /**
     * Reads the named asset on an IO thread and loads it into the WebView on the main thread.
     * Lines are joined without their line breaks, so the template must not rely on newlines: a
     * line "a" followed by "b" becomes "ab".
     */
    private void getFromAssets(final String fileName) {
        Observable observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName),Charset.forName("UTF-8"));
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line;
                StringBuilder result = new StringBuilder();
                while((line = bufReader.readLine()) != null)
                    result.append(line);
                bufReader.close();
                //把读到的内容发射出去
                emitter.onNext(result.toString());
                //发射完毕
                emitter.onComplete();
            }
        });

        Observer observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // The template is used as a String.format pattern with one argument: the session's
                // consent text on the first screen, or its refusal text on the second. The
                // argument is substituted for the template's format specifier, so a literal
                // percent sign in the template must be written "%%" or format throws.
                String content = String.format(s,mIsFirst? PwrdSessionState.getInstance().getPrivacyContentText() : PwrdSessionState.getInstance().getPrivacyDisagreeText());
                // fixContent runs on the filled template before it is handed to the WebView as
                // UTF-8 HTML.
                mWebView.loadData(fixContent(content) , "text/html", "UTF-8");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                FileLogger.error(TAG + "打开本地模板文件异常");
            }

            @Override
            public void onComplete() {

            }
        };
        observable.subscribeOn(Schedulers.io())                 //在IO线程读取文件
                .observeOn(AndroidSchedulers.mainThread())          //回到主线程去处理读取结果
                .subscribe(observer);
    }

    private String fixContent(String old_content ) {
        if (old_content == null || "".equals(old_content)) {
            return "";
        }

        try {
            return old_content.replaceAll("=http://", URLEncoder.encode("=http://", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return old_content;
        }
    }



    /**
     * Only the header title is refreshed on a language change; the loaded page keeps its text.
     */
    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        refreshTextView(context);
    }

    private void refreshTextView(Context context) {
        mSdkHeadTitleView.setTitleText(ResourceUtils.getString(context,"global_lib_tips"));
    }

    /**
     * On the first screen, back counts as a refusal: the listener hears onDisagreed and a disagree
     * click is recorded with page label "0", unlike the buttons' "1" or "2". No agreePrivacy
     * request is sent. On the second screen back only does the base-class handling, which runs in
     * both cases.
     */
    @Override
    public void onBackPressed() {
        if (mIsFirst) {
            //记录统计
            if (PwrdSessionState.getInstance().getPrivacyStateListener() != null) {
                PwrdSessionState.getInstance().getPrivacyStateListener().onDisagreed();
            }
            DfgaRecorder.recordClickPPTipsDisagreeButton(mActivity,"0");
        }
        super.onBackPressed();
    }

    /**
     * Type 0 records a disagree click and type 1 an agree click, each labelled "1" for the first
     * screen and "2" for the second. Any other value only logs an error.
     */
    private void recordEvent(int type) {
        String page = mIsFirst ? "1" : "2";
        switch (type) {
            case 0:
                //点击不同意按钮
                DfgaRecorder.recordClickPPTipsDisagreeButton(mActivity,page);
                break;
            case 1:
                //点击同意按钮
                DfgaRecorder.recordClickPPTipsAgreeButton(mActivity,page);
                break;
            default:
                FileLogger.error(TAG + "recordEvent type is error");
                break;
        }
    }

    /**
     * Held by PwrdSessionState. Every caller in this class checks it for null first, so with no
     * listener set a choice is only recorded and the activity closed.
     */
    public interface OnPrivacyStateListener {
        void onDisagreed();

        void onAgreed();
    }
}
