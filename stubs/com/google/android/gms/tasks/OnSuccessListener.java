// Stand-in for Google Play services tasks (served only as an AAR): called with a task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
