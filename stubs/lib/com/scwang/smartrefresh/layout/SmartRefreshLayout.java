// Stand-in for the refresh library's SmartRefreshLayout, which no package registry serves: pull to
// refresh handed on to androidx SwipeRefreshLayout; it has no pull-up loading.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    /** Pulling up to load more does not exist here, so only false is meaningful. */
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    /** The spinner of SwipeRefreshLayout is the header. */
    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        // The header is ignored here, unlike SmartRefreshLayout, which shows it while pulling.
        return this;
    }

    public RefreshLayout setOnRefreshListener(
            final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }
}
