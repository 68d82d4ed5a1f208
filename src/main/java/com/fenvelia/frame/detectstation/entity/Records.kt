/*
 * Holds paging counters for a result, keeping records as one string.
 */
package com.fenvelia.frame.detectstation.entity

class Records {
    var current = 0
    var size = 0
    var total = 0
    var records = ""
    var pages = 1
}
