package com.fenmeria.cloud.repositories;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands a task's result to a function. classId names the call site.
 */
public class RecordWriteSuccessListener<T> implements OnSuccessListener<T> {

    private final Function1<? super T, Unit> function;
    private final int classId;

    public RecordWriteSuccessListener(Function1<? super T, Unit> function, int classId) {
        this.function = function;
        this.classId = classId;
    }

    @Override
    public void onSuccess(T result) {
        function.invoke(result);
    }
}
