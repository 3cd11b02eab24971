/*
 * Shows a web page chosen by the show type in a WebView, with a header title, a progress bar and
 * an error panel that has a retry button. onInitData builds the starting URL from session state,
 * and onInitView injects the views and then calls setViews. setViews configures the WebView,
 * installs the clients and loads mUrl, so mUrl must be set before the view is created. The client
 * callbacks toggle the progress bar, switch to the error panel and set isReceiveError. On each
 * page finish, recordEvent reads that flag to report success or failure to analytics. Back first
 * steps through the WebView history.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.ui.view.SdkHeadTitleView;

/**
 * 展示url地址的webView
 */
public class FragmentTitleWebView extends BaseLanguageFragment {

    public static final String TAG = "---FragmentTitleWebView---";

    /**
     * Bundle key for the show type; its value should be one of the four constants below, and
     * onInitData falls back to USER_HELP_VIEW when the key is absent.
     */
    public static final String WEBVIEW_SHOW_TYPE = "webview_show_type";

    /**
     * The show type picks the base URL, the header title, how links are handled and which
     * analytics events are recorded.
     */
    public static final int USER_HELP_VIEW = 1001;
    public static final int USER_PROTOCOL_VIEW = 1002;
    public static final int LOGIN_PRIVACY_VIEW = 1003;
    public static final int LOGIN_PROTOCOL_VIEW = 1004;

    @ViewMapping(str_ID = "global_title_web_view_title", type = "id")
    private SdkHeadTitleView mHeadTitleView;
    @ViewMapping(str_ID = "global_title_web_view_progress", type = "id")
    private ProgressBar mProgressBar;
    @ViewMapping(str_ID = "global_title_web_view_retry", type = "id")
    private Button mRetryBtn;
    @ViewMapping(str_ID = "global_title_web_view_web", type = "id")
    private WebView mWebView;
    @ViewMapping(str_ID = "global_warm_prompt_error", type = "id")
    private ConstraintLayout mErrorView;

    private int mShowType;

    /**
     * Starts as the built page address, then shouldOverrideUrlLoading overwrites it with each
     * followed link, so retry reloads the last link rather than the first page.
     */
    private String mUrl;

