/*
 * Turns a reminder's date, time and repeat code into the epoch milliseconds of its next
 * occurrence. The date and time are parsed into a Calendar. A weekly (W), monthly (M) or daily
 * (EVERYDAY) code then moves that Calendar forward against a reference "now", which is the current
 * time or baseTimeMillis. Any other code returns the parsed moment unchanged, and any parse or
 * number error returns 0.
 */
package red.quiet.remind

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object OccurrenceCalculator {

    fun computeNextOccurTimestamp(
        date: String, time: String,
        repeat: String? = "",
        baseTimeMillis: Long? = null
    ): Long {
        // Bad formats, non-numeric day codes and a null parse all end in the catch below, so
        // callers see 0.
        try {
            val now = Calendar.getInstance().apply {
                set(Calendar.MILLISECOND, 0)
                if (baseTimeMillis != null) {
                    timeInMillis = baseTimeMillis
                }
            }
            val sdf = SimpleDateFormat("yyyyMMdd HH:mm:ss")
            // A blank date takes the day of now, formatted as yyyyMMdd, so only the time comes
            // from the caller.
            val dateObj: Date? = if (date.isBlank()) {
                sdf.parse(SimpleDateFormat("yyyyMMdd").format(now.time) + " " + time)
            } else {
                sdf.parse("$date $time")
            }

            val c = Calendar.getInstance().apply {
                // Weeks run Monday to Sunday whatever the locale, as the repeat codes do.
                firstDayOfWeek = Calendar.MONDAY
                timeInMillis = dateObj!!.time
            }
            if (!repeat.isNullOrBlank()) {
                if (repeat.startsWith("W")) {
                    // 每周提醒
                    println("每周提醒")
                    // Codes look like W1W3. Splitting on W leaves a leading empty piece, which is
                    // skipped below, and then the day numbers.
                    val rs = repeat.split("W")
                    var isSet = false
                    for (s in rs) {
                        if (s.isBlank()) {
                            continue
                        }
                        // Maps 1..6 to MONDAY..SATURDAY and 7 to SUNDAY (7 % 7 + 1 = 1). With
                        // Monday as the first day, this stays inside c's week. The first listed
                        // day later than now wins, so the list order decides which later day is
                        // taken.
                        c[Calendar.DAY_OF_WEEK] = s.toInt() % 7 + 1
                        if (c.getTime().after(now.getTime())) {
                            isSet = true
                            break
                        }
                    }
                    // No listed day is left this week. W1W3 checked on a Friday falls back to the
                    // first listed day, Monday, and adds 7 days to reach next week.
                    if (!isSet) {
                        for (s in rs) {
                            if (s.isBlank()) {
                                continue
                            }
                            c[Calendar.DAY_OF_WEEK] = s.toInt() % 7 + 1
                            c[Calendar.DAY_OF_YEAR] = c[Calendar.DAY_OF_YEAR] + 7
                            break
                        }
                    }
                } else if (repeat.startsWith("M")) {
                    // 每月提醒
                    println("每月提醒")
                    // M1M15 yields days 1 and 15, and the first of them after now in c's month is
                    // taken.
                    val rs = repeat.split("M")
                    var isSet = false
                    // A day the month lacks (30 in February) is not tried in it.
                    for (rs1 in rs) {
                        if (rs1.isBlank() || rs1.toInt() > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                            continue
                        }
                        val day = rs1.toInt()
                        c[Calendar.DAY_OF_MONTH] = day
                        if (c.getTime().after(now.getTime())) {
                            isSet = true
                            break
                        }
                    }
                    // Every listed day has already passed this month, so the first listed day is
                    // used in a following month.
                    if (!isSet) {
                        for (rs1 in rs) {
                            if (rs1.isBlank()) {
                                continue
                            }
                            val day = rs1.toInt()
                            // December plus one rolls into January. A next month without the
                            // day is passed over: 30 after January falls on 30 March.
                            c.add(Calendar.MONTH, 1)
                            if (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) c.add(Calendar.MONTH, 1)
                            c[Calendar.DAY_OF_MONTH] = day
                            break
                        }
                    }
                } else if (repeat == "EVERYDAY") {
                    println("每日提醒")
                    // Only a moment already past is moved, and only by one day.
                    if (dateObj!!.before(now.getTime())) {
                        c[Calendar.DAY_OF_YEAR] = c[Calendar.DAY_OF_YEAR] + 1
                    }
                }
            }
            return c.getTimeInMillis()
        } catch (e: Exception) { /*ignore*/
        }
        return 0
    }
}
