package com.draroren.ag35.remotekey.multimedia.utils;

import java.util.Calendar;

/**
 * Time helpers of the players: play times as text and a programme's clock time as today's epoch
 * milliseconds.
 */
public class ToolUtil {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on: 125500 gives "02:05". */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * "HH:mm" or "HH:mm:ss" as the epoch milliseconds of that time today: "08:30" gives today
     * 08:30:00.000. Text that is not a time gives 0.
     */
    public static Long getTimeByHH_mm(String time) {
        if (time == null) {
            return 0L;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return 0L;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
