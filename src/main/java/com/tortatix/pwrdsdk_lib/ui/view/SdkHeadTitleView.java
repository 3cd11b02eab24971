package com.tortatix.pwrdsdk_lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;

/**
 * 各个页面顶部的标题栏：中间标题，左边返回，右边关闭，左右默认隐藏
 */
public class SdkHeadTitleView extends FrameLayout {

    private TextView mTitleText;
    private View mLeftView;
    private View mRightView;

    private ClickHeadListener mClickHeadListener;
    private OnClickHeaderListener mOnClickHeaderListener;

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the layout's root inside this FrameLayout.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "global_view_head_title"), this, true);
        // The ids are looked up by name, so the layout must define all three. The lookups are not
        // null-checked.
        mTitleText = findViewById(ResourceUtils.getId(context, "global_head_title_text"));
        mLeftView = findViewById(ResourceUtils.getId(context, "global_head_title_back"));
        mRightView = findViewById(ResourceUtils.getId(context, "global_head_title_close"));

        // The listener field is read at click time, so it may be set after construction. While it
        // is null, clicks are ignored.
        mLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickHeadListener != null) {
                    mClickHeadListener.clickNavBack();
                }
            }
        });
        mRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickHeadListener != null) {
                    mClickHeadListener.clickNavClose();
                }
            }
        });
        // Receives clicks on the bar outside the back and close views. Those two consume their own
        // clicks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickHeaderListener != null) {
                    mOnClickHeaderListener.onClickHeader();
                }
            }
        });
    }

    public void setTitleText(String title) {
        mTitleText.setText(title);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setLeftVisibility(int visibility) {
        mLeftView.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        mRightView.setVisibility(visibility);
    }

    public void setClickHeadListener(ClickHeadListener listener) {
        mClickHeadListener = listener;
    }

    public void setOnClickHeaderListener(OnClickHeaderListener listener) {
        mOnClickHeaderListener = listener;
    }

    public interface ClickHeadListener {
        void clickNavBack();

        void clickNavClose();
    }

    public interface OnClickHeaderListener {
        void onClickHeader();
    }
}
