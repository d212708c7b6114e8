/*
 * ScrollView that forwards every scroll position change to one listener, tagged with whether a
 * finger is down. dispatchTouchEvent updates the flag before super handles the event, so the
 * onScrollChanged calls that event triggers already see the current state.
 */
package com.example.liansuocahsohi.uitls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 能报告滚动的 ScrollView：每次滚动调 onScroll(l, t, isuserScroll)，手指按住拖动时 isuserScroll 为 true，
 * 松手后的惯性滚动和代码滚动为 false。
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScroll(int l, int t, boolean isuserScroll);
    }

    private ScrollViewListener scrollViewListener;
    private boolean isUserScroll = false;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getActionMasked strips the pointer index, so multi-touch events still match these cases.
        // Pointer up and down events leave the flag as it is.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isUserScroll = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isUserScroll = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener receives only the new position; the old values are not passed on.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScroll(l, t, isUserScroll);
        }
    }
}
