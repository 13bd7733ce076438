// Stand-in for Google Play services tasks (served only as an AAR): called with a task's exception.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
