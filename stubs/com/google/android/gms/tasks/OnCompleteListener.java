/*
 * Replacement for the gms tasks completion listener (see Task).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
