/*
 * Draws a wheel of adapter views and drives it from touch. GestureDetector callbacks feed drag
 * distances into scrollBy. Flings, settles and animated moves all run through the Scroller and the
 * animationStep runnable posted on a main-thread Handler. During motion, scrollBy is the one place
 * where offset and currentItem change, and changeCurrent reports each step to the changed
 * listeners. startScrolling and finishScrolling bracket each motion with a single started callback
 * and a single finished callback.
 */
package com.bravevio.easy.calendar.Model.Wheel.WheelSource;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical wheel of adapter items. The current item sits in the middle slot; dragging moves the
 * items by a pixel offset, and each time the offset passes half a slot the current item steps
 * by one. A fling keeps moving through a Scroller, and every scroll ends by settling the offset
 * back to 0, so the current item is centred. Shading and the centre band are drawn in code.
 */
public class WheelView extends View
{
	/**
	 * Milliseconds for a settle; an animated setCurrentItem takes twice this.
	 */
	private static final int SETTLE_DURATION = 200;
	/**
	 * Milliseconds between animation frames.
	 */
	private static final int FRAME_DELAY = 10;

	private WheelViewAdapter adapter;
	private int currentItem = 0;
	/**
	 * Slots in the view's height; getItemHeight divides the height by this.
	 */
	private final int visibleItems = 5;
	private boolean cyclic = false;
	// Pixels the items are moved up from their resting place; kept within half a slot while
	// scrolling, except at the ends of a non cyclic wheel.
	private int offset = 0;
	private boolean scrolling = false;
	/**
	 * The last Scroller y that was read, so each frame applies only the change since the previous
	 * frame.
	 */
	private int lastScrollerY;
	// Views drawn in the slots, handed back to the adapter for reuse.
	private final View[] itemViews = new View[(visibleItems / 2 + 1) * 2 + 1];
	/**
	 * Never attached to a window; it is only passed to the adapter as the parent for item views.
	 */
	private final FrameLayout itemsParent;
	private final Scroller scroller;
	private final GestureDetector gestures;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final Paint linePaint = new Paint();
	private final GradientDrawable topShade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xBB888888, 0x00888888 });
	private final GradientDrawable bottomShade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xBB888888, 0x00888888 });
	private final GradientDrawable centre = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x3344AAFF, 0x5544AAFF, 0x3344AAFF });

	/**
	 * Keeps currentItem within the new count: it clamps to the last item, or to 0 when empty, then
	 * redraws.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			int count = getItemsCount();
			if (currentItem >= count)
				currentItem = Math.max(count - 1, 0);
			invalidate();
		}

		@Override
		public void onInvalidated()
		{
			onChanged();
		}
	};

	// Steps a fling or a settle: moves by the scroller's progress, then settles when it stops.
	private final Runnable animationStep = new Runnable()
	{
		@Override
		public void run()
		{
			// Must run before getCurrY so the position is current; it returns false once the
			// scroll is over.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// Scroller y grows downward while scrollBy moves the items up, hence the reversed
			// difference. Example: y going from 0 to 30 calls scrollBy(-30), which moves the items
			// down.
			scrollBy(lastScrollerY - y);
			lastScrollerY = y;
			// When the motion ends with the items off centre, a settle follows; otherwise the
			// scroll is reported finished.
			if (more && !scroller.isFinished())
				handler.postDelayed(this, FRAME_DELAY);
			else if (offset != 0)
				settle();
			else
				finishScrolling();
		}
	};

	public WheelView(Context context)
	{
		super(context);
		itemsParent = new FrameLayout(context);
		scroller = new Scroller(context);
		linePaint.setColor(0xFF44AAFF);
		linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Keeps a scrolling parent from taking over the gesture, and the press catches any
				// running fling or settle.
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				stopAnimation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				startScrolling();
				// distanceY is positive when the finger moves up, which moves the items up toward
				// later items.
				scrollBy((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				startScrolling();
				lastScrollerY = 0;
				// Starts at 0 with wide bounds, so only friction, or an end of a non cyclic wheel
				// in scrollBy, stops the fling.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				handler.post(animationStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// Counts the slots from the centre to the tap, adding offset because the items are
				// drawn that many pixels higher. Example: height 500, item height 100, offset 0
				// and a tap at y 420 give round(1.7) = 2, the item two below the current one.
				int slots = Math.round((e.getY() - getHeight() / 2f + offset) / getItemHeight());
				int index = itemIndex(currentItem + slots);
				if (index >= 0)
					for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners))
						l.onItemClicked(WheelView.this, index);
				return true;
			}
		});
		gestures.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter)
	{
		if (adapter != null)
			adapter.unregisterDataSetObserver(dataObserver);
		adapter = viewAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);
		Arrays.fill(itemViews, null);
		// Old views are dropped because they came from the previous adapter; onChanged then clamps
		// currentItem to the new count.
		dataObserver.onChanged();
	}

	public void setCyclic(boolean isCyclic)
	{
		cyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * Animated, the wheel rolls to the item (the short way round on a cyclic wheel); otherwise
	 * it jumps there. Either way the changed listeners hear of each new current item.
	 */
	public void setCurrentItem(int index, boolean animated)
	{
		int count = getItemsCount();
		if (count == 0)
			return;
		if (cyclic)
			index = ((index % count) + count) % count;
		else if (index < 0 || index >= count)
			return;
		if (index == currentItem && offset == 0)
			return;
		if (animated)
		{
			int steps = index - currentItem;
			// Takes the shorter way round. Example: from 58 to 2 on 60 items, steps of -56 become
			// 4.
			if (cyclic && Math.abs(steps) > count / 2)
				steps += steps > 0 ? -count : count;
			stopAnimation();
			startScrolling();
			lastScrollerY = 0;
			// Ends with the items at rest on the target. Example: offset 0, 4 steps and item
			// height 100 scroll y to -400, which animationStep turns into scrollBy(+400), moving
			// up four items.
			scroller.startScroll(0, 0, 0, offset - steps * getItemHeight(), SETTLE_DURATION * 2);
			handler.post(animationStep);
		}
		else
		{
			stopAnimation();
			offset = 0;
			changeCurrent(index);
			// A jump during a drag or fling ends that scroll for the listeners.
			if (scrolling)
				finishScrolling();
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener)
	{
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener)
	{
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener)
	{
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener)
	{
		clickingListeners.remove(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returns false when disabled or empty, so the events go to other views.
		if (!isEnabled() || getItemsCount() == 0)
			return false;
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		// A release without a fling settles on the nearest item.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
		{
			if (offset != 0)
				settle();
			else if (scrolling)
				finishScrolling();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without a width from the parent, the view takes 80 dp.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			width = (int) (80 * getResources().getDisplayMetrics().density);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
		{
			// Height for five items sized from item 0, capped by the parent under AT_MOST.
			int wanted = visibleItems * measureItemHeight(width);
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		canvas.drawColor(Color.WHITE);
		if (adapter != null && itemHeight > 0)
		{
			// Top of the middle slot, where the current item rests when offset is 0.
			int centreTop = (height - itemHeight) / 2;
			// Draws one slot beyond each visible edge, seven in all to match itemViews, so items
			// scrolled partly into view still show.
			int half = visibleItems / 2 + 1;
			for (int slot = -half; slot <= half; slot++)
			{
				int index = itemIndex(currentItem + slot);
				int cache = slot + half;
				// The slot's previous view is handed back for reuse, and slots past the ends get
				// the adapter's empty item.
				View view = index >= 0 ? adapter.getItem(index, itemViews[cache], itemsParent)
						: adapter.getEmptyItem(itemViews[cache], itemsParent);
				itemViews[cache] = view;
				if (view == null)
					continue;
				// Each view is measured and laid out by hand, since it is never attached to a
				// window.
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, itemHeight);
				canvas.save();
				// Slot 0 lands on centreTop, and the whole column is raised by offset.
				canvas.translate(0, centreTop + slot * itemHeight - offset);
				view.draw(canvas);
				canvas.restore();
			}
			// The band and its lines are drawn over the items, and the shades are drawn over
			// everything, even with no adapter.
			centre.setBounds(0, centreTop, width, centreTop + itemHeight);
			centre.draw(canvas);
			canvas.drawLine(0, centreTop, width, centreTop, linePaint);
			canvas.drawLine(0, centreTop + itemHeight, width, centreTop + itemHeight, linePaint);
		}
		int shade = height / 3;
		topShade.setBounds(0, 0, width, shade);
		topShade.draw(canvas);
		bottomShade.setBounds(0, height - shade, width, height);
		bottomShade.draw(canvas);
	}

	private int getItemsCount()
	{
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight()
	{
		// Falls back to the measured height before layout and never returns less than 1, which the
		// divisions by it rely on.
		int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
		return Math.max(height / visibleItems, 1);
	}

	private int measureItemHeight(int width)
	{
		// Builds a fresh view for item 0 and measures its natural height at the given width; with
		// no items or no view it uses 40 dp.
		View view = getItemsCount() == 0 ? null : adapter.getItem(0, null, itemsParent);
		if (view == null)
			return (int) (40 * getResources().getDisplayMetrics().density);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	// The adapter index shown at a position, or -1 past the ends of a non cyclic wheel.
	private int itemIndex(int position)
	{
		int count = getItemsCount();
		if (count == 0)
			return -1;
		if (cyclic)
			return ((position % count) + count) % count;
		return position >= 0 && position < count ? position : -1;
	}

	/**
	 * Moves the items up by delta pixels (down when negative), stepping the current item each
	 * half slot. A non cyclic wheel stops a third of a slot past its first and last items.
	 */
	private void scrollBy(int delta)
	{
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		if (count == 0)
			return;
		offset += delta;
		int position = currentItem;
		// Example: with item height 100, an offset of 40 plus a delta of 80 gives 120, which is
		// past 50, so offset becomes 20 and the item advances by one.
		while (offset > itemHeight / 2)
		{
			offset -= itemHeight;
			position++;
		}
		while (offset < -itemHeight / 2)
		{
			offset += itemHeight;
			position--;
		}
		if (cyclic)
			position = itemIndex(position);
		else
		{
			// Example: an item height of 100 lets the first item be pulled down to offset -33 and
			// the last pushed up to 33, where the offset is pinned.
			int limit = itemHeight / 3;
			boolean atEnd = true;
			if (position < 0 || (position == 0 && offset < -limit))
			{
				position = 0;
				offset = -limit;
			}
			else if (position >= count || (position == count - 1 && offset > limit))
			{
				position = count - 1;
				offset = limit;
			}
			else
				atEnd = false;
			// A fling that hits an end stops there and settles.
			if (atEnd)
				scroller.forceFinished(true);
		}
		// Listeners hear one change per call, with the old and new indexes, even when several
		// slots were crossed.
		changeCurrent(position);
		invalidate();
	}

	private void changeCurrent(int index)
	{
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners))
			l.onChanged(this, old, index);
	}

	private void settle()
	{
		startScrolling();
		lastScrollerY = 0;
		// A scroll of offset brings it back to 0, because animationStep applies the reversed
		// amount frame by frame.
		scroller.startScroll(0, 0, 0, offset, SETTLE_DURATION);
		handler.post(animationStep);
	}

	private void stopAnimation()
	{
		handler.removeCallbacks(animationStep);
		// Stops both the queued frame and the scroller; scrolling stays set, so the listeners are
		// not told that the scroll ended.
		scroller.forceFinished(true);
	}

	private void startScrolling()
	{
		// Reports the start once per motion; the flag stays set through chained flings and settles
		// until finishScrolling runs.
		if (scrolling)
			return;
		scrolling = true;
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners))
			l.onScrollingStarted(this);
	}

	private void finishScrolling()
	{
		if (!scrolling)
			return;
		scrolling = false;
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners))
			l.onScrollingFinished(this);
	}
}