    /**
     * Set only by showErrorView and cleared only by loadUrl; it decides whether onReceivedTitle
     * shows the page title and whether recordEvent reports "failed" or "success".
     */
    private boolean isReceiveError;

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments mShowType stays 0, which matches none of the branches below, so
            // mUrl stays null.
            mShowType = bundle.getInt(WEBVIEW_SHOW_TYPE, USER_HELP_VIEW);
        }

        FileLogger.debug(TAG + "onInitData showHelpView : " + mShowType);

        // The page address is one of the session URLs followed by the shared
        // "global_lib_html_suffix" string. The privacy and protocol login views share the privacy URL
        // as their base.
        if (mShowType == USER_HELP_VIEW) {//展示帮助中心
            mUrl = PwrdSessionState.getInstance().getHelpUrl() + ResourceUtils.getString(mActivity,
                "global_lib_html_suffix");
        } else if (mShowType == USER_PROTOCOL_VIEW) {//展示用户协议
            mUrl = PwrdSessionState.getInstance().getProtocolUrl() + ResourceUtils.getString(mActivity, "global_lib_html_suffix");
        } else if (mShowType == LOGIN_PRIVACY_VIEW || mShowType == LOGIN_PROTOCOL_VIEW){
            mUrl = PwrdSessionState.getInstance().getPrivacyUrl() + ResourceUtils.getString(mActivity,
                "global_lib_html_suffix");
        }
        FileLogger.debug(TAG + "url : " + mUrl);
    }

    @Override
    protected View onInitView(View view) {
        // Inflates with no parent, then fills the ViewMapping fields; injection must come before
        // setViews, which dereferences every one of those fields.
        ConstraintLayout contentView = (ConstraintLayout) LayoutInflater.from(mActivity)
            .inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_title_webview"), null);
        ViewInjector.inject(this, contentView);
        setViews();
        return contentView;
    }

    private void setViews() {
        mHeadTitleView.setVisibility(View.VISIBLE);
        mHeadTitleView.setLeftVisibility(View.VISIBLE);
        mHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                onBackPressed();
            }

            @Override
            public void clickNavClose() {

            }
        });
        // Hides the error panel before loadUrl, and loadUrl clears isReceiveError, so the new
        // attempt starts with a visible WebView and a fresh error state.
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorView();//页面重新进行显示，取消错误页面
                loadUrl(mUrl);
            }
        });

        // Sets the resource title first; onReceivedTitle later replaces it with the page's own
        // title.
        initResourcesView(mActivity);

        // JavaScript is on, while caching, DOM storage and saving of passwords and form data are
        // all off, so every load fetches the page again.
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(false);

        mWebView.requestFocus();
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires after a failed load; by then showErrorView has set
                // isReceiveError, so recordEvent logs that page as "failed".
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                recordEvent(url);//记录地址是否加载成功失败
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                FileLogger.error(TAG + "onReceivedError : errorCode = " + errorCode + " description = " + description
                    + " failingUrl = " + failingUrl);
                showErrorView();//显示错误页面
            }

            @TargetApi(Build.VERSION_CODES.M)//跳过lint
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                FileLogger.error(TAG + "onReceivedError : ");
                // Subresource failures are only logged, so a missing image does not hide an
                // otherwise loaded page.
                if (request.isForMainFrame()) {
                    showErrorView();//显示错误页面
                }
            }

            @TargetApi(Build.VERSION_CODES.M) //跳过lint
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                //这个方法在 M 版本之前不存在。在html部分资源加载失败的时候也会回调该方法（比如图片加载失败的时候）。
                // Only the main document's 404 or 500 shows the error view; failed subresources are
                // just logged.
                int statusCode = errorResponse.getStatusCode();
                if ((404 == statusCode || 500 == statusCode) && request.isForMainFrame()) {
                    showErrorView();//显示错误页面
                }

                FileLogger.error(TAG + "statusCode : " + statusCode);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                FileLogger.debug(TAG + "shouldOverrideUrlLoading : N " + request.getUrl());
                // Stores the link in mUrl before deciding how to load it, so the retry button
                // targets this link.
                mUrl = request.getUrl().toString();
                // For the help view, the default WebViewClient result decides the navigation; for
                // the other views the link is loaded in this same WebView and true is returned,
                // which keeps it in the back history that onBackPressed walks.
                if (mShowType == USER_HELP_VIEW) {
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FileLogger.debug(TAG + "shouldOverrideUrlLoading : < N " + url);
                mUrl = url;
                if (mShowType == USER_HELP_VIEW) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    view.loadUrl(mUrl);
                    return true;
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as a value from 0 to 100 and feeds the bar directly;
                // onPageStarted and onPageFinished handle its visibility.
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                FileLogger.debug(TAG + "onReceivedTitle : " + title);
                // After an error the title is blanked instead of showing whatever title the failed
                // page reports.
                if (!isReceiveError) {
                    mHeadTitleView.setTitleText(title);
                } else {
                    mHeadTitleView.setTitleText("");
                }
            }
        });

        loadUrl(mUrl);
    }

    /**
     * The only place isReceiveError is reset, so every load must go through here for the error
     * state to reflect the latest attempt.
     */
    private void loadUrl(String url) { //加载url之前需要重置错误默认值
        isReceiveError = false;
        mWebView.loadUrl(url);
    }

    /**
     * The check compares the finished URL against the session URL without the suffix added in
     * onInitData. For example, in the protocol view, a finished URL exactly equal to
     * getProtocolUrl() records nothing, while any other non-empty URL records a terms subpage
     * event. The help view records an event on every finish, with no URL and no outcome.
     */
    private void recordEvent(String url) {
        //日志记录打开网页
        if (!TextUtils.isEmpty(url) && mShowType == USER_PROTOCOL_VIEW && !url.equals(
            PwrdSessionState.getInstance().getProtocolUrl())) {
            DfgaRecorder.recordOpenTermsSubpageView(mActivity, url, isReceiveError ? "failed" : "success");
        }
        //隐私政策和用户协议页面
        if (!TextUtils.isEmpty(url) && (mShowType == LOGIN_PRIVACY_VIEW || mShowType == LOGIN_PROTOCOL_VIEW) && !url.equals(
                PwrdSessionState.getInstance().getPrivacyUrl())) {
            DfgaRecorder.recordOpenTermsViewWhenLogin(mActivity, url, isReceiveError ? "failed" : "success");
        }
        //日志记录打开帮助中心
        if (mShowType == USER_HELP_VIEW) {
            DfgaRecorder.recordOpenHelpView(mActivity);
        }
    }

    /**
     * Resets the header to the resource title, because a page title may already have replaced it.
     */
    private void showErrorView() {//显示错误view
        mErrorView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        isReceiveError = true;//标记加载出错
        initResourcesView(mActivity);//刷新标题文案
    }

    /**
     * Leaves isReceiveError set; the following loadUrl call clears it.
     */
    private void hideErrorView() {//隐藏错误view
        mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Any show type other than USER_HELP_VIEW, including 0, gets the law-article title.
     */
    private void initResourcesView(Context context) {
        if (mShowType == USER_HELP_VIEW) {//展示 帮助中心
            mHeadTitleView.setTitleText(ResourceUtils.getString(context, "global_lib_help"));
        } else {
            mHeadTitleView.setTitleText(ResourceUtils.getString(context, "global_lib_law_law_article"));
        }
    }

    @Override
    public void onBackPressed() {
        // Links followed inside the page are unwound one by one before the fragment itself is
        // left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // A language change restores the resource title, replacing any page title shown at that
        // moment.
        initResourcesView(context);
    }
}
