/*
 * Turns the finished Task of a callable function into calls on a callback chosen at construction.
 * The constructor fixes a target object and a classId, and then(...) casts the target to the
 * callback type that classId calls for and reports either an error or the result. The case that is
 * handled returns null, so the continuation's own result carries no data and only marks
 * completion.
 */
package com.fenmeria.activity.mealmanagement;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;
import com.fenmeria.util.timeutil.TimeCallback;

import java.util.Map;

/**
 * A continuation serving several call sites, picked by classId. 22: the result of the "getTime"
 * callable function (TimeUtil.fetchTimeOnce), whose "time" value goes to the TimeCallback.
 */
public final class ServerTimeContinuation implements Continuation<HttpsCallableResult, Object> {
    /**
     * Cast in then(...) to the type its classId expects; a target of another type throws
     * ClassCastException there.
     */
    private final Object target;
    private final int classId;

    public ServerTimeContinuation(Object target, int classId) {
        this.target = target;
        this.classId = classId;
    }

    @Override
    public Object then(Task<HttpsCallableResult> task) {
        switch (classId) {
            case 22: {
                TimeCallback callback = (TimeCallback) target;
                // A failed task forwards its exception, or a made-up one when the task has none,
                // so onError never receives null.
                if (!task.isSuccessful()) {
                    Exception e = task.getException();
                    callback.onError(e != null ? e : new Exception("getTime failed"));
                    return null;
                }
                Object data = task.getResult() == null ? null : task.getResult().getData();
                // Only a Map result with a numeric "time" entry counts; longValue truncates, so a
                // Double of 1234.9 arrives as 1234.
                Object time = data instanceof Map ? ((Map<?, ?>) data).get("time") : null;
                if (time instanceof Number) {
                    callback.onTimeReceived(((Number) time).longValue());
                } else {
                    callback.onError(new Exception("getTime returned no time"));
                }
                return null;
            }
            default:
                // Any other classId makes then(...) throw, which fails the Task that this
                // continuation produces.
                throw new IllegalStateException("Unknown classId " + classId);
        }
    }
}
