/*
 * Wraps one calculator view in an alert dialog builder; the view is made once in the constructor,
 * and each showDialog call builds and shows a new dialog around that same view.
 */
package com.bravevio.easy.calendar.Model.Views.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;

import com.bravevio.easy.calendar.Model.Views.CalculatorView;

public class CalculatorDialog extends AlertDialog.Builder{
	
	private Context context;
	private AlertDialog dialog;
	private CalculatorDialog self;
	private CalculatorView calculator;
	public CalculatorDialog(Context context) {
		super(context);
		this.context = context;
		self = this;
		createView();
	}
	
	public void showDialog() {
        // A view can have only one parent, so it is detached from the previously shown dialog
        // before being set on the new one.
        if( calculator != null && calculator.getParent() != null )
            ( (ViewGroup)calculator.getParent() ).removeView( calculator );
		dialog = this.create();
		dialog.setView(calculator, 0, 0, 0, 0);
		dialog.show();

	}

    public void setBackgrounds() {
        calculator.setBackgrounds();
    }
	
	private void createView() {
		calculator = new CalculatorView(context);
	}
}
