/*
 * A grid layout manager that lays out ringtone items right to left. Every item takes one span.
 */
package com.braradex.mossi9a_3indama_tofakir.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.braradex.mossi9a_3indama_tofakir.model.Ringtone;

import java.util.List;

public class RingtoneGridLayoutManager extends GridLayoutManager {
    /**
     * Returns 1 for every position, so each item fills exactly one cell and a row holds spanCount
     * items.
     */
    public SpanSizeLookup spanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };
    private int spanCount;
    private List<Ringtone> items;

    public RingtoneGridLayoutManager(Context context, int spanCount, List<Ringtone> items) {
        super(context, spanCount);
        this.spanCount = spanCount;
        this.items = items;
        this.setSpanSizeLookup(spanSizeLookup);
    }

    /**
     * Forces right-to-left placement of columns whatever the device's layout direction is.
     */
    @Override protected boolean isLayoutRTL() {
        return true;
    }
}
