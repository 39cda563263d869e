/*
 * A list view built on DataListView that adds a pull-down-to-refresh header and, once a listener
 * is registered, a vertical swipe gesture that shows or hides an outside info view. init inflates
 * and measures the header, then hides it with a negative top padding equal to its height. While
 * isRefreshable is true, onTouchEvent sends down, move, up and cancel events to helper methods;
 * these track startY, turn the pull distance into header padding, and update the int state.
 * changeHeaderViewByState draws the header from that state. A refresh calls
 * listAdapter.refreshData(); it starts when a released pull has fully revealed the header, or
 * through reLoadData or mHandler, and the caller ends it with onRefreshComplete. Scroll-state
 * hooks pause or resume image work while the list moves.
 */
package com.obdanex.assistant.views.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.util.imageload_util.ImageDownLoadUtil;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.DataLoader;
import com.cysanix.settings.ListViewDefaultCells;

/**
 * 封装的带有下拉刷新动作的 List
 */
public class DataPullListView extends DataListView {
    /**
     * 记录最近一次 {@code isChangeState} 调用是否改变了 state。<br>
     * state：0(松开刷新) 1(顶部下拉刷新) 2(正在刷新) 3(完成刷新)
     */
    private boolean isChangeState;
    /**
     * 为 true 时才处理下拉刷新的触摸事件
     */
    public boolean isRefreshable;
    /**
     * The header's top padding is what moves it: minus headContentHeight hides it fully, 0 shows
     * it at full height.
     */
    public LinearLayout headView;
    public LayoutInflater inflater;
    private TextView tipsTextview;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isRecored;
    /**
     * Measured once in init; it serves both as the hidden offset and as the header bottom needed
     * for release-to-refresh.
     */
    private int headContentHeight;
    /**
     * Y of the first recorded event in a gesture; distence is measured from it.
     */
    private int startY;
    /**
     * 垂直方向移动距离
     */
    private int distence;
    /**
     * X轴当前坐标
     */
    private float x;
    /**
     * Y轴当前坐标
     */
    private float y;
    /**
     * 记录了listView上一次移动的坐标值
     */
    private float lastMotionX;
    private float lastMotionY;

    /**
     * The event currently being handled, kept so the helper methods can read its coordinates
     * during the same onTouchEvent call.
     */
    private MotionEvent scrollEvent;
    /**
     * Holds one of the four constants below; changeHeaderViewByState draws the header from it.
     */
    protected int state;
    /**
     * RELEASE_To_REFRESH and REFRESHING also serve as message codes for mHandler.
     */
    private final static int RELEASE_To_REFRESH = 0;
    private final static int PULL_To_REFRESH = 1;
    protected final static int REFRESHING = 2;
    private final static int DONE = 3;
    /**
     * Finger travel is divided by this before it moves the header, e.g. a 240 px pull shifts the
     * header by 80 px.
     */
    private final static float RATIO = 3.0f;
    /**
     * Set when a refresh starts from a pull or from mHandler; cleared when DONE is drawn or a new
     * gesture is recorded.
     */
    private boolean isPullDownRefresh = false;
    /**
     * A vertical step must be larger than this scaled paging slop before the list takes over the
     * gesture.
     */
    private int mTouchSlop;
    /**
     * Raw pixel distance, not divided by RATIO, that a swipe must pass to show or hide the info
     * view.
     */
    private final int MIN_SLIDE_DISTENCE = 40;
    private boolean isLayoutShow;
    /**
     * Only setOnShowInfoListener sets this, so the show and hide gestures stay off until a
     * listener is registered.
     */
    private boolean hasUserInfo = false;
    /**
     * Set on down and on the first recorded move, cleared on up and cancel; an up without it only
     * resets isRecored.
     */
    private boolean actionStart = false;
    private OnShowInfoListener mInfoListener;
    private enum CURRENT_VIEW_STATE {
        /**
         * 初始状态，下一步可到达展示 {@code ACTION_LISTVIEW_REFRESH}
         */
        ACTION_DONE,
        /**
         * 下拉刷新 状态
         */
        ACTION_LISTVIEW_REFRESH,
        /**
         * 显示个人信息头像中界 状态
         */
        ACTION_INFORM_SHOW,
        /**
         * 隐藏个人信息头像中界 状态
         */
        ACTION_INFORM_HIDDEN
    }
    /**
     * Reset to ACTION_DONE on every down. Once a gesture has shown or hidden the info view, its
     * later moves are ignored. Once a gesture has pulled the header, an upward swipe in it does
     * not hide the info view.
     */
    private CURRENT_VIEW_STATE viewState = CURRENT_VIEW_STATE.ACTION_DONE;
    private boolean DEBUG = false;
    private String TAG = "DataPullListView";

