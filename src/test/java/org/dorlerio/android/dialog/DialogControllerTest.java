/*
 * Builds an EasyDialog list through DialogController on a Robolectric activity and clicks the
 * second row. It checks that the item callback gets that row's string together with a null tag.
 */
package org.dorlerio.android.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogControllerTest {

	/** A row click reaches the item callback, with a null tag, in a dialog that was given none. */
	@Test
	public void listRowClickWithoutTagReachesCallback() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EasyDialog dialog = new EasyDialog(activity, DialogResources.StyleIds.easy_dialog_style1);
		DialogController controller = new DialogController(activity, dialog, dialog.getWindow());
		controller.setLayoutId(DialogResources.LayoutIds.ed_list_dialog);
		// Null in second place means this dialog gets no tags, so the click must report a null tag
		// rather than fail.
		controller.setListItems(new String[] { "a", "b" }, null, 400);
		final Object[] clicked = new Object[2];
		controller.setItemCallback(new EasyDialog.SimpleDialogCallback() {
			@Override
			public void onNegativeClick(EasyDialog base, Object tag, Object item, int position) {
				clicked[0] = tag;
				clicked[1] = item;
			}
		});
		controller.show();
		ListView list = (ListView) dialog.getWindow().findViewById(DialogResources.ViewIds.listView);
		// Position 1 selects "b". A null view is enough for ListView to call its item listener.
		list.performItemClick(null, 1, 1);
		assertEquals(null, clicked[0]);
		assertEquals("b", clicked[1]);
	}
}
