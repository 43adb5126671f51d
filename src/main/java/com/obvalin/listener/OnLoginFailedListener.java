/*
 * Reports a failed login with an error code and a message.
 */
package com.obvalin.listener;

public interface OnLoginFailedListener {

    void onLoginFailed(int errorCode, String message);
}
