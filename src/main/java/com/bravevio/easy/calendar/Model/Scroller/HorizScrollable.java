/*
 * Contract for a day column that the horizontal scroller can hold: it builds its neighbouring
 * columns, carries a position that the scroller renumbers and sorts by, and reloads or restyles
 * when asked.
 */
package com.bravevio.easy.calendar.Model.Scroller;

import android.view.View;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;

public interface HorizScrollable{
	
	View 				nextView	();
	View 				prevView	();
	View 				self		();
	MyDate				getDate		();
	Integer				getPosition	();
	void 				setPosition	(int pos);
	void 				moveSelfBackward();
	void 				moveSelfForward();
	void 				reloadView	();
	void 				setPositionAndDate(int pos);
	void				updateMsgTextSize();
	void 				onStyleChanged();
	void 				onLanguageChange();

}
