/*
 * Plays a cached advertisement video in a small window laid over the app, with a title, a close
 * button and a play button that opens the advertised link in Google Play. show checks that no
 * float is playing or attached and that the video file exists. It then loads the ad data, inflates
 * the view, adds it to the WindowManager and starts the video once it is prepared. pause and
 * resume keep the playback point in playPosition. dismiss, reached from the close button or when
 * the video ends, resets that point and removes the window. The single instance keeps these views
 * between calls, so each method acts on the float shown last.
 */
package com.tortatix.pwrdsdk_lib.advideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.bean.AdvertisementVideoBean;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.FileUtils;

import java.io.File;

public class AdVideoFloatViewManager {
    private static AdVideoFloatViewManager instance;
    private int playPosition = 0;
    private AdvertisementVideoBean adBean;
    private VideoView videoView;
    private ProgressBar progressBar;
    private View floatView;
    private WindowManager windowManager;

    /**
     * Created on the first call; later calls return the same object, which owns the one float.
     */
    public static AdVideoFloatViewManager getInstance() {
        if (instance == null) {
            instance = new AdVideoFloatViewManager();
        }
        return instance;
    }

    // 加载广告数据
    private void loadAdBean(Context context) {
        // The bean is re-read on every show, so the title and jump URL follow the stored JSON at
        // that moment.
        String adDataJson = AccountUtils.getAdVideoData(context);
        Gson gson = new Gson();
        adBean = gson.fromJson(adDataJson, AdvertisementVideoBean.class);
    }

    // 初始化浮层
    private void initFloatView(final Context context) {
        // Inflated with a null parent because the view becomes the root of its own window. This
        // must run after loadAdBean, since the title is read from adBean below.
        floatView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "global_ad_video_float"), null);
        videoView = floatView.findViewById(ResourceUtils.getId(context, "global_ad_video"));
        progressBar = floatView.findViewById(ResourceUtils.getId(context, "global_ad_progress"));
        ImageView imgClose = floatView.findViewById(ResourceUtils.getId(context, "global_ad_img_close"));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvGameName = floatView.findViewById(ResourceUtils.getId(context, "global_ad_tv_game_name"));
        tvGameName.setText(adBean.getAdTitle());
        Button btnPlay = floatView.findViewById(ResourceUtils.getId(context, "global_ad_btn_play"));
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded before the intent is sent, so it is counted even when
                // Google Play cannot be opened.
                DfgaRecorder.recordClickPlayButtonOnAd(context, adBean.getAdJumpUrl());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(adBean.getAdJumpUrl()));
                try {
                    //启动google play
                    intent.setPackage("com.android.vending");
                    // Because the intent is limited to that package, a device without it throws
                    // ActivityNotFoundException, which the catch below logs.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileLogger.error("go to play store error");
                    FileLogger.error("url:" + adBean.getAdJumpUrl());
                }
            }
        });
    }

    //添加到主面板
    private void addFloatView(Context context, int x, int y) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window beneath, so the app behind still
        // receives it while the ad plays.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Measured with no constraints so the window takes the layout's natural size; x and y then
        // count from the top-left corner because of the TOP|START gravity.
        floatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int floatViewWidth = floatView.getMeasuredWidth();
        int floatViewHeight = floatView.getMeasuredHeight();
        layoutParams.width = floatViewWidth;
        layoutParams.height = floatViewHeight;
        layoutParams.x = x;
        layoutParams.y = y;
        try {
            //添加到主面板
            windowManager.addView(floatView, layoutParams);
        } catch (Exception e) {
            FileLogger.debug("----AdVideoFloatViewManager----add VideoView is error: " + e.getMessage());
        }
    }

    //初始化视频
    private void initVideo(Context context) {
        // Same path that show checked, so the file is known to exist when this runs.
        String videoPath = context.getExternalCacheDir() + File.separator + "AdVideo.mp4";
        videoView.setVideoPath(videoPath);
        videoView.requestFocus();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                FileLogger.debug("----AdVideoFloatViewManager----VideoView is complete");
                dismiss();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                FileLogger.debug("----AdVideoFloatViewManager----VideoView is prepared");
                progressBar.setVisibility(View.GONE);
                // playPosition is 0 after a fresh show, because dismiss resets it.
                videoView.seekTo(playPosition);
                videoView.start();
            }
        });
    }

    // 展示浮层
    public void show(final Context context, int x, int y) {
        if (videoView != null && videoView.isPlaying()) return;
        // A float still attached but paused is the one shown too; a second is not added over it.
        if (floatView != null && floatView.getParent() != null) return;

        String videoPath = context.getExternalCacheDir() + File.separator + "AdVideo.mp4";
        if (!FileUtils.pathExists(videoPath)) {
            FileLogger.error("----AdVideoFloatViewManager----AdVideo.mpe is not exit");
            return;
        }
        loadAdBean(context);
        initFloatView(context);
        addFloatView(context, x, y);
        initVideo(context);
    }

    public void resume() {
        if (floatView == null || videoView == null || videoView.isPlaying()) return;

        // Seeks and starts directly, without waiting for a prepare callback. Example: a pause at
        // 12500 ms stored playPosition 12500, so playback continues from there.
        progressBar.setVisibility(View.GONE);
        videoView.seekTo(playPosition);
        videoView.start();
    }

    public void pause() {
        if (floatView == null || videoView == null || !videoView.isPlaying()) return;

        playPosition = videoView.getCurrentPosition();
        // The progress bar stays visible while paused and is hidden again by resume or onPrepared.
        progressBar.setVisibility(View.VISIBLE);
        videoView.pause();
    }

    //隐藏浮层
    public void dismiss() {
        if (floatView != null && floatView.getParent() != null) {
            // Reset so the next show plays from the start. suspend releases the player before the
            // view leaves the window, and a float that is not attached is left untouched.
            playPosition = 0;
            videoView.suspend();
            try {
                windowManager.removeViewImmediate(floatView);
            } catch (Exception e) {
                FileLogger.debug("----AdVideoFloatViewManager----remove VideoView is error: " + e.getMessage());
            }
        }
    }


}