    /**
     * what == RELEASE_To_REFRESH collapses the header; what == REFRESHING scrolls to the top and
     * starts a refresh exactly as a completed pull does; other codes are ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case RELEASE_To_REFRESH:
                        state = DONE;
                        changeHeaderViewByState();

                        break;

                    case REFRESHING:
                        state = REFRESHING;
                        // 设置listView滑动到顶部
                        setSelection(0);
                        isPullDownRefresh = true;
                        changeHeaderViewByState();
                        listAdapter.refreshData();
                        break;
                }
            }
        }
    };

    public DataPullListView(Context context) {
        super(context);
    }

    public DataPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataPullListView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registering a listener treats the info view as already shown, so the first gesture that acts
     * on it must be an upward swipe to hide it.
     */
    public void setOnShowInfoListener(OnShowInfoListener listener) {
        mInfoListener = listener;
        isLayoutShow = true;
        this.hasUserInfo = true;
    }

    /**
     * reLoadData does not set isPullDownRefresh, so a refresh started there reports false here.
     */
    public boolean isPullRefresh() {
        return getFirstVisiblePosition() == 0 && isPullDownRefresh;
    }

    public boolean isRefreshNow() {
        return getFirstVisiblePosition() == 0 && REFRESHING == state;
    }

    @Override
    protected void init(Context context) {
        // The header is built and added, and the subclass hook runs, before super.init;
        // listAdapter is only configured after super.init returns.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = ViewConfigurationCompat
                .getScaledPagingTouchSlop(configuration);
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so its layout params may be null; measureView fills in
        // MATCH_PARENT by WRAP_CONTENT in that case.
        headView = (LinearLayout) inflater.inflate(R.layout.pull_down_list_head, null);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
        tipsTextview.setText(getContext().getString(R.string.pulldown_listview_pull_to_refresh));

        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        String time = getContext().getString(R.string.pulldown_listview_lastmodify) + getSystemDate();
        lastUpdatedTextView.setText(time);
        // The header is measured before any layout to learn its height; e.g. a height of 80 gives
        // padding -80, which puts its bottom at the list's top edge.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();
        // Added as a non-selectable header, so getFirstVisiblePosition() == 0 means the header row
        // is at the top.
        addHeaderView(headView, null, false);

        // Flips the arrow from 0 to -180 degrees in 250 ms and holds the end pose, because
        // fillAfter is set; reverseAnimation turns it back in 200 ms.
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        // Starts collapsed, with pull gestures off until the caller sets isRefreshable.
        state = DONE;
        isRefreshable = false;

        // Hook for subclasses to add their own views; it does nothing here.
        addListFirstViewlayout(context);
        super.init(context);
        listAdapter.keepDataWhileRefresh = true;
        setLoadingCell(ListViewDefaultCells.defaultLoadingCell());
    }

