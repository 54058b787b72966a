/*
 * Attaches an adapter to a RecyclerView together with a new layout manager, vertical list or grid;
 * each call replaces whatever layout manager the view had.
 */
package cn.calnolor.walkday.tool

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerViewTool {
    /** A vertical list. */
    fun setListAdapter(adapter: RecyclerView.Adapter<*>?, context: Context, recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    /** A grid of spanCount columns. */
    fun setGridAdapter(adapter: RecyclerView.Adapter<*>?, context: Context, recyclerView: RecyclerView, spanCount: Int) {
        // spanCount must be at least 1; GridLayoutManager rejects smaller values.
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        recyclerView.adapter = adapter
    }
}
