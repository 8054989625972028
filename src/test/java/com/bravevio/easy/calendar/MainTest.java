/*
 * Drives the main activity end to end under Robolectric with a fresh calendar provider. It checks
 * that the month view is shown at first, that the title chooser switches views and a long click
 * returns to today, that the stored default view is used, and that the EULA dialog appears only on
 * the first start. Each test first clears static state, then registers the provider, so the order
 * in fresh() matters.
 */
package com.bravevio.easy.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.Model.Scroller.HorizViewScroller;
import com.bravevio.easy.calendar.database.DBHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void fresh() throws Exception {
		Fresh.reset();
		// Statics are cleared first, so the activity cannot reuse a database or context left by an
		// earlier test.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
	}

	private static Main start() {
		// setup() runs the activity through create, start and resume, so its views are laid out
		// and its dialogs are shown.
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static View shown(Main main) {
		// The current view is always the first child of mainContainer.
		return ((LinearLayout) main.findViewById(R.id.mainContainer)).getChildAt(0);
	}

	@Test
	public void opensOnTheMonthWithWorkingTitleAddAndOptions() {
		Main main = start();
		assertTrue(shown(main) instanceof MonthView);
		TextView title = (TextView) main.findViewById(R.id.mainTitle);
		assertEquals(Main.date.getMonthStr(main) + ", " + Main.date.getYear(), title.getText().toString());

		main.findViewById(R.id.mainAdd).performClick();
		assertEquals(EasyAdd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.mainBtnDrop).performClick();
		// The options popup is posted, so it is attached only after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.optionsView.getView().isAttachedToWindow());
	}

	@Test
	public void opensOnTheStoredDefaultView() {
		start();
		// The first start creates the database, and changing the default view stores it; the
		// second start, with no reset in between, reads that stored value.
		DBHandler.getInstance().changeDefView(Main.DEF_WEEK);
		assertTrue(shown(start()) instanceof WeekView);
	}

	@Test
	public void titleChooserSwitchesViewsAndLongClickReturnsToToday() {
		Main main = start();
		TextView title = (TextView) main.findViewById(R.id.mainTitle);
		Class<?>[] views = { HorizViewScroller.class, WeekView.class, MonthView.class, FullMonthView.class };
		// The button index maps to views[i], so 1 is week, 2 month, 3 full month and 0 the day
		// scroller; each switch starts from a different view.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			title.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.chooserLayout.isAttachedToWindow());
			Main.buttons[i].performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(views[i].isInstance(shown(main)));
			assertFalse(main.chooserLayout.isAttachedToWindow());
		}
		// Moving two months ahead gives the long click a date to reset.
		Main.date = Main.date.nextMonth().nextMonth();
		title.performLongClick();
		assertEquals(MyDate.getCurrentDate(), Main.date);
		// The loop ends on the day scroller, so the title takes the day form "weekday, date".
		assertEquals(MyDate.getCurrentDate().getStrDayOfWeek(main) + ", " + MyDate.getCurrentDate().getDateStr(), title.getText().toString());
	}

	@Test
	public void eulaShowsOnFirstStartOnly() throws Exception {
		Main main = start();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		assertEquals(main.getString(R.string.updates) + "\n\n" + main.getString(R.string.eula), shadowOf(eula).getMessage().toString());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(eula.isShowing());
		// The acceptance is still there after the statics are cleared, so the second start must
		// not show a new dialog.
		Fresh.reset();
		start();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog can still be the first EULA, already dismissed, so either value
		// passes.
		assertTrue(latest == null || latest == eula);
	}
}
