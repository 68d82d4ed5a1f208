/*
 * Holds one news item for display; assigning source also fills from with a matching string
 * resource.
 */
package com.fenvelia.frame.detectstation.entity

import com.fenvelia.frame.detectstation.App
import com.fenvelia.frame.detectstation.R

class NewsInfo {
    var id = 0
    var title = ""
    var from = ""
    var content = ""
    var releaseTime = ""
    var source: Int = 0
        set(source) {
            field = source
            // Values other than 0, 1 or 2 leave from unchanged.
            when (source) {
                0 -> from = App.getApp().getString(R.string.sources_0)
                1 -> from = App.getApp().getString(R.string.sources_1)
                2 -> from = App.getApp().getString(R.string.sources_2)
            }
        }
}
