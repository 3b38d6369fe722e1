/*
 * Tells whether two millisecond timestamps fall on the same calendar day in the device's default
 * time zone; isSameDayAsNow compares against the current time.
 */
package com.brilalio.android.util

import java.util.Calendar

object DateCompareUtils {
    /**
     * 比较两个时间戳是否为同一天
     * @param time 第一个时间戳
     * @param anotherTime 第二个时间戳
     * @return 是否为同一天
     */
    fun isSameDay(time: Long, anotherTime: Long): Boolean {
        val ca = Calendar.getInstance()
        ca.timeInMillis = time
        
        val anotherCa = Calendar.getInstance()
        anotherCa.timeInMillis = anotherTime
        
        // Year, month and day of month must all agree, so 23:59 and 00:01 of the next day count as
        // different days although they are two minutes apart.
        return ca.get(Calendar.YEAR) == anotherCa.get(Calendar.YEAR) &&
               ca.get(Calendar.MONTH) == anotherCa.get(Calendar.MONTH) &&
               ca.get(Calendar.DAY_OF_MONTH) == anotherCa.get(Calendar.DAY_OF_MONTH)
    }
    
    /**
     * 判断时间戳是否与当前时间为同一天
     * @param time 时间戳
     * @return 是否为同一天
     */
    fun isSameDayAsNow(time: Long): Boolean {
        return isSameDay(time, System.currentTimeMillis())
    }
}
