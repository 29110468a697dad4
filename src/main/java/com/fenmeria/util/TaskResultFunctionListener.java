package com.fenmeria.util;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/**
 * Hands a task's result to a function. classId names the call site.
 */
public class TaskResultFunctionListener<T> implements OnSuccessListener<T> {

    private final Function1<? super T, ?> function;
    private final int classId;

    public TaskResultFunctionListener(Function1<? super T, ?> function, int classId) {
        this.function = function;
        this.classId = classId;
    }

    @Override
    public void onSuccess(T result) {
        function.invoke(result);
    }
}
