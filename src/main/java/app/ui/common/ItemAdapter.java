/*
 * Adapts a list to a RecyclerView with a single row layout. onCreateViewHolder inflates layoutId
 * into a bare ViewHolder, and onBindViewHolder passes the row view, its position and the item at
 * that position to bind, which fills the row. The list is held by reference, and setItems swaps it
 * and redraws.
 */
package app.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * One row layout per item; bind fills a row's views from its item.
 */
public class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    private final Context context;
    private final int layoutId;
    /**
     * Not final, because setItems replaces it; getItemCount and onBindViewHolder both read this
     * list.
     */
    private List<T> items;
    private final Function3<? super View, ? super Integer, ? super T, Unit> bind;

    public ItemAdapter(Context context, int layoutId, List<T> items,
                       Function3<? super View, ? super Integer, ? super T, Unit> bind) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.bind = bind;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        // notifyDataSetChanged rebinds every visible row, since no per-item change is worked out.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached (false); the
        // RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bind.invoke(holder.itemView, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
