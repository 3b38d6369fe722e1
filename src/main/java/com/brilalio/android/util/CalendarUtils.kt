/*
 * Writes reminder events into the system calendar through the calendar content provider and checks
 * whether a matching event already exists; it also converts date strings to milliseconds and back.
 * addCalendarEvent first gets a calendar id from getCalendarId, which looks up an existing
 * calendar row and, if there is none, inserts one as a local sync-adapter account and queries
 * again. Each event covers the ten minutes that end at the reminder time. hasCalendarEvent can
 * rebuild that same window, so it matches events written by addCalendarEvent.
 */
package com.brilalio.android.util

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

object CalendarUtils {
    private const val CALENDER_URL = "content://com.android.calendar/calendars"
    private const val CALENDER_EVENT_URL = "content://com.android.calendar/events"
    private const val CALENDER_REMINDER_URL = "content://com.android.calendar/reminders"
    private const val CALENDARS_NAME = "reminder"
    private const val CALENDARS_ACCOUNT_NAME = "reminder@calendar.example"
    private const val CALENDARS_ACCOUNT_TYPE = "com.brilalio.android"
    private const val CALENDARS_DISPLAY_NAME = "提醒日历"

    /**
     * Shared formatter instances that callers pass to parseToMillis and formatTime; they use the
     * default locale and time zone, and DATE_TIME_FORMAT is the default for parseToMillis.
     */
    val DATE_TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd")
    val TIME_FORMAT = SimpleDateFormat("HH:mm:ss")

    @JvmStatic
    fun parseToMillis(dateStr: String?, formatter: SimpleDateFormat = DATE_TIME_FORMAT): Long {
        return try {
            // A null string, a null parse result or a ParseException falls back to the current
            // time, so callers cannot tell a bad string from "now".
            dateStr?.let { formatter.parse(it) }?.time ?: System.currentTimeMillis()
        } catch (e: ParseException) {
            e.printStackTrace()
            System.currentTimeMillis()
        }
    }
    /**
     * 格式化时间
     */
    @JvmStatic
    fun formatTime(time: Long?, formatter: SimpleDateFormat): String {
        // A negative time returns an empty string. A null time passes this guard as 0, but the
        // formatter cannot format null, so the catch below leaves the result empty too.
        if ((time ?: 0L) < 0) return ""
        var formatTime = ""
        try {
            formatTime = formatter.format(time)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formatTime
    }

    /**
     * Returns an existing calendar id, or creates the app calendar and reads the id back; -1 means
     * both the lookup and the insert failed.
     */
    fun getCalendarId(context: Context?): Int {
        val oldId = queryCalendarId(context)
        return if (oldId >= 0) oldId else {
            val addId = insertCalendar(context)
            if (addId >= 0) queryCalendarId(context) else -1
        }
    }

    /**
     * 查询日历账户ID
     */
    @SuppressLint("Range")
    fun queryCalendarId(context: Context?): Int {
        val calendarUri = Uri.parse(CALENDER_URL)
        context?.contentResolver?.query(calendarUri, null, null, null, null)?.use {
            if (it.count > 0) {
                it.moveToFirst()
                // Takes the _ID of the first row of the unfiltered calendars table, so any
                // calendar already on the device is used, not only the one insertCalendar creates.
                return it.getInt(it.getColumnIndex(CalendarContract.Calendars._ID))
            }
        }

        return -1
    }

    fun insertCalendar(context: Context?): Long {
        val timeZone = TimeZone.getDefault()
        val value = ContentValues()
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME)
        value.put(CalendarContract.Calendars.VISIBLE, 1)
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)

