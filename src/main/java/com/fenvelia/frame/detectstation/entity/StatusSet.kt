/*
 * Holds integer checkin and patrol status codes, each starting at 0.
 */
package com.fenvelia.frame.detectstation.entity

class StatusSet {
    var checkinStatus = 0
    var patrolStatus = 0
}
