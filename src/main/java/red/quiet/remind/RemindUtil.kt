package red.quiet.remind

import java.text.SimpleDateFormat
import java.util.Calendar

object RemindUtil {

    /**
     * Date is yyyyMMdd, time HH:mm:ss; a blank date means the reference day. Any parse or number
     * error returns 0.
     */
    fun toNextOccurTime(date: String, time: String, repeat: String? = "", now: Long? = null): Long {
        try {
            // A given now replaces the whole value, so milliseconds are zeroed only when now is
            // null.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.MILLISECOND, 0)
                now?.let { this.timeInMillis = it }
            }
            val formatter = SimpleDateFormat("yyyyMMdd HH:mm:ss")

            val remindBaseTime = if (date.isBlank()) {
                formatter.parse("${SimpleDateFormat("yyyyMMdd").format(calendar.time)} $time")
            } else {
                formatter.parse("$date $time")
            }
            val remindTime = Calendar.getInstance().apply {
                // Weeks run Monday to Sunday whatever the locale, as the repeat codes do.
                firstDayOfWeek = Calendar.MONDAY
                timeInMillis = remindBaseTime.time
                // A repeating reminder whose base day has passed is counted from today, so the
                // next occurrence is never left in the past.
                if (!repeat.isNullOrBlank() && remindBaseTime.before(calendar.time)) {
                    set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
                    // Recomputes the week fields, which still hold the base day's week.
                    timeInMillis = timeInMillis
                }
                if (!repeat.isNullOrBlank()) {
                    // "W1W5" splits into "", "1" and "5". rem(7)+1 maps 1 to Calendar.MONDAY (2)
                    // and 7 to SUNDAY (1). Days are tried in the listed order within the base
                    // date's Monday-to-Sunday week.
                    if (repeat.startsWith("W")) {
                        println("每周提醒")
                        // Monday 1
                        var next = false
                        val days = repeat.split("W")
                        for (day in days) {
                            if (day.isBlank()) {
                                continue
                            }
                            this.set(Calendar.DAY_OF_WEEK, day.toInt().rem(7) + 1)
                            if (this.time.after(calendar.time)) {
                                next = true
                                break
                            }
                        }
                        // No listed day is still ahead, so the first listed day of the following
                        // week is used.
                        if (!next) {
                            for (day in days) {
                                if (day.isBlank()) {
                                    continue
                                }
                                this.set(Calendar.DAY_OF_WEEK, day.toInt().rem(7) + 1)
                                this.set(Calendar.DAY_OF_YEAR, this.get(Calendar.DAY_OF_YEAR) + 7)
                                break
                            }
                        }
                    } else if (repeat.startsWith("M")) {
                        println("每月提醒")
                        var next = false
                        val months = repeat.split("M")
                        // A day the month lacks (30 in February) is not tried in it.
                        for (month in months) {
                            if (month.isBlank() || month.toInt() > this.getActualMaximum(Calendar.DATE)) {
                                continue
                            }
                            this.set(Calendar.DATE, month.toInt())
                            if (this.time.after(calendar.time)) {
                                next = true
                                break
                            }
                        }
                        if (!next) {
                            for (month in months) {
                                if (month.isBlank()) {
                                    continue
                                }
                                val m = month.toInt()
                                // A next month without day m is passed over: 30 after January
                                // falls on 30 March.
                                this.add(Calendar.MONTH, 1)
                                if (m > this.getActualMaximum(Calendar.DATE)) this.add(Calendar.MONTH, 1)
                                this.set(Calendar.DATE, m)
                                break
                            }
                        }
                    } else if (repeat == "EVERYDAY") {
                        println("每日提醒")
                        // 达到提醒基准时间了
                        if (this.time.before(calendar.time)) {
                            this.set(Calendar.DAY_OF_YEAR, this.get(Calendar.DAY_OF_YEAR) + 1)
                        }
                    }
                }
            }
            return remindTime.timeInMillis
        } catch (ignored: Exception) {
        }
        return 0
    }

    /**
     * These overloads measure from the current time.
     */
    fun toNextOccurTime(date: String, time: String): Long {
        return this.toNextOccurTime(date, time, "", null)
    }

    fun toNextOccurTime(date: String, time: String, repeat: String?): Long {
        return this.toNextOccurTime(date, time, repeat, null)
    }

}
