/*
 * Checks that LoadMoreScrollListener calls its load-more listener when a drag leaves a
 * RecyclerView resting at its last row, and not otherwise. A ten-row list is laid out in a plain
 * Activity. loadsAfterDrag plays a slow drag and returns the running load count kept in loads.
 */
package com.bratetec.smartstore.uicomponent;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratetec.smartstore.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoadMoreScrollListenerTest extends AppTest {
    private int loads;

    private int loadsAfterDrag(RecyclerView list, int dy) {
        long t = SystemClock.uptimeMillis();
        // Same pattern as in OrderListFragmentTest: ACTION_DOWN at y=200, ACTION_MOVE to half of
        // dy at 500 ms and to the full dy at 1000 ms, then ACTION_UP a second later. The list
        // therefore hardly flings and stops where the drag left it.
        for (int[] e : new int[][]{{0, 0, 200}, {2, 500, 200 + dy / 2}, {2, 1000, 200 + dy}, {1, 2000, 200 + dy}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 10, e[2], 0));
        }
        return loads;
    }

    @Test
    public void loadsWhenRestingAtTheEnd() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        // ten rows of 100 px
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(a);
                // A width of -1 is MATCH_PARENT; with 100 px per row, the ten rows are 1000 px in
                // all.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        };
        list.setAdapter(adapter);
        a.setContentView(list);
        // Idling runs the pending layout, so rows exist before the listener is attached.
        shadowOf(Looper.getMainLooper()).idle();
        new LoadMoreScrollListener(list, adapter).setOnLoadMoreListener(() -> loads++);
        // A 150 px drag does not reach the end, so there is no load.
        assertEquals(0, loadsAfterDrag(list, -150));
        // A -9999 px drag ends at the last row and triggers one load.
        assertEquals(1, loadsAfterDrag(list, -9999));
        // every rest at the end asks again
        assertEquals(2, loadsAfterDrag(list, -50));
        // Dragging back to the top adds none.
        assertEquals(2, loadsAfterDrag(list, 9999));
    }
}
