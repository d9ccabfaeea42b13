package com.taldatix.shixi.tools;

/**
 * Implemented by fragments that handle the back button themselves.
 */
public interface BackPressHandler {

    /**
     * @return true if the back press has been handled and the back stack
     * should not be popped.
     */
    boolean handleBackPress();
}
