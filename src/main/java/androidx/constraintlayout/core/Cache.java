package androidx.constraintlayout.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bupos.R;

/**
 * The app's view binding of R.layout.fragment_user_management (UserManagementFragment), which
 * the app's build folded into this class of the layout solver. The solver's own pools and
 * variable array are kept as the solver needs them, so ConstraintLayout works unchanged; the
 * binding adds inflate() and the root view, the SlidingUpPanelLayout sliding_layout.
 */
public class Cache {
    Pools.Pool<ArrayRow> mOptimizedArrayRowPool = new Pools.SimplePool<>(256);
    Pools.Pool<ArrayRow> mArrayRowPool = new Pools.SimplePool<>(256);
    Pools.Pool<SolverVariable> mSolverVariablePool = new Pools.SimplePool<>(256);
    SolverVariable[] mIndexedVariables = new SolverVariable[32];

    private View root;

    public Cache() {
    }

    private Cache(View root) {
        this.root = root;
    }

    /** Inflates fragment_user_management into container without attaching it. */
    public static Cache inflate(LayoutInflater inflater, ViewGroup container) {
        return new Cache(inflater.inflate(R.layout.fragment_user_management, container, false));
    }

    /** The inflated root, the sliding_layout panel; null for the solver's own instances. */
    public View getRoot() {
        return root;
    }
}
