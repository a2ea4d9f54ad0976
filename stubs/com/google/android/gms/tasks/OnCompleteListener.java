package com.google.android.gms.tasks;

/** Stand-in for Play services' task listener (outside code, not to be had here). */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
