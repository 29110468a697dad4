package androidx.core.view.inputmethod

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

/**
 * App code under a library name (see README): a merged task continuation. classId 3: the last
 * step of the chat's sign-out (owner is the AuthUI instance), once the stored credentials were
 * cleared, whether that worked or not: the Firebase user is signed out.
 */
class TaskContinuation<T>(private val owner: Any?, private val classId: Int) : Continuation<T, Unit> {

    override fun then(task: Task<T>) {
        when (classId) {
            3 -> FirebaseAuth.getInstance().signOut()
        }
    }
}
