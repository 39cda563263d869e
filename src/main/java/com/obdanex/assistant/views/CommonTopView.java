/*
 * Acts as an action bar: it inflates common_top_view into itself and keeps references to the back
 * button, the right image button, the right text button and two titles. Setters that supply text
 * or an image also make that child visible, while separate flag methods show or hide it. Click
 * wiring for the right-hand buttons works only when the Context given to the constructor
 * implements View.OnClickListener. Otherwise a message built from the current activity path is
 * logged and no listener is attached.
 */
package com.obdanex.assistant.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppUtil;

/**
 * 通用的ActionBar
 * 
 */
public class CommonTopView extends RelativeLayout {

    private LayoutInflater inflater;
    private View layout;
    private TextView appTextView, countTextView;
    private ImageButton goback;
    /**
     * Kept so setters can resolve string resources and so the right-hand buttons can use it as
     * their click listener.
     */
    private Context context;
    private ImageButton rightImageButton;
    private Button rightButton;
    private RelativeLayout topView;

    public CommonTopView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public CommonTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.common_top_view, this, true);
        topView = (RelativeLayout) layout.findViewById(R.id.top_view);
        goback = (ImageButton) layout.findViewById(R.id.goback);
        rightImageButton = (ImageButton) layout.findViewById(R.id.rightImageButton);
        rightButton = (Button) layout.findViewById(R.id.rightButton);
        appTextView = (TextView) layout.findViewById(R.id.app_title);
        countTextView = (TextView) layout.findViewById(R.id.count_title);
    }

    /**
     * Lets the bar itself take focus, including in touch mode.
     */
    public void setTopViewFocus() {
        topView.setFocusable(true);
        topView.setFocusableInTouchMode(true);
    }

    /**
     * The getters hand out the inflated children directly, so callers can change them beyond what
     * the setters cover.
     */
    public ImageButton getGoBackButton() {
        return goback;
    }

    public ImageButton getRightImageButton() {
        return rightImageButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getAppTitle() {
        return appTextView;
    }

    public TextView getCountTitle() {
        return countTextView;
    }

    public void setGoBackImageResource(int resourseID) {
        goback.setImageResource(resourseID);
        goback.setVisibility(View.VISIBLE);
    }

    public void setGoBackImageDrawable(Drawable drawable) {
        goback.setImageDrawable(drawable);
        goback.setVisibility(View.VISIBLE);
    }

    public void setRightImageResource(int resourseID) {
        rightImageButton.setImageResource(resourseID);
        rightImageButton.setVisibility(View.VISIBLE);
    }

    public void setRightImageDrawable(Drawable drawable) {
        rightImageButton.setImageDrawable(drawable);
        rightImageButton.setVisibility(View.VISIBLE);
    }

    /**
     * With true, the host Context becomes the click listener if it implements
     * View.OnClickListener; otherwise nothing is attached and a notice is printed. With false, any
     * listener is removed.
     */
    public void setRightImageButtonClick(boolean isShow) {
        if (isShow) {
            if (context instanceof View.OnClickListener) {
                rightImageButton.setOnClickListener((View.OnClickListener) context);
            } else {

                AppUtil.print(AppActivities.getActivityPath() + context.getString(R.string.common_text_no_onclicklistener));
            }
        } else {
            rightImageButton.setOnClickListener(null);
        }
    }

    public void setRightImageButtonVisible(boolean isShow) {
        if (isShow)
            rightImageButton.setVisibility(View.VISIBLE);
        else
            rightImageButton.setVisibility(View.GONE);
    }

    public void setRightTitle(String rightButtonTitle) {
        rightButton.setText(rightButtonTitle);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the text through the stored context; getString throws if the resource id is not
     * found.
     */
    public void setRightTitle(int resourseID) {
        rightButton.setText(context.getString(resourseID));
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setAppTitle(String appTitle) {
        appTextView.setText(appTitle);
        appTextView.setVisibility(View.VISIBLE);
    }

    public void setAppTitle(int resourseID) {
        appTextView.setText(context.getString(resourseID));
        appTextView.setVisibility(View.VISIBLE);
    }

    public void setCountTitleView(String countTitleView) {
        countTextView.setText(countTitleView);
        countTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Only toggles visibility; the text set earlier by setCountTitleView is kept.
     */
    public void setCountTitleViewVisible(boolean isVisible) {
        if (isVisible)
            countTextView.setVisibility(View.VISIBLE);
        else
            countTextView.setVisibility(View.GONE);
    }

    public void setRightButtonClick(boolean isShow) {
        if (isShow) {
            if (context instanceof View.OnClickListener) {
                rightButton.setOnClickListener((View.OnClickListener) context);
            } else {
                AppUtil.print(AppActivities.getActivityPath() + context.getString(R.string.common_text_no_onclicklistener));
            }
        } else {
            rightButton.setOnClickListener(null);
        }
    }

    public void setRightButtonVisible(boolean isShow) {
        if (isShow)
            rightButton.setVisibility(View.VISIBLE);
        else
            rightButton.setVisibility(View.GONE);
    }

    /**
     * Sets clickability, the click listener and the look together. When disabled, the listener is
     * removed as well as the image being dimmed.
     */
    public void setRightImageButtonClickable(boolean clickable) {

        rightImageButton.setClickable(clickable);
        if (clickable) {
            // setAlpha with an int uses ImageView's image alpha on a 0 to 255 scale: 255 is fully
            // opaque and 100 dims the image to about 39%.
            rightImageButton.setAlpha(255);
            if (context instanceof View.OnClickListener) {
                rightImageButton.setOnClickListener((View.OnClickListener) context);
            } else {

                AppUtil.print(AppActivities.getActivityPath() + context.getString(R.string.common_text_no_onclicklistener));
            }
        } else {

            rightImageButton.setAlpha(100);
            rightImageButton.setOnClickListener(null);
        }
    }
}
