// Stand-in for the refresh library's ClassicsHeader, which no package registry serves: the pull
// header, drawn here by SwipeRefreshLayout's own spinner.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

public class ClassicsHeader {

    public ClassicsHeader(Context context) {
    }
}
