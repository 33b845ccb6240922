/*
 * Date button whose getDate widens the chosen day to its first or last millisecond, depending on
 * bias, and which picks year, month and day through YearMonthDayDialog.
 */
package net.melsafen.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Date;

public class DayRangeDateButton extends DateButton {

    /**
     * Rounds using the shared calendar, so its time zone and calendar system decide where the day
     * starts. Example: a stored time of 14:30 with bias "end" returns 23:59:59.999 of the same
     * day. A null or unrecognised bias returns the stored date unchanged.
     */
    @Override
    public Date getDate() {
        Date result;

        if (bias == null) {
            result = date;
        } else if (bias.equals("start")) {
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            result = calendar.getTime();
        } else if (bias.equals("end")) {
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            result = calendar.getTime();
        } else {
            result = date;
        }
        return result;
    }

    public DayRangeDateButton(Context context) {
        super(context);
    }

    public DayRangeDateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayRangeDateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Dialog createDialog() {
        return new YearMonthDayDialog(getContext(), this);
    }

}
