/*
 * Base RecyclerView adapter for deletes with a 3-second undo window. scheduleRemoval marks an item
 * as pending, redraws its row and posts a delayed task that calls removeItem. Subclasses can check
 * isPendingRemoval to draw the undo state, and onItemRemoved reports the final removal. Each
 * item's task is kept in pendingRunnables. pendingRemoval has no initializer here, so it must be
 * set before these methods are called.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.records;

import android.content.Context;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

public abstract class DelayedRemovalAdapter<E> extends RecyclerView.Adapter{
    protected List<E> pendingRemoval;
    protected List<E> items;
    protected HashMap<E, Runnable> pendingRunnables = new HashMap<>();
    protected Handler handler = new Handler(); // hanlder for running delayed runnables
    protected Context context;

    public void setItems(List<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract void onItemRemoved(E item);

    public boolean isPendingRemoval(int position) {
        E item = items.get(position);
        return pendingRemoval.contains(item);
    }

    public void scheduleRemoval(int position) {
        E item = items.get(position);

        // An item that is already pending is skipped, so a second call does not post a second
        // task.
        if (!pendingRemoval.contains(item)) {
            pendingRemoval.add(item);
            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post runnable to remove data
            Runnable pendingRemovalRunnable = () -> removeItem(items.indexOf(item));
            // Runs after 3000 ms on the handler, which is bound to the thread that created the
            // adapter.
            handler.postDelayed(pendingRemovalRunnable, 3000);
            pendingRunnables.put(item, pendingRemovalRunnable);
        }
    }

    public void removeItem(int position) {
        E item = items.get(position);
        // Clears the pending mark, then removes the row and notifies the subclass. The position
        // passed in must still point at the item.
        if (pendingRemoval.contains(item)) {
            pendingRemoval.remove(item);
        }
        if (items.contains(item)) {
            items.remove(position);
            notifyItemRemoved(position);
            onItemRemoved(item);
        }
    }
}
