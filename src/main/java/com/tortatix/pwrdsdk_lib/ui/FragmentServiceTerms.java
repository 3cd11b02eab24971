/*
 * Shows a web page given by the "url" argument inside the SDK frame, with a progress bar, a title
 * taken from the page, and an error panel with a retry button. The WebChromeClient drives progress
 * and title. The WebViewClient decides when toErrorView swaps the WebView for the error panel. The
 * isError flag they share blanks the title while the panel is up. Links load inside the same
 * WebView, and back walks its history before leaving the fragment. Opening, errors and retries are
 * recorded against the URL.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.ui.view.SdkHeadTitleView;

public class FragmentServiceTerms extends BaseLanguageFragment {

    private static final String TAG = "FragmentServiceTerms---";

    @ViewMapping(str_ID = "terms_sdkHeadTitleView", type = "id")
    private SdkHeadTitleView mSdkHeadTitleView;

    @ViewMapping(str_ID = "terms_progress", type = "id")
    private ProgressBar mProgressBar;

    @ViewMapping(str_ID = "terms_webView", type = "id")
    private WebView mWebView;

    @ViewMapping(str_ID = "global_warm_prompt_error", type = "id")
    private ConstraintLayout mNetErrorLayout;

    /**
     * Stays null when there are no arguments or no "url" key; it is also the label for every
     * analytics event here.
     */
    private String mUrl;

    /**
     * Set by toErrorView and cleared only by the retry button; while true, each received page
     * title is replaced by "".
     */
    private boolean isError = false;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            mUrl = getArguments().getString("url");
        }
    }

    @Override
    protected View onInitView(View rootView) {
        rootView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayout(mActivity,"global_fragment_service_terms"),null);
        ViewInjector.inject(this,rootView);
        setView();
        return rootView;
    }

    private void setView() {
        // Shows the header's back arrow and routes it to goBack(); the close action is left empty.
        mSdkHeadTitleView.setLeftVisibility(View.VISIBLE);
        mSdkHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            @Override
            public void clickNavClose() {

            }
        });
        // The retry button lives inside the error panel and is found by resource name rather than
        // by injection.
        final Button errorButton =  mNetErrorLayout.findViewById(ResourceUtils.getId(mActivity,"global_warm_prompt_retry"));
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before reloading so the reloaded page's title shows; if the
                // reload fails again, an error callback sets it again.
                isError = false;
                mNetErrorLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.reload();
                DfgaRecorder.recordClickPPTipsSubpageRetryButton(mActivity,mUrl);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                FileLogger.debug(TAG + "onProgressChanged : " + newProgress);
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (isError) {
                    mSdkHeadTitleView.setTitleText("");
                } else {
                    mSdkHeadTitleView.setTitleText(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                FileLogger.debug(TAG + "onPageFinished");
                // The bar is hidden when a page finishes and shown again when the next one starts,
                // while onProgressChanged supplies its value.
                mProgressBar.setVisibility (View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                FileLogger.debug(TAG + "onPageStarted");
                mProgressBar.setVisibility (View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23, errors are handled by the request-based overload below, which can
                // tell main-frame failures from subresource ones. The version check keeps this
                // legacy callback from also switching views there.
                if (Build.VERSION.SDK_INT < 23) {
                    FileLogger.error("onReceivedError 23以下");
                    toErrorView();
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document shows the error panel; failing images or
                // scripts leave the page visible.
                if ( request.isForMainFrame() ) {
                    toErrorView();
                    FileLogger.error(TAG + "onReceivedError 23及以上");
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int code = errorResponse.getStatusCode();
                // Only 404 and 500 of the main document replace the page. Every other HTTP error
                // status, and any error of an image or script, is just logged.
                if ((404 == code || 500 == code) && request.isForMainFrame()) {
                    toErrorView();
                }
                FileLogger.error(TAG + "statusCode:" + code + "\turl:" + ((request == null || request.getUrl() == null) ? "null" : request.getUrl().toString()));
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Every SSL error, of any kind, replaces the page with the error panel and records
                // an error for mUrl.
                super.onReceivedSslError(webView, handler, sslError);
                toErrorView();
                FileLogger.error(TAG + "onReceivedSslError : ");
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                FileLogger.debug(TAG + "shouldOverrideUrlLoading : "+request.getUrl().toString());
                String url = request.getUrl() == null ? "" : request.getUrl().toString();
                if (TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                // A non-empty URL is loaded in this same WebView and consumed with true, so
                // navigation stays in this fragment and builds the history that onBackPressed
                // walks. An empty URL falls back to the default handling.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FileLogger.debug(TAG + "shouldOverrideUrlLoading : "+url);
                if (TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                view.loadUrl(url);
                return true;
            }
        });
        // Loading starts only after both clients are installed, so the first page's progress,
        // title and errors all reach them. The open event is recorded right away, whatever the
        // load's outcome.
        mWebView.loadUrl(mUrl);
        DfgaRecorder.recordOpenPPTipsSubpageView(mActivity,mUrl);
    }

    /**
     * Each call records an error event for mUrl; the panel stays until the retry button hides it
     * again.
     */
    private void toErrorView() {
        isError = true;
        mWebView.setVisibility(View.GONE);
        mNetErrorLayout.setVisibility(View.VISIBLE);
        DfgaRecorder.recordOpenPPTipsSubpageError(mActivity,mUrl);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        refreshTextView(context);
    }

    /**
     * Only the retry button's text is refreshed, because the title comes from the page itself.
     */
    private void refreshTextView(Context context) {
        Button errorButton =  mNetErrorLayout.findViewById(ResourceUtils.getId(context,"global_warm_prompt_retry"));
        errorButton.setText(ResourceUtils.getString(context,"global_lib_retry"));
    }

    /**
     * Back first steps through the WebView's history, and only when none is left does the base
     * class handle it. For example, after following two links, two presses return to the first
     * page and a third leaves the fragment.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
