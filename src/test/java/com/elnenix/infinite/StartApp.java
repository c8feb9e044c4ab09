/*
 * Drives the app from its launcher entry to the home page under Robolectric. It resolves the
 * package's launch intent and builds that activity. It then keeps following each screen's next
 * started intent until a HomePageActivity is up, and prints every group name and child title of
 * the home list.
 */
package com.elnenix.infinite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.elnenix.infinite.homepage.HomePageActivity;

/** The start: does the phone's part (launcher, main looper, started activities) and prints the home page. */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = launch(intent);
		// Each pass waits on the current screen for a recorded start request and builds its
		// target, so any chain of screens before home is followed.
		while (!(activity instanceof HomePageActivity)) {
			final Activity current = activity;
			runUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
			activity = launch(shadowOf(current).getNextStartedActivity());
		}
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.home_page_activity_listview);
		// Both conditions are needed before printing: the adapter must have groups and the home
		// content must be saved in preferences.
		runUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0
				&& RuntimeEnvironment.getApplication().getSharedPreferences("homepage", 0).contains("content"));
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			System.out.println("== " + text(adapter.getGroupView(g, true, null, list), R.id.homepage_group_item2_name));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				System.out.println("   " + text(adapter.getChildView(g, c, false, null, list), R.id.homepage_child_item2_title));
			}
		}
	}

	private static Activity launch(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		System.out.println("shows " + activity.getClass().getSimpleName());
		return activity;
	}

}
