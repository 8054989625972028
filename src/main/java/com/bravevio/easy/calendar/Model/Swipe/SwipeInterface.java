/*
 * Callbacks a swipe detector invokes with the touched view, one per direction.
 */
package com.bravevio.easy.calendar.Model.Swipe;

import android.view.View;

/**
 * Used by SwipeScroller component.
 */
public interface SwipeInterface {
	public void bottomToTop(View v);

	public void topToBottom(View v);

	public void leftToRight(View v);

	public void rightToLeft(View v);
}
