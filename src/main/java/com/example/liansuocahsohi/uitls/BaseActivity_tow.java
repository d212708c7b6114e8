package com.example.liansuocahsohi.uitls;

/**
 * 与 BaseActivity 相同的基类（搜索结果页用）。
 */
public abstract class BaseActivity_tow extends BaseActivity {
}
