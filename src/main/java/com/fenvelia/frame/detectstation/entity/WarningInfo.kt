/*
 * Holds one alarm record; WarningAdapter shows its alarmReason, sensorType and triggerTime, and
 * treats type -1 as no data.
 */
package com.fenvelia.frame.detectstation.entity

class WarningInfo {
    var id = "1"
    var type = 0
    var deviceId = ""
    var alarmType = ""
    var alarmReason = ""
    var alarmValue = 0F
    var sensor = 0
    var triggerTime = ""
    var typeName = ""
    var createTime = ""
    var updateTime = ""
    var deviceName = ""
    var sensorType = ""
}