    protected void addListFirstViewlayout(Context context) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (DEBUG) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                AppUtil.error(TAG, "AssistantAdsPullDown onInterceptTouchEvent ACTION_DOWN");
            }
            if (action == MotionEvent.ACTION_MOVE) {
                AppUtil.error(TAG, "AssistantAdsPullDown onInterceptTouchEvent ACTION_MOVE");
            }
            if (action == MotionEvent.ACTION_UP) {
                AppUtil.error(TAG, "AssistantAdsPullDown onInterceptTouchEvent ACTION_UP");
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                AppUtil.error(TAG, "AssistantAdsPullDown onInterceptTouchEvent ACTION_CANCEL");
            }
        }
        // Runs even when isRefreshable is false. It resets per-gesture fields on down and takes
        // the gesture from child views once a single move step is mostly vertical and larger than
        // the slop, e.g. dy 20 and dx 5 with a slop of 16.
        float nowX = event.getX();
        float nowY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRecored = false;
                lastMotionX = nowX;
                lastMotionY = nowY;
                distence = 0;
                actionStart = true;
                viewState = CURRENT_VIEW_STATE.ACTION_DONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // These are per-event steps, not totals since down, because the last position is
                // updated on every move.
                int deltaX = (int) (nowX - lastMotionX);
                int deltaY = (int) (nowY - lastMotionY);
                lastMotionX = nowX;
                lastMotionY = nowY;
                if (Math.abs(deltaY) > mTouchSlop
                        && Math.abs(deltaY) > Math.abs(deltaX)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (DEBUG) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                AppUtil.error(TAG, "AssistantAdsPullDown onTouchEvent ACTION_DOWN");
            }
            if (action == MotionEvent.ACTION_MOVE) {
                AppUtil.error(TAG, "AssistantAdsPullDown onTouchEvent ACTION_MOVE");
            }
            if (action == MotionEvent.ACTION_UP) {
                AppUtil.error(TAG, "AssistantAdsPullDown onTouchEvent ACTION_UP");
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                AppUtil.error(TAG, "AssistantAdsPullDown onTouchEvent ACTION_CANCEL");
            }
        }

        // 如果 isRefreshable 为true 才能进行事件操作
        if (isRefreshable) {
            // The helpers read scrollEvent only during this call.
            this.scrollEvent = event;
            this.x = scrollEvent.getX();
            this.y = scrollEvent.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    distence = 0;
                    actionStart = true;
                    viewState = CURRENT_VIEW_STATE.ACTION_DONE;
                    downEvent_doAction();
                    break;
                case MotionEvent.ACTION_UP:
                    distence = 0;
                    // upEvent_doAction reads actionStart, so it must run before actionStart is
                    // cleared.
                    upEvent_doAction();
                    actionStart = false;
                    viewState = CURRENT_VIEW_STATE.ACTION_DONE;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancelEvent_doAction();
                    actionStart = false;
                    viewState = CURRENT_VIEW_STATE.ACTION_INFORM_HIDDEN;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // distence is cleared before each move and rebuilt from startY inside
                    // moveEvent_doAction.
                    distence = 0;
                    moveEvent_doAction();
                    break;
            }
        }
        // The base handling always runs, so ordinary scrolling goes on alongside the header logic.
        return super.onTouchEvent(event);
    }

    @Override
    public void setDataLoader(DataLoader dataLoader) {
        // The one-argument form passes true for refreshOpen.
        listAdapter.setDataLoader(dataLoader, true);
    }

    public void setDataLoader(DataLoader dataLoader, boolean refreshOpen) {
        listAdapter.setDataLoader(dataLoader, refreshOpen);
    }

    /**
     * 改变列表状态 <b>state</b> 后将返回是否发生状态改变，state 0(松开刷新) 1(顶部下拉刷新) 2(正在刷新) 3(完成刷新)
     *
     * @param listState
     * @return true状态已改变<br>
     * false状态未改变
     */
    public boolean isChangeState(int listState) {
        // changeHeaderViewByState reads the stored flag, so the arrow animation replays only when
        // a call here actually changed state, not on every move event.
        if (this.state == listState) {
            isChangeState = false;
        } else {
            this.state = listState;
            isChangeState = true;
        }

        return isChangeState;
    }

    /**
     * down 事件操作
     */
    private void downEvent_doAction() {
        // The start point is recorded only when the list is at the top and nothing was recorded
        // yet in this gesture.
        if (getFirstVisiblePosition() == 0 && !isRecored) {
            isRecored = true;
            startY = (int) (scrollEvent.getY());
            state = PULL_To_REFRESH;
            isChangeState(PULL_To_REFRESH);
            isPullDownRefresh = false;
            distence = 0;
        }
        // Updated even when nothing is recorded, so the first move's delta is measured from the
        // down point.
        lastMotionX = x;
        lastMotionY = y;
    }

    /**
     * up 事件操作
     */
    private void upEvent_doAction() {
        if (!actionStart) {
            isRecored = false;
        } else {
            int tempYup = (int) (scrollEvent.getY());
            distence = tempYup - startY;
            // With the list at the top, the header's bottom decides the outcome. With
            // headContentHeight 80, a bottom of 80 or more starts a refresh, 0 collapses the
            // header, and 1 to 79 collapses it and scrolls to the top. If the header has scrolled
            // away, only its padding is reset.
            if (headView.getBottom() >= 0
                    && getFirstVisiblePosition() == 0) {
                if (headView.getBottom() >= headContentHeight) {
                    // Scrolls to the top so the header, now at padding 0, stays visible during the
                    // refresh.
                    setSelection(0);
                    state = REFRESHING;
                    isPullDownRefresh = true;
                    changeHeaderViewByState();
                    listAdapter.refreshData();
                } else if (headView.getBottom() == 0) {
                    state = DONE;
                    changeHeaderViewByState();
                } else if (headView.getBottom() < headContentHeight) {
                    state = DONE;
                    changeHeaderViewByState();
                    setSelection(0);
                }
                isRecored = false;
            } else {
                isRecored = false;
                headView.setPadding(0, -1 * headContentHeight, 0, 0);
            }
        }
    }

    /**
     * cancel 事件操作
     */
    private void cancelEvent_doAction() {
        // A cancelled gesture collapses the header without starting a refresh.
        state = DONE;
        changeHeaderViewByState();
    }

    /**
     * move 事件操作
     */
    private void moveEvent_doAction() {
        int tempY = (int) (scrollEvent.getY());
        // If down did not record a start, for example because the list was not at the top, the
        // first move records it here without checking the list position.
        if (!isRecored) {
            isRecored = true;
            startY = tempY;
            distence = 0;
            state = PULL_To_REFRESH;
            isChangeState(PULL_To_REFRESH);
            isPullDownRefresh = false;
            actionStart = true;
        }
        int deltaX = (int) (x - lastMotionX);
        int deltaY = (int) (y - lastMotionY);

        lastMotionX = x;
        lastMotionY = y;
        if (!actionStart) {
            isRecored = false;
        } else if (viewState == CURRENT_VIEW_STATE.ACTION_INFORM_SHOW
                || viewState == CURRENT_VIEW_STATE.ACTION_INFORM_HIDDEN) {
            return;
        } else {
            if (DEBUG) {
                AppUtil.error(TAG, "Math.abs(deltaX): " + Math.abs(deltaX) + " Math.abs(deltaY): " + Math.abs(deltaY));
            }
            // Cumulative raw distance from startY, positive when the finger moves down.
            distence = tempY - startY;
            // A mostly vertical step beyond the slop asks the parent not to intercept for the rest
            // of the gesture.
            if (Math.abs(deltaY) > mTouchSlop
                    && Math.abs(deltaY) >= Math.abs(deltaX)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // A downward swipe of more than 40 px at the top shows a hidden info view. An upward
            // swipe of more than 40 px hides a shown one unless this gesture already pulled the
            // header. Otherwise the movement pulls the header.
            if (distence > MIN_SLIDE_DISTENCE
                    && getFirstVisiblePosition() == 0 && !isLayoutShow
                    && hasUserInfo) {
                viewState = CURRENT_VIEW_STATE.ACTION_INFORM_SHOW;
                this.showLayout();
            } else if (distence < -1 * MIN_SLIDE_DISTENCE && isLayoutShow
                    && hasUserInfo
                    && viewState != CURRENT_VIEW_STATE.ACTION_LISTVIEW_REFRESH) {
                viewState = CURRENT_VIEW_STATE.ACTION_INFORM_HIDDEN;
                this.dismissLayout();
            } else if (viewState == CURRENT_VIEW_STATE.ACTION_INFORM_HIDDEN
                    || viewState == CURRENT_VIEW_STATE.ACTION_INFORM_SHOW) {
                return;
            } else {
                distence = (int) (distence / RATIO);

                pullListRefresh(distence);
            }
        }
    }

    /**
     * 判断加载 PullListVIew
     *
     * @param distence
     */
    private void pullListRefresh(int distence) {
        // Only downward pulls with the list at the top move the header; upward distances leave its
        // padding as it is.
        if (distence > 0 && getFirstVisiblePosition() == 0) {
            // Reads the header bottom from the last layout, so the switch to release-to-refresh
            // lags by one move event. With the header at the top, its bottom follows distence, so
            // a header of height 80 needs a raw pull of about 240 px.
            if (headView.getBottom() >= headContentHeight) {
                isChangeState(RELEASE_To_REFRESH);
                changeHeaderViewByState();
                // e.g. headContentHeight 80 and distence 30 give padding -50, leaving 30 px of
                // header visible.
                headView.setPadding(0, distence - headContentHeight, 0, 0);
                viewState = CURRENT_VIEW_STATE.ACTION_LISTVIEW_REFRESH;
            } else if (headView.getBottom() < headContentHeight) {
                isChangeState(PULL_To_REFRESH);
                changeHeaderViewByState();
                headView.setPadding(0, distence - headContentHeight, 0, 0);
                viewState = CURRENT_VIEW_STATE.ACTION_LISTVIEW_REFRESH;
            }
        }
    }

    /**
     * 取消布局显示，通知 {@code mInfoListener} 隐藏信息视图。
     */
    private void dismissLayout() {
        // Both guards ensure the listener hears each hide only once per change.
        if (mInfoListener != null && isLayoutShow) {
            isLayoutShow = false;
            mInfoListener.showInfoView(isLayoutShow);
        }
    }

    /**
     * 显示布局，通知 {@code mInfoListener} 显示信息视图并滑动到顶部。
     */
    private void showLayout() {
        // Calls setSelection(0) after notifying the listener.
        if (mInfoListener != null && !isLayoutShow) {
            isLayoutShow = true;
            mInfoListener.showInfoView(isLayoutShow);
            setSelection(0);
        }
    }

    public void changeHeaderViewByState() {
        // The two pull states redraw only when the last isChangeState call changed state;
        // REFRESHING and DONE redraw every time.
        switch (state) {
            case RELEASE_To_REFRESH:
                if (isChangeState) {
                    arrowImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    tipsTextview.setVisibility(View.VISIBLE);
                    lastUpdatedTextView.setVisibility(View.VISIBLE);
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(animation);

                    tipsTextview.setText(getContext().getString(R.string.pulldown_listview_release_to_refresh));
                }
                break;
            case PULL_To_REFRESH:
                if (isChangeState) {
                    progressBar.setVisibility(View.GONE);
                    tipsTextview.setVisibility(View.VISIBLE);
                    lastUpdatedTextView.setVisibility(View.VISIBLE);
                    arrowImageView.clearAnimation();
                    arrowImageView.setVisibility(View.VISIBLE);
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);
                    tipsTextview.setText(getContext().getString(R.string.pulldown_listview_pull_to_refresh));
                }
                break;
            case REFRESHING:
                // Padding 0 shows the header at its natural height while loading.
                headView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                tipsTextview.setText(getContext().getString(R.string.pulldown_listview_refreshing));
                break;
            case DONE:
                isPullDownRefresh = false;
                arrowImageView.clearAnimation();
                // Hides the header again, resets the arrow image and clears the pull flag.
                headView.setPadding(0, -1 * headContentHeight, 0, 0);
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                arrowImageView.setImageResource(R.drawable.pull_down_listview_arrow);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                tipsTextview.setText(getContext().getString(R.string.pulldown_listview_pull_to_refresh));
                break;
        }
    }

    public void reLoadData() {
        // Does nothing while the adapter is already loading. Otherwise it draws the refreshing
        // header now and posts refreshData to mHandler, so the load starts after this call
        // returns.
        if (!listAdapter.dataLoadNow()) {
            // 设置listView滑动到顶部
            setSelection(0);
            state = REFRESHING;
            changeHeaderViewByState();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listAdapter.refreshData();
                }
            });
        }
    }

    /**
     * The owner must call this when loading ends; it collapses the header and refreshes the
     * timestamp text.
     */
    public void onRefreshComplete() {
        state = DONE;
        lastUpdatedTextView.setText(getContext().getString(R.string.pulldown_listview_lastmodify) + getSystemDate());
        changeHeaderViewByState();
    }

    /**
     * Measures a view that is not attached yet. Height is exact for a positive fixed height and
     * unspecified otherwise, so the content decides it.
     */
    protected void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    // 列表滑动时控制图片下载和显示的工具
    ImageDownLoadUtil imageDownLoadUtil = new ImageDownLoadUtil();

    /**
     * Fling pauses both downloading and setting pictures, touch scrolling pauses only downloading,
     * and idle resumes both.
     */
    @Override
    protected void listViewStateFling() {
        imageDownLoadUtil.setPuseDownLoadWork(true);
        imageDownLoadUtil.setPauseSetPictureWork(true);
    }

    @Override
    protected void listViewStateIdle() {
        imageDownLoadUtil.setPuseDownLoadWork(false);
        imageDownLoadUtil.setPauseSetPictureWork(false);
    }

    @Override
    protected void listViewStateTouchScroll() {
        imageDownLoadUtil.setPuseDownLoadWork(true);
        imageDownLoadUtil.setPauseSetPictureWork(false);
    }

    /**
     * Receives true to show the info view and false to hide it, and only when the shown state
     * changes.
     */
    public interface OnShowInfoListener {
        void showInfoView(boolean isShow);
    }

    /**
     * Uses the fixed zone id "PRC" and adds 1 because Time's month field starts at 0; the result
     * is zero-padded year-month-day hour:minute:second.
     */
    public String getSystemDate() {
        Time t = new Time("PRC");
        t.setToNow();
        return String.format("%04d-%02d-%02d %02d:%02d:%02d",
                t.year, t.month + 1, t.monthDay,
                t.hour, t.minute, t.second);
    }
}
