// Small stand-in for the unserved 1.x refresh layout (com.scwang.smartrefresh.layout), written for
// this app. The 1.x RefreshLayout handed to the listeners is the served 2.x one
// (com.scwang.smart.refresh.layout.api.RefreshLayout), which has finishRefresh(int),
// finishLoadMore(int), setEnableRefresh(boolean) and autoRefresh() as the app calls them.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
