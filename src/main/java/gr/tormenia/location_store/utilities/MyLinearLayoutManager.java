/*
 * Passes the context to LinearLayoutManager unchanged, so its default vertical, non-reversed
 * layout applies.
 */
package gr.tormenia.location_store.utilities;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list layout of the stored-locations screen.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
