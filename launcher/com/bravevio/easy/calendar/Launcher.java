/*
 * Runs the app under Robolectric from a plain main method and dumps what it shows. JUnitCore runs
 * the single test, which registers the calendar, contacts and media content providers, builds Main
 * and idles the main looper. It then prints every visible text of the window and renders the
 * window to a PNG. Next it creates one month widget through the shadow AppWidgetManager and does
 * the same for it. print walks the view tree depth-first, and write lays out a view that has no
 * size before drawing it into a bitmap.
 */
package com.bravevio.easy.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.contacts.ContactsProvider;
import com.android.providers.media.MediaProvider;
import com.bravevio.easy.calendar.widgets.MonthWidget;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, as a device would: opens Main, puts the month widget
 * on the home screen, writes both as PNGs to target/ and prints the text they show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher
{
	public static void main(String[] args)
	{
		// The @RunWith annotation makes JUnitCore run the test under RobolectricTestRunner; each
		// failure's stack trace goes to stderr.
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// The exit code is 0 only when every test passed, so a calling script can check the
		// result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		// The providers are registered before the activity is built, so queries Main makes during
		// setup find them.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
		Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Runs the tasks posted during setup, so the views show loaded data before they are
		// printed or drawn.
		ShadowLooper.idleMainLooper();
		View window = main.getWindow().getDecorView();
		System.out.println("== Main");
		print(window);
		write(window, "target/main.png");

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main));
		// createWidgets returns one id per widget asked for; one is asked for, so index 0 is its
		// id.
		int id = widgets.createWidgets(MonthWidget.class, R.layout.month_widget_view, 1)[0];
		View widget = widgets.getViewFor(id);
		System.out.println("== Month widget");
		print(widget);
		write(widget, "target/widget.png");
	}

	private static void print(View view)
	{
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	private static void write(View view, String path) throws Exception
	{
		// A widget view that was never laid out has width 0, and a zero width would make
		// createBitmap fail. It is measured at the screen width with an unspecified height, so it
		// takes the height of its content.
		if (view.getWidth() == 0)
		{
			int width = view.getResources().getDisplayMetrics().widthPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + path);
	}
}
