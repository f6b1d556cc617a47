package com.fentebex.activity.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

/**
 * The three constructors mirror the View constructors, so this can be declared in XML layouts like
 * a plain Chronometer.
 */
public class MyChronometer extends Chronometer {

	public MyChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyChronometer(Context context) {
		super(context);
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Always report VISIBLE so the chronometer keeps counting while the window is hidden
		super.onWindowVisibilityChanged(View.VISIBLE);
	}

}
