package com.galvevio.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

	private Long picked;

	private DateTimePickerDialog show(long start) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DateTimePickerDialog dialog = new DateTimePickerDialog(activity, start);
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog d, long date) {
				picked = date;
			}
		});
		dialog.show();
		return dialog;
	}

	@Test
	public void confirmHandsTheShownMinuteToTheListener() {
		Calendar start = Calendar.getInstance();
		start.set(2026, Calendar.MARCH, 5, 8, 30, 45);
		show(start.getTimeInMillis()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		assertEquals(Long.valueOf(start.getTimeInMillis()), picked);
	}

	@Test
	public void cancelLeavesTheListenerUncalled() {
		show(System.currentTimeMillis()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(picked);
	}
}
