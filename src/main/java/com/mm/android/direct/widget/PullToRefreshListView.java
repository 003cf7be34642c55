/*
 * Extends ListView with a pull-down header that is hidden by a negative top padding equal to its
 * own measured height. onScroll records the first visible item, and onTouchEvent uses it to start
 * following a drag only when the list is at its top. During the drag it moves the header down by a
 * third of the finger travel and switches headState between pull, release-to-refresh and hidden.
 * Releasing past the threshold shows the header at full height in the refreshing state and calls
 * the OnRefreshListener, and the caller must later call onRefreshComplete to hide it. Touches are
 * ignored until setonRefreshListener is called.
 */
package com.mm.android.direct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mm.android.direct.pmobplus.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener{
    /**
     * 刷新的箭头
     */
    private ImageView headArrowImageView;

    /**
     * 刷新时的圆形进度条
     */
    private ProgressBar headProgressBar;

    /**
     * listview的头部
     */
    private LinearLayout headerView;

    private LayoutInflater inflater;

    /**
     * 向上的旋转动画
     */
    private RotateAnimation rotateUpAni;

    /**
     * 向下的旋转动画
     */
    private RotateAnimation rotateDownAni;
    /**
     * 记录屏幕的第一个Item
     */
    private int firstVisibleItem;
    /**
     * 记录触屏的Y轴
     */
    private int startY;

    /**
     * 用来标志当前是否正在下拉
     */
    private boolean pulling;

    /**
     * 用来标志是否正在回弹
     */
    private boolean bounceBack;

    /**
     * 下拉刷新的状态值
     * 0代表释放立即刷新
     * 1代表下拉刷新
     * 2代表正在刷新
     * 3代表刷新完成
     */
    private int headState;

    /**
     * 是否是刷新
     */
    private boolean pullRefreshEnable;

    /**
     * 刷新监听
     */
    private OnRefreshListener refreshListener;

    /**
     * listview的头部高度
     */
    private int headHeight;

    /**
     * 对外提供接口
     */
    public void setonRefreshListener(OnRefreshListener listener) {
        // Any call turns pulling on, even with null; with a null listener a release past the
        // threshold leaves the header in the refreshing state until onRefreshComplete is called.
        refreshListener = listener;
        pullRefreshEnable = true;
    }

    /**
     * 通过代码添加进来
     * @param context
     */
    public PullToRefreshListView(Context context) {
        super(context);
        initHeader(context);
    }
    /**
     * 通过R文件导入
     * @param context
     * @param attrs
     */
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    /**
     * 加入headerview
     * @param context
     */
    private void initHeader(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the header has no layout params; measureHeaderView
        // supplies defaults.
        headerView = (LinearLayout) inflater.inflate(R.layout.head, null);
        headArrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
        headArrowImageView.setMinimumWidth(70);
        headArrowImageView.setMinimumHeight(50);
        headProgressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);

        // The header has not been laid out yet, so it is measured here; this height is both the
        // hiding offset and the pull threshold.
        measureHeaderView(headerView);
        headHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -1 * headHeight, 0, 0);
        headerView.invalidate();
        // false keeps the header from being selectable as a list item.
        addHeaderView(headerView, null, false);
        setOnScrollListener(this);

        // Flips the arrow from 0 to -180 degrees around its centre in 250 ms; fillAfter keeps it
        // flipped afterwards, which is why the other states clear the animation.
        rotateUpAni = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAni.setInterpolator(new LinearInterpolator());
        rotateUpAni.setDuration(250);
        rotateUpAni.setFillAfter(true);
        rotateDownAni = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAni.setInterpolator(new LinearInterpolator());
        rotateDownAni.setDuration(200);
        rotateDownAni.setFillAfter(true);
        // Starts hidden (state 3), with pulling off until a listener is set.
        headState = 3;
        pullRefreshEnable = false;
    }
    /**
     * 测量headerview
     * @param child
     */
    private void measureHeaderView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if(p == null) {
            p = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Height is measured without a limit unless the params give a fixed positive height, so
        // the result is the content's natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                        MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 更新headerview 的状态
     */
    private void updateHeaderState() {
        // Only states 2 and 3 set the padding here; during a drag onTouchEvent sets it itself
        // after this call.
        switch(headState) {
            case 0:
                headArrowImageView.setVisibility(View.VISIBLE);
                headProgressBar.setVisibility(View.GONE);
                headArrowImageView.clearAnimation();
                headArrowImageView.startAnimation(rotateUpAni);
                break;
            case 1:
                headProgressBar.setVisibility(View.GONE);
                headArrowImageView.clearAnimation();
                headArrowImageView.setVisibility(View.VISIBLE);
                // bounceBack is set when the drag crossed into state 0 and the arrow flipped up,
                // so going back to state 1 plays the downward turn once; entering state 1 from
                // state 3 shows the arrow without animation.
                if (bounceBack) {
                    bounceBack = false;
                    headArrowImageView.clearAnimation();
                    headArrowImageView.startAnimation(rotateDownAni);
                }
                break;
            case 2:
                headerView.setPadding(0, 0, 0, 0);
                headProgressBar.setVisibility(View.VISIBLE);
                headArrowImageView.clearAnimation();
                headArrowImageView.setVisibility(View.GONE);
                break;
            case 3:
                headerView.setPadding(0, -1* headHeight, 0, 0);
                headProgressBar.setVisibility(View.GONE);
                headArrowImageView.clearAnimation();
                // Puts the down arrow back for the next pull.
                headArrowImageView.setImageResource(R.drawable.arrow_down);
                break;
        }
    }

    /**
     * 对外公布的方法
     */
    public void onRefreshComplete() {
        // The only way out of state 2: until this runs, moves and releases leave the header at
        // full height.
        headState = 3;
        updateHeaderState();
    }

    private void notifyRefresh() {
        if(refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * listview 的活动状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * listview 滚动中的状态
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    /**
     * 触屏触发    根据逻辑判断当前的状态 设置更改更新headerview的状态
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super.onTouchEvent still gets every event, so the list keeps scrolling normally
        // alongside the header handling.
        if (pullRefreshEnable) {
            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // firstVisibleItem 0 means the header position is at the top, so a drag can
                    // only start there.
                    if (firstVisibleItem == 0 && !pulling) {
                        pulling = true;
                        startY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) ev.getY();
                    // Also starts following mid-gesture, once a drag has scrolled the list back to
                    // its top.
                    if (!pulling && firstVisibleItem == 0) {
                        pulling = true;
                        startY = tempY;
                    }

                    if (headState == 2 || !pulling || headState == 4) {
                        break;
                    }

                    if (headState == 0) {
                        // Keeps the list pinned to its top while the header is being pulled.
                        setSelection(0);
                        if ( ((tempY - startY) / 3 < headHeight)
                                && (tempY - startY) > 0) {
                            headState = 1;
                            updateHeaderState();
                        } else if (tempY - startY <= 0) {
                            headState = 3;
                            updateHeaderState();
                        }
                    }

                    if (headState == 1) {
                        setSelection(0);
                        // Thresholds use a third of the finger travel. With headHeight 60: a 150
                        // px drag gives 50 < 60, so state 1 and padding -60 + 50 = -10; at 180 px,
                        // 60 >= 60, so state 0 and padding 0; at 240 px the padding is 20 and the
                        // header sits below its resting place.
                        if (((tempY - startY) / 3 >= headHeight)) {
                            headState = 0;
                            bounceBack = true;
                            updateHeaderState();
                        } else if (tempY - startY <= 0) {
                            headState = 3;
                            updateHeaderState();
                        }
                    }

                    // A downward drag from the hidden state enters state 1, and the padding steps
                    // below then run in the same event.
                    if (headState == 3) {
                        if (tempY - startY > 0) {
                            headState = 1;
                            updateHeaderState();
                        }
                    }

                    if (headState == 1) {
                        headerView.setPadding(0, -1 * headHeight+ (tempY - startY) / 3, 0, 0);
                    }
                    if (headState == 0) {
                        headerView.setPadding(0, (tempY - startY) / 3  - headHeight, 0, 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Release in state 0 enters state 2 and calls the listener once; release in
                    // state 1 hides the header without a refresh.
                    if (headState != 2 && headState != 4) {
                        if (headState == 3) {

                        }
                        if (headState == 1) {
                            headState = 3;
                            updateHeaderState();
                        }
                        if (headState == 0) {
                            headState = 2;
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    pulling = false;
                    bounceBack = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A parent took the gesture: the header closes without a refresh.
                    if (headState == 0 || headState == 1) {
                        headState = 3;
                        updateHeaderState();
                    }
                    pulling = false;
                    bounceBack = false;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }


    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }


    /**
     * 刷新接口
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }
}
