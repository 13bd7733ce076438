// Stand-in for Google Play services tasks (served only as an AAR): a result to come; listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Task<T> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {}

    /** Adds a success listener. */
    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        successListeners.add(listener);
        if (complete) {
            notifyListeners();
        }
        return this;
    }

    /** Adds a failure listener. */
    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (complete) {
            notifyListeners();
        }
        return this;
    }

    synchronized void complete(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        notifyListeners();
    }

    /** Posts each listener not yet told, on the main thread. */
    private void notifyListeners() {
        if (exception == null) {
            for (OnSuccessListener<? super T> listener : successListeners) {
                T value = result;
                mainHandler.post(() -> listener.onSuccess(value));
            }
        } else {
            for (OnFailureListener listener : failureListeners) {
                Exception error = exception;
                mainHandler.post(() -> listener.onFailure(error));
            }
        }
        successListeners.clear();
        failureListeners.clear();
    }
}
