/*
 * Builds a RecyclerView adapter of blank views with a fixed size, so the list tests can predict
 * where each item lands.
 */
package com.torvovio.mockapp.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter of plain views, each size px along the list, for the list tests.
 */
public class TestLists {

    public static RecyclerView.Adapter<RecyclerView.ViewHolder> items(int count, int size, boolean vertical) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // Vertical lists get full-width items size px tall; horizontal lists get
                // full-height items size px wide.
                view.setLayoutParams(vertical
                        ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                        : new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
                // The empty body is there because ViewHolder is abstract.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            // Nothing is bound, since the views carry no content.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }
}
