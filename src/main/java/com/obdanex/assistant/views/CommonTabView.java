/*
 * Draws a row of two or three equal-width tab buttons, inflated from fans_common_tab, with a
 * sliding indicator view beneath them. A setTabTitle overload fixes the tab count, hides the
 * center tab when there are two, and gives each tab and the indicator an equal share of the screen
 * width. Selecting a tab, by touch or by setTabSelect, animates the indicator from startX to endX.
 * The stored start point, the text colors and the click flags change only when that animation
 * ends. Touch selection also reports the tab's view id to the optional CommonTabClick callback.
 */
package com.obdanex.assistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdanex.assistant.R;
import com.cysanix.lib_v1.device.DeviceUtil;

/**
 * 通用的滚动导航
 */

public class CommonTabView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * indicator is the bar that slides under the selected tab; line2 is hidden in the two-tab
     * layout.
     */
    private View layout, indicator, line2;
    private TranslateAnimation animation;

    /**
     * Indicator offsets in pixels: startX is where the last animation left it and endX is where
     * the next one moves it.
     */
    private int startX = 0, endX = 0;
    public Button leftTab, centerTab, rightTab;
    /**
     * Number of visible tabs: 0 until a setTabTitle overload sets it to 2 or 3; setTabSelect
     * divides the screen width by it.
     */
    private int count = 0;

    private CommonTabClick callback;

    public CommonTabView(Context context) {
        super(context);
        this.context = context;

        initView(context);
    }

    public CommonTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.fans_common_tab, this, true);

        leftTab = (Button) layout.findViewById(R.id.leftTab);
        rightTab = (Button) layout.findViewById(R.id.rightTab);
        centerTab = (Button) layout.findViewById(R.id.centerTab);
        line2 = findViewById(R.id.line2);

        indicator = layout.findViewById(R.id.view);
        // The left tab starts as the selected one: it gets the title color while the others get
        // the content color, and it is made non-clickable.
        leftTab.setTextColor(context.getResources().getColor(R.color.list_item_title));
        centerTab.setTextColor(context.getResources().getColor(R.color.list_item_content));
        rightTab.setTextColor(context.getResources().getColor(R.color.list_item_content));

        leftTab.setOnClickListener(CommonTabView.this);
        centerTab.setOnClickListener(CommonTabView.this);
        rightTab.setOnClickListener(CommonTabView.this);
        leftTab.setClickable(false);
    }

    public int getViewHeigh() {
        ViewGroup.LayoutParams para = indicator.getLayoutParams();
        return para.height;
    }

    /**
     * Gives two tabs and the indicator half the screen width each, 540 px on a 1080 px screen; the
     * left tab's params object is edited and then also set on the right tab.
     */
    private void setTabWidth(Button lt, Button rt, View indicator) {
        ViewGroup.LayoutParams indicatorParams = indicator.getLayoutParams();
        indicatorParams.width = DeviceUtil.getScreenPixelsWidth() / 2;
        indicator.setLayoutParams(indicatorParams);
        ViewGroup.LayoutParams tabParams = lt.getLayoutParams();
        tabParams.width = DeviceUtil.getScreenPixelsWidth() / 2;
        lt.setLayoutParams(tabParams);
        rt.setLayoutParams(tabParams);
    }

    /**
     * Three-tab variant: every tab and the indicator get a third of the screen width, 360 px each
     * on a 1080 px screen.
     */
    private void setTabWidth(Button lt, Button ct, Button rt, View indicator) {
        ViewGroup.LayoutParams indicatorParams = indicator.getLayoutParams();
        indicatorParams.width = DeviceUtil.getScreenPixelsWidth() / 3;
        indicator.setLayoutParams(indicatorParams);
        ViewGroup.LayoutParams tabParams = lt.getLayoutParams();
        tabParams.width = DeviceUtil.getScreenPixelsWidth() / 3;
        lt.setLayoutParams(tabParams);
        ct.setLayoutParams(tabParams);
        rt.setLayoutParams(tabParams);
    }

    public void setTabTitle(String leftTitle, String rightTitle) {
        // An empty title keeps the text already on the button; null is not filtered out and is
        // passed on to setText.
        if (!"".equals(leftTitle)) {

            leftTab.setText(leftTitle);
        }
        if (!"".equals(rightTitle)) {

            rightTab.setText(rightTitle);
        }
        centerTab.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        setTabWidth(leftTab, rightTab, indicator);
        // setTabSelect reads this count to compute indicator offsets, so a title overload has to
        // run before it.
        count = 2;
    }

    /**
     * Stores the callback before delegating; a null cb replaces any callback set earlier.
     */
    public void setTabTitle(String leftTitle, String rightTitle, CommonTabClick cb) {
        this.callback = cb;
        setTabTitle(leftTitle, rightTitle);
    }

    public void setTabTitle(String leftTitle, String centerTitle, String rightTitle) {
        if (!"".equals(leftTitle)) {
            leftTab.setText(leftTitle);
        }
        if (!"".equals(centerTitle)) {
            centerTab.setText(centerTitle);
        }
        if (!"".equals(rightTitle)) {
            rightTab.setText(rightTitle);
        }
        setTabWidth(leftTab, centerTab, rightTab, indicator);
        count = 3;
    }

    public void setTabTitle(String leftTitle, String centerTitle, String rightTitle, CommonTabClick cb) {
        this.callback = cb;
        setTabTitle(leftTitle, centerTitle, rightTitle);
    }

    public void setLeftTabTitle(String title) {
        if (!"".equals(title)) {
            leftTab.setText(title);
        }
    }

    public void setCenterTabTitle(String title) {
        if (!"".equals(title)) {
            centerTab.setText(title);
        }
    }

    public void setRightTabTitle(String title) {
        if (!"".equals(title)) {
            rightTab.setText(title);
        }
    }

    /**
     * Builds a new 150 ms translation from startX to endX; setFillAfter keeps the indicator drawn
     * at endX because the view's real layout position never moves.
     */
    private void TransAnimation(final Button button) {
        animation = new TranslateAnimation(startX, endX, 0, 0);
        animation.setDuration(150);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Recording the end point makes the next animation start where this one stopped;
                // without it the indicator would jump back before sliding.
                startX = endX;

                leftTab.setTextColor(context.getResources().getColor(R.color.list_item_content));
                centerTab.setTextColor(context.getResources().getColor(R.color.list_item_content));
                rightTab.setTextColor(context.getResources().getColor(R.color.list_item_content));
                button.setTextColor(context.getResources().getColor(R.color.list_item_title));

                // All tabs are re-enabled and then only the chosen one is disabled, so tapping the
                // already selected tab does nothing.
                leftTab.setClickable(true);
                centerTab.setClickable(true);
                rightTab.setClickable(true);
                button.setClickable(false);
            }
        });
        indicator.startAnimation(animation);
    }

    public void setRightTabSelect() {
        this.endX = (DeviceUtil.getScreenPixelsWidth() / 2) + 2;
        TransAnimation(rightTab);
    }

    /**
     * Moves the indicator to a computed offset and never fires the callback. For 3 tabs on a 1080
     * px screen the center tab goes to 360 and the right tab to 720; with 2 tabs the right tab
     * goes to 540. Unknown ids are ignored.
     */
    public void setTabSelect(int selectTabId) {
        switch (selectTabId) {
            case R.id.leftTab:
                this.endX = 0;
                TransAnimation(leftTab);
                break;
            case R.id.centerTab:
                this.endX = DeviceUtil.getScreenPixelsWidth() / count;
                TransAnimation(centerTab);

                break;
            case R.id.rightTab:
                if (count == 3)
                    this.endX = DeviceUtil.getScreenPixelsWidth() * 2 / count;
                else
                    this.endX = DeviceUtil.getScreenPixelsWidth() / count;
                TransAnimation(rightTab);
                break;
            default:
                break;
        }
    }

    /**
     * Targets the tapped tab's current left edge, so layout must have run; the callback receives
     * the view id as soon as the animation starts, before colors and click flags change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftTab:
                endX = leftTab.getLeft();
                TransAnimation(leftTab);
                if (callback != null) {
                    callback.onCommonTabClick(v.getId());
                }
                break;
            case R.id.centerTab:
                endX = centerTab.getLeft();
                TransAnimation(centerTab);
                if (callback != null) {
                    callback.onCommonTabClick(v.getId());
                }
                break;
            case R.id.rightTab:
                endX = rightTab.getLeft();
                TransAnimation(rightTab);
                if (callback != null) {
                    callback.onCommonTabClick(v.getId());
                }
                break;
            default:
                break;
        }
    }

    public interface CommonTabClick {
        void onCommonTabClick(int tabId);
    }
}
