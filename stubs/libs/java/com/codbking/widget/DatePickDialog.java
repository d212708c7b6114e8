// Small stand-in for the unserved com.codbking.widget date picker library, written for this app:
// hands on to android.app.DatePickerDialog; its confirm button calls OnSureLisener.onSure with the
// picked day (at 00:00 in the default time zone).
package com.codbking.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.codbking.widget.bean.DateType;

import java.util.Calendar;

public class DatePickDialog {

    private final Context context;
    private int yearLimit;
    private String title;
    private OnSureLisener sureLisener;

    public DatePickDialog(Context context) {
        this.context = context;
    }

    /** Years allowed before and after the current year (0: no limit). */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Only TYPE_YMD exists; the platform dialog always picks a day. */
    public void setType(DateType type) {
    }

    /** Kept for the call; the platform dialog shows the date in its own format. */
    public void setMessageFormat(String messageFormat) {
    }

    /** Kept for the call; this stand-in reports only the confirmed day. */
    public void setOnChangeLisener(OnChangeLisener changeLisener) {
    }

    public void setOnSureLisener(OnSureLisener sureLisener) {
        this.sureLisener = sureLisener;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (sureLisener != null) {
                    Calendar picked = Calendar.getInstance();
                    picked.clear();
                    picked.set(year, month, dayOfMonth);
                    sureLisener.onSure(picked.getTime());
                }
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (yearLimit > 0) {
            Calendar min = Calendar.getInstance();
            min.add(Calendar.YEAR, -yearLimit);
            Calendar max = Calendar.getInstance();
            max.add(Calendar.YEAR, yearLimit);
            dialog.getDatePicker().setMinDate(min.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.show();
    }
}
