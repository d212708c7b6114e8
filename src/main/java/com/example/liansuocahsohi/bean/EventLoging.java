/*
 * Carries one fixed type string; subscribers act on it by exact string comparison.
 */
package com.example.liansuocahsohi.bean;

/**
 * EventBus 事件：type 为事件名，如 "立即登陆"、"退出登登录"、"充值成功"。
 */
public class EventLoging {
    private String type;

    public EventLoging(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
