/*
 * Checks that TRecyclerView shows its empty view while the adapter has no items and shows itself
 * once an item is inserted. The test drives this by changing the adapter's count and sending item
 * notifications.
 */
package com.melsabex.assistant.dadapter.recyclerview;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TRecyclerViewTest {

	/** Inserting into an empty list, then removing again, swaps the list and its empty view. */
	@Test
	public void insertAndRemoveToggleTheEmptyView() {
		// Kept in an array so the anonymous adapter reads the count the test changes.
		final int[] count = { 0 };
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
				return new RecyclerView.ViewHolder(new View(parent.getContext())) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			}

			@Override
			public int getItemCount() {
				return count[0];
			}
		};
		TRecyclerView list = new TRecyclerView(RuntimeEnvironment.getApplication(), null);
		View empty = new View(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);
		// The empty view is set after the adapter, while the count is 0, so it shows at once.
		list.setEmptyView(empty);
		assertEquals(View.VISIBLE, empty.getVisibility());

		// The count changes before the notification so the list sees the new size.
		count[0] = 1;
		adapter.notifyItemInserted(0);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		count[0] = 0;
		adapter.notifyItemRemoved(0);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// After removal the list is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, list.getVisibility());
	}
}
