/*
 * Lays out twelve labels in a LineBreakLayout 400 px wide with an open height under Robolectric.
 * It then checks that the labels wrap into several rows and that every child stays within the
 * width and the measured height.
 */
package com.example.liansuocahsohi.uitls;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain Application keeps the app's own application class out of this view-only test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineBreakLayoutTest {

    @Test
    public void labelsWrapIntoRows() {
        LineBreakLayout layout = new LineBreakLayout(RuntimeEnvironment.getApplication());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            labels.add("关键字" + i);
        }
        layout.setLables(labels, true);
        int width = 400;
        // The UNSPECIFIED height lets the layout size itself from its rows; that measured height
        // is then passed to layout().
        layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, width, layout.getMeasuredHeight());
        View first = layout.getChildAt(0);
        View last = layout.getChildAt(11);
        // A last label lower than the first proves that at least one wrap happened.
        assertTrue("more than one row", last.getTop() > first.getTop());
        for (int i = 0; i < layout.getChildCount(); i++) {
            assertTrue(layout.getChildAt(i).getRight() <= width);
            assertTrue(layout.getChildAt(i).getBottom() <= layout.getMeasuredHeight());
        }
    }
}
