package com.taldatix.shixi.tools;

/**
 * One-time process set-up, run first in TaldatixApplication.onCreate. The managers are inited
 * there one by one with the application context, so nothing else is left to do here.
 */
public class AppBootstrap {
    private static boolean done;

    public static synchronized void init() {
        done = true;
    }

    public static boolean isDone() {
        return done;
    }
}
