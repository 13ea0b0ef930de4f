/*
 * A checked exception carrying only a message, delivered through XydLoginListener.onException.
 */
package com.bravalio.platform.android.exception;

public class XinydLoginException extends Exception {
    public XinydLoginException(String message) {
        super(message);
    }
}
