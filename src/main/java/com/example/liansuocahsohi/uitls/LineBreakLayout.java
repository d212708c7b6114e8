/*
 * Flow layout for text tags. setLables creates one styled TextView per string and stores the
 * strings. onMeasure walks the children to count rows and find the widest row, and onLayout
 * applies the same wrapping rule to place them. Both passes must keep the same break test and
 * spacing, or the measured height will not match the rows laid out. Tapping a tag passes its
 * string to the registered listener.
 */
package com.example.liansuocahsohi.uitls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.liansuocahsohi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行的标签布局（搜索历史）：一行放不下就换到下一行，点标签回调 Xz(标签文字)。
 */
public class LineBreakLayout extends ViewGroup {

    public interface CallBackListener {
        void Xz(String content);
    }

    /** 标签左右间距、行间距（px） */
    private final int leftAndRightSpace;
    private final int rowSpace;
    /**
     * Tag strings in child order. They stay in step with the children only through setLables,
     * which clears and appends both together.
     */
    private final List<String> lables = new ArrayList<>();
    private CallBackListener callBackListener;

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        leftAndRightSpace = dp(10);
        rowSpace = dp(10);
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    /**
     * 设置标签。add 为 true 时接在已有标签后面，false 时先清空。
     */
    public void setLables(List<String> lables, boolean add) {
        if (!add) {
            this.lables.clear();
            removeAllViews();
        }
        if (lables == null) {
            return;
        }
        for (final String lable : lables) {
            this.lables.add(lable);
            TextView view = new TextView(getContext());
            view.setText(lable);
            view.setTextColor(Color.parseColor("#666666"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setSingleLine(true);
            view.setBackgroundResource(R.drawable.line_break_label_bg);
            view.setPadding(dp(12), dp(6), dp(12), dp(6));
            // The listener is read at click time, so a listener set after the tags are added still
            // receives clicks.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBackListener != null) {
                        callBackListener.Xz(lable);
                    }
                }
            });
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** 当前的标签 */
    public List<String> getLables() {
        // Returns a copy, so changing the returned list affects neither the stored tags nor the
        // views.
        return new ArrayList<>(lables);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width there is no wrap limit, so every tag stays on one row.
        int maxWidth = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize)
                - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean firstRow = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag wider than the content width is clamped to it. The max with 0 covers padding
            // larger than the view.
            int cw = Math.min(child.getMeasuredWidth(), Math.max(maxWidth, 0));
            int ch = child.getMeasuredHeight();
            // Wraps only when the row already holds a tag, so an oversized tag gets a row of its
            // own and no empty row comes before it. Example: maxWidth 300, spacing 28, a row 200
            // wide and a 90-wide tag give 318 > 300, so the tag starts a new row.
            if (lineWidth > 0 && lineWidth + leftAndRightSpace + cw > maxWidth) {
                // 换行
                totalHeight += (firstRow ? 0 : rowSpace) + lineHeight;
                firstRow = false;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? leftAndRightSpace : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // Closes the last row, which the loop never finishes. With no visible children the height
        // is just the padding.
        if (lineWidth > 0) {
            totalHeight += (firstRow ? 0 : rowSpace) + lineHeight;
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // EXACTLY keeps the given width. Any other mode uses the widest row plus padding, capped
        // at the parent's size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = Math.min(child.getMeasuredWidth(), Math.max(maxWidth, 0));
            int ch = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + leftAndRightSpace + cw > maxWidth) {
                // Moves down by the finished row's tallest child plus rowSpace, the same sum
                // onMeasure adds per row.
                top += lineHeight + rowSpace;
                lineWidth = 0;
                lineHeight = 0;
            }
            int x = left + (lineWidth > 0 ? lineWidth + leftAndRightSpace : 0);
            child.layout(x, top, x + cw, top + ch);
            // lineWidth is measured from the content's left edge and so includes the spacing
            // between tags, which lets the wrap test compare it with maxWidth directly.
            lineWidth = x + cw - left;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives (int)(27.5 + 0.5)
        // = 28 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
