/*
 * Callback with success, error and cancel outcomes, each passing an untyped result.
 */
package com.taldatix.shixi.tools;

public interface ResponseCallback {
    public String NONE = null;
    void onSuccess(Object result);
    void onError(Object result);
    void onCancel(Object result);
}
