package com.example.liansuocahsohi;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class StartTest extends AppTestCase {
    @Test
    public void homeTabShowsShopsFromTheBackend() {
        MainActivity main = start(MainActivity.class);
        RecyclerView shops = main.findViewById(R.id.recy_all);
        idleUntil(() -> shops.getAdapter().getItemCount() > 0);
        assertTrue(screenText(main.getWindow().getDecorView()).contains("湖滨小馆"));
    }
}
