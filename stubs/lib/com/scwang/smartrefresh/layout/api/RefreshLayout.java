// Stand-in for the refresh library's RefreshLayout, which no package registry serves.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Closes the refresh header. */
    RefreshLayout finishRefresh();
}
