// Stand-in for FirebaseUI Database's FirebaseRecyclerAdapter (firebase-ui-database is not served):
// while listening, keeps the children of the options' query (in key order, read as the model class)
// and binds each to a view holder.
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirebaseRecyclerOptions<T> options;
    private final List<T> snapshots = new ArrayList<>();
    private ValueEventListener listener;

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    /** Starts (once) to follow the query; each change replaces the list and redraws it. */
    public void startListening() {
        if (listener != null) {
            return;
        }
        ValueEventListener current = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (listener != this) {
                    return;
                }
                snapshots.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    snapshots.add(child.getValue(options.getModelClass()));
                }
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                onError(error);
            }
        };
        listener = current;
        options.getQuery().addValueEventListener(current);
    }

    /** Stops following the query and empties the list. */
    public void stopListening() {
        listener = null;
        snapshots.clear();
        notifyDataSetChanged();
    }

    public void onError(@NonNull DatabaseError error) {
    }

    @NonNull
    public T getItem(int position) {
        return snapshots.get(position);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);
}
