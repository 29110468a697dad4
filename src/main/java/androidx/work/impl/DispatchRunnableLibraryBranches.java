/*
 * Runs one of four deferred calls, picked by classId, over four untyped argument slots. The
 * constructors fix classId and put their arguments into the slots in a set order. run() casts the
 * slots back in the matching order, so a constructor and its case must agree on which slot holds
 * what. A classId with no case returns without doing anything.
 */
package androidx.work.impl;

import androidx.work.Configuration;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.core.Query;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The parts of DispatchRunnable that stay out of the build (this file is in build/excluded.txt):
 * private internals of work-runtime, datatransport, Crashlytics and Firestore (the served libraries
 * build their own). Nothing in the app builds the runnable for these; its app branches are in
 * DispatchRunnable.java.
 */
final class DispatchRunnableLibraryBranches implements Runnable {
    public final int classId;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * The list goes into arg0, not arg3. Case 2 reads arg1, arg2, arg3 and then arg0, so the call
     * gets its arguments back in the constructor's order.
     */
    public DispatchRunnableLibraryBranches(UserMetadata userMetadata, String str, Map map, List list) {
        this.classId = 2;
        this.arg1 = userMetadata;
        this.arg2 = str;
        this.arg3 = map;
        this.arg0 = list;
    }

    /**
     * Here arg0 holds the list and arg3 the completion source. Case 3 reads them back in parameter
     * order.
     */
    public DispatchRunnableLibraryBranches(FirestoreClient firestoreClient, Query query, List list, TaskCompletionSource taskCompletionSource) {
        this.classId = 3;
        this.arg1 = firestoreClient;
        this.arg2 = query;
        this.arg0 = list;
        this.arg3 = taskCompletionSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                List list = (List) this.arg0;
                WorkGenerationalId workGenerationalId = (WorkGenerationalId) this.arg1;
                Configuration configuration = (Configuration) this.arg2;
                WorkDatabase workDatabase = (WorkDatabase) this.arg3;
                // Every scheduler in the list cancels the work spec by its id before the whole
                // list is asked to schedule again. Cancelling always comes before rescheduling.
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ((Scheduler) it.next()).cancel(workGenerationalId.workSpecId);
                }
                Schedulers.schedule(configuration, workDatabase, list);
                return;
            case 1:
                DefaultScheduler.$r8$lambda$e6JsNcl7eJ_uvseaJMOS9AGgb2A((DefaultScheduler) this.arg0, (TransportContext) this.arg1, (TransportScheduleCallback) this.arg2, (EventInternal) this.arg3);
                return;
            case 2:
                UserMetadata.$r8$lambda$sua7MVTuuODCDLBTra_qW_AyS1g((UserMetadata) this.arg1, (String) this.arg2, (Map) this.arg3, (List) this.arg0);
                return;
            case 3:
                FirestoreClient.$r8$lambda$NkmKjfLjhZuv4gFlnD4V5Or8cn0((FirestoreClient) this.arg1, (Query) this.arg2, (List) this.arg0, (TaskCompletionSource) this.arg3);
                return;
        }
    }
}
