/*
 * Groups stateless helpers in a companion object: refresh broadcasts sent both in-process and
 * system-wide, boolean and string reads and writes against named private SharedPreferences files,
 * a formatted current timestamp, and a lowercase hex MD5 digest of a string. The methods share no
 * state and need no call order, and each write opens the preferences file and commits it
 * synchronously.
 */
package com.fenvelia.frame.detectstation.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvelia.frame.detectstation.Param
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date

class Utils {

    companion object {

        fun sendRefreshBroadcast(context: Context) {
            val intent = Intent("android.intent.action.CART_BROADCAST")
            // The refresh extra is fixed at 0x01 here, while sendRefreshBroadcastValue lets the
            // caller choose it.
            intent.putExtra(Param.EXTRA_REFRESH, 0x01)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            // The same intent goes to in-process receivers through LocalBroadcastManager and to
            // system-wide receivers, so a listener registered both ways gets it twice.
            context.sendBroadcast(intent)
        }

        fun sendRefreshBroadcastValue(context: Context, value: Int) {
            val intent = Intent("android.intent.action.CART_BROADCAST")
            intent.putExtra(Param.EXTRA_REFRESH, value)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            context.sendBroadcast(intent)
        }

        fun getBooleanValueFromXml(context: Context, xmlName: String?, keyName: String?): Boolean {
            val preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE)
            // A missing key reads as false.
            return preferences.getBoolean(keyName, false)
        }

        fun setXmlBooleanValue(context: Context, xmlName: String?, keyName: String?, value: Boolean) {
            val editor = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit()
            editor.putBoolean(keyName, value)
            // commit writes synchronously, and its boolean result is ignored.
            editor.commit()
        }

        fun getStringValueFromXml(context: Context, xmlName: String?, keyName: String?): String? {
            val preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE)
            // A missing key reads as an empty string.
            return preferences.getString(keyName, "")
        }

        fun setXmlStringValue(context: Context, xmlName: String?, keyName: String?, value: String?) {
            val editor = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).edit()
            // Null or empty values remove the key instead of storing an empty string, so a later
            // read returns the default "".
            if (!TextUtils.isEmpty(value)) {
                editor.putString(keyName, value)
            } else {
                editor.remove(keyName)
            }
            editor.commit()
        }

        fun clearXmlStringValue(context: Context?, xmlName: String?, keyName: String?) {
            // A null context throws a NullPointerException at the !! operator.
            setXmlStringValue(context!!, xmlName, keyName, null)
        }

        fun getCurrentTime(): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return sdf.format(Date())
        }

        fun mD5Encrypt(str: String?): String {
            if (str == null) {
                return ""//确保参数有效
            }
            try {
                val messageDigest = MessageDigest.getInstance("MD5")//获取MD5摘要算法的 MessageDigest 对象
                val bytes = messageDigest.digest(str.toByteArray())//计算指定字节数组的摘要
                val stringBuffer = StringBuffer()
                for (b in bytes) {//循环每个字节 将计算结果拼接到字符串中
                    // Masking with 0xff turns a signed byte into 0..255, so -1 becomes 255 ("ff")
                    // and 10 becomes "0a" after padding.
                    if (b.toInt() and 0xff < 0x10) {//小于0x10 即 16 进行补位 小于两位数的前面补个零凑够两位数
                        stringBuffer.append("0")
                    }
                    stringBuffer.append(Integer.toHexString((b.toInt() and 0xff)))
                }
                // MD5 yields 16 bytes, so the result is 32 lowercase hex characters.
                return stringBuffer.toString()//32位的加密
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""
            }
        }

    }

}