        val calendarUri = Uri.parse(CALENDER_URL)
        // The calendar provider accepts inserts into the calendars table only from a sync adapter,
        // so the URI marks the caller as one and names the account the new row belongs to.
        val syncAdapterUri = calendarUri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
            .build()
        val result = context?.contentResolver?.insert(syncAdapterUri, value)
        // The id is the last path segment of the returned row URI; a null context or a failed
        // insert gives -1.
        return result?.let {
            return ContentUris.parseId(it)
        } ?: -1
    }

    /**
     * @param title       提醒的标题
     * @param description 提醒的详细描述
     * @param previousDate   提前几天提醒
     * @param reminderTime   提醒的时间戳（毫秒）
     */
    fun addCalendarEvent(context: Context?, title: String?, description: String?, reminderTime: Long, previousDate: Int) {
        val calId = getCalendarId(context)

        // Nothing is written when no calendar could be found or created.
        if (calId < 0) return

        //获取日历事件的提醒时间
        val mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = reminderTime
        val endTime = mCalendar.time.time
        //开始时间为提醒时间前10分钟
        mCalendar.timeInMillis = endTime - 10 * 60000
        // For a reminderTime of 1,000,600,000 this gives DTSTART 1,000,000,000 and DTEND
        // 1,000,600,000.
        val startTime = mCalendar.time.time

        val event = ContentValues()
        event.put(CalendarContract.Events.TITLE, title)
        event.put(CalendarContract.Events.DESCRIPTION, description)
        // 插入账户的id
        event.put(CalendarContract.Events.CALENDAR_ID, calId)
        event.put(CalendarContract.Events.DTSTART, startTime)
        event.put(CalendarContract.Events.DTEND, endTime)
        event.put(CalendarContract.Events.HAS_ALARM, 1)//设置有闹钟提醒
        // The event time zone is fixed to Asia/Shanghai rather than taken from the device, unlike
        // the calendar's zone set in insertCalendar.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai")

        //添加事件
        val newEvent = context?.contentResolver?.insert(Uri.parse(CALENDER_EVENT_URL), event)
        newEvent?.let {
            // 事件提醒的设定
            val reminders = ContentValues()
            val id = ContentUris.parseId(newEvent)
            reminders.put(CalendarContract.Reminders.EVENT_ID, id)
            // The reminder offset is given in minutes before the event start, so 2 days gives 2 *
            // 24 * 60 = 2880. With zero or a negative value the MINUTES column is left unset.
            if (previousDate > 0) {
                reminders.put(CalendarContract.Reminders.MINUTES, previousDate * 24 * 60)
            }

            // 提醒方式
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            val uri = context?.contentResolver?.insert(Uri.parse(CALENDER_REMINDER_URL), reminders)
            LogUtils.log("CalendarReminderUtils","addCalendarEvent $uri")
        }


    }

    @SuppressLint("Range")
    fun hasCalendarEvent(context: Context?, title: String?, description: String?, startTime: Long, endTime: Long?): Boolean {
        val eventCursor = context?.contentResolver?.query(Uri.parse(CALENDER_EVENT_URL), null, null, null, null)
        val finalStartTime: Long
        val finalEndTime: Long
        // A positive endTime means the caller passes the exact event window. Otherwise startTime
        // is read as the reminder time, and the window is rebuilt as addCalendarEvent builds it:
        // the ten minutes ending at that time.
        if (endTime != null && endTime > 0) {
            // 直接使用传入的时间
            finalStartTime = startTime
            finalEndTime = endTime
        } else {
            //获取日历事件的提醒时间
            val mCalendar = Calendar.getInstance()
            mCalendar.timeInMillis = startTime
            val et = mCalendar.time.time
            //开始时间为提醒时间前10分钟
            mCalendar.timeInMillis = et - 10 * 60000
            val st = mCalendar.time.time
            // 使用原来的时间
            finalStartTime =  st
            finalEndTime = et
        }
        eventCursor?.use {
            if (it.count > 0) {
                // 获取下一个索引 遍历所有事件，找到title第一个元素
                while (it.moveToNext()) {
                    val eventTitle = it.getString(it.getColumnIndex(CalendarContract.Events.TITLE))
                    val eventDescription = it.getString(it.getColumnIndex(CalendarContract.Events.DESCRIPTION))
                    val eventStartTime = it.getLong(it.getColumnIndex(CalendarContract.Events.DTSTART))
                    val eventEndTime = it.getLong(it.getColumnIndex(CalendarContract.Events.DTEND))
                    val duration = it.getString(it.getColumnIndex(CalendarContract.Events.DURATION))
                    // 如果找到标题、描述和时间都相同的日历事件
                    if (title!=null && title == eventTitle && description!=null && description == eventDescription && finalStartTime == eventStartTime && finalEndTime == eventEndTime) {
                        return true
                    }
                }
            }
        }
        return false
    }

}
