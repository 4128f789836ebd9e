/*
 * Runs delayed one-shot tasks on one shared timer thread, keyed by a string so that starting a
 * task under a key already in use cancels and replaces the earlier one.
 */
package com.quavador.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AITimer extends Timer {

    private static AITimer instance;
    private static Map<String, TimerTask> taskMap = new HashMap<>();

    private AITimer() {
        super(ThreadNameUtil.getSimpleThreadName("AITimer"));
    }

    public static Timer getInstance() {
        if (instance == null) {
            instance = new AITimer();
        }
        return instance;
    }


    /**
     * Schedules on the static instance, which exists because calling this method needs an AITimer
     * and only getInstance creates one; the key stays mapped after the task has run.
     */
    public void startTimer(TimerTask timerTask, final String taskKey, final int delay) {

        TimerTask oldTask = taskMap.get(taskKey);
        if (oldTask != null) {
            oldTask.cancel();
            taskMap.remove(taskKey);
        }

        taskMap.put(taskKey, timerTask);
        try {
            instance.schedule(timerTask, delay);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void cancelTimer(String taskKey) {
        TimerTask timerTask = taskMap.get(taskKey);
        if (timerTask != null) {
            timerTask.cancel();
            taskMap.remove(taskKey);
        }
    }

}
