/*
 * Holds the title, content and button text of a tip.
 */
package com.fenvelia.frame.detectstation.entity

class TipInfo {
    var title = ""
    var content = ""
    var btn = ""
}
