package com.telnono.sdk.kit.utils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.telnono.sdk.kit.proxy.listener.NoxTaskListener;

public class Util {

    /**
     * Passes the end of a task on to the kit listener: cancel, success with the task's result, or
     * failure with its exception.
     */
    public static <T> void NoxTaskAddListener(Task<T> task, final NoxTaskListener<T> noxTaskListener) {
        // Without an executor the listener runs on the main thread.
        task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> task) {
                // Cancel is checked first: a canceled task is also unsuccessful, and would
                // otherwise reach onFailed with no exception.
                if (task.isCanceled()) {
                    noxTaskListener.onCancel();
                } else if (task.isSuccessful()) {
                    noxTaskListener.onSuccess(task.getResult());
                } else {
                    noxTaskListener.onFailed(task.getException());
                }
            }
        });
    }
}
