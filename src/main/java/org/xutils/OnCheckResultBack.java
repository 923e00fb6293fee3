/*
 * Reports the outcome of a check: success without data, or failure with a message.
 */
package org.xutils;

public interface OnCheckResultBack {

    void onError(String message);

    void onSuccess();
}
