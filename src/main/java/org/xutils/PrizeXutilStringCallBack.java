/*
 * Adapts the common callback so subclasses supply only onSuccess and onError; cancellation and
 * completion do nothing by default.
 */
package org.xutils;

import org.xutils.common.Callback;

public abstract class PrizeXutilStringCallBack<T> implements Callback.CommonCallback<T> {
    @Override
    public abstract void onSuccess(T result);

    @Override
    public abstract void onError(Throwable ex, boolean isOnCallback);

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
