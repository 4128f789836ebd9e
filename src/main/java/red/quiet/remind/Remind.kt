/*
 * Stores one reminder as a row of the ORMLite "remind" table and renders it as a Chinese sentence.
 * toString picks the wording from repeat. A blank value gives a one-off date. A leading W or M
 * gives a weekly or monthly phrase, and EVERYDAY gives a daily one. Any other value falls back to
 * the raw date and time.
 */
package red.quiet.remind

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.text.SimpleDateFormat
import java.util.Date

@DatabaseTable(tableName = "remind")
class Remind {
    @DatabaseField(generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "next_occur_timestamp")
    var nextOccurTimestamp: Long = 0

    @DatabaseField
    var event: String = ""

    /**
     * 重复模式：W开头为每周，M开头为每月，EVERYDAY为每天，空为不重复
     */
    @DatabaseField
    var repeat: String = ""

    /**
     * 日期：yyyyMMdd
     */
    @DatabaseField
    var date: String = ""

    @DatabaseField
    var time: String = ""

    override fun toString(): String {
        if (repeat.isBlank()) {
            val format = SimpleDateFormat("yyyy年MM月dd日")
            return (
                if (date.isBlank()) {
                    format.format(Date())
                } else {
                    // date must match yyyyMMdd, or SimpleDateFormat.parse throws ParseException; a
                    // blank date uses today instead.
                    format.format(SimpleDateFormat("yyyyMMdd").parse(date))
                }
            ) + time + "提醒" + event
        } else {
            return when {
                repeat.startsWith("W") -> {
                    if (event.isBlank()) {
                        // Every W in repeat is replaced, and time is appended with no separator,
                        // so repeat "W3", time "0800" and event "x" give "每周30800提醒x".
                        repeat.replace("W", "每周") + time + "的闹钟"
                    } else {
                        repeat.replace("W", "每周") + time + "提醒" + event
                    }
                }
                // Checked after W, so a value starting with W never reaches here; M values get the
                // same replace-all treatment.
                repeat.startsWith("M") -> {
                    if (event.isBlank()) {
                        repeat.replace("M", "每月") + time + "的闹钟"
                    } else {
                        repeat.replace("M", "每月") + time + "提醒" + event
                    }
                }
                repeat == "EVERYDAY" -> {
                    if (event.isBlank()) {
                        "每天" + time + "的闹钟"
                    } else {
                        "每天" + time + "提醒" + event
                    }
                }
                else -> date + " " + time + " 提醒 " + event
            }
        }
    }
}
