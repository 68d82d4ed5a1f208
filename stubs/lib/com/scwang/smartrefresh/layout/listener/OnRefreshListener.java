// Stand-in for the refresh library's OnRefreshListener, which no package registry serves.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** Called when the user pulls the layout down far enough. */
    void onRefresh(RefreshLayout refreshLayout);
}
