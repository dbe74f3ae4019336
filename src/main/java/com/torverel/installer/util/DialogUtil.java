package com.torverel.installer.util;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Shared dialogs.
 */
public class DialogUtil {

    /** Shows a date picker set to today; the picked date goes to the listener. */
    public void showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(context, listener, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
