/*
 * Linear layout manager that always reports auto-measure as enabled, so the RecyclerView measures
 * itself from its items.
 */
package com.renrivia.sal.library;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class AutoMeasureLinearLayoutManager extends LinearLayoutManager {
    public AutoMeasureLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
