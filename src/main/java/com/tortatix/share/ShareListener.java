package com.tortatix.share;

/**
 * 分享结果回调; exactly one of these is called per Facebook share.
 */
public interface ShareListener {

    void onShareSuccess();

    void onShareCancel();

    /**
     * Also used for errors from the Facebook dialog itself. No reason is passed on.
     */
    void onShareFail();
}
