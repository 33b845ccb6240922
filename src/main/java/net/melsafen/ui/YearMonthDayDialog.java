/*
 * Modal dialog with year, month and day NumberPickers (keys 11, 12 and 13) in layout key 5 that
 * writes the chosen day into a DayRangeDateButton. The constructor seeds the pickers from a clone
 * of the button's calendar. Save starts from another clone set to the current date, if there is
 * one, overrides year, month and day, hands the result to setDate and dismisses.
 */
package net.melsafen.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Calendar;

public class YearMonthDayDialog extends BaseDialog implements View.OnClickListener {

    private DayRangeDateButton dateButton;

    private Button cancelButton;

    private Button saveButton;

    public YearMonthDayDialog(Context context, DayRangeDateButton dateButton) {
        // Theme key 0 and setCancelable(false) mean only the two buttons close the dialog.
        super(context, ThemeManagerFactory.getThemeManager().getResourceId(0));
        this.dateButton = dateButton;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ThemeManagerFactory.getThemeManager().getResourceId(5));
        setCancelable(false);

        cancelButton = (Button) findViewById(ThemeManagerFactory.getThemeManager().getResourceId(9));
        cancelButton.setOnClickListener(this);

        saveButton = (Button) findViewById(ThemeManagerFactory.getThemeManager().getResourceId(10));
        saveButton.setOnClickListener(this);

        // getDate returns the date already rounded according to the button's bias.
        if (dateButton.getDate() != null) {

            Calendar currentCalendar = (Calendar) dateButton.calendar.clone();

            currentCalendar.setTime(dateButton.getDate());

            ((NumberPicker) findViewById(ThemeManagerFactory.getThemeManager().getResourceId(11)))
                    .setCurrent(currentCalendar.get(Calendar.YEAR));

            ((NumberPicker) findViewById(ThemeManagerFactory.getThemeManager().getResourceId(12)))
                    .setCurrent(currentCalendar.get(Calendar.MONTH) + 1);

            ((NumberPicker) findViewById(ThemeManagerFactory.getThemeManager().getResourceId(13)))
                    .setCurrent(currentCalendar.get(Calendar.DAY_OF_MONTH));

        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(cancelButton)) {
            dismiss();
        } else if (v.equals(saveButton)) {

            Calendar currentCalendar = (Calendar) dateButton.calendar.clone();
            // Without a date, the clone keeps whatever time the shared calendar last held.
            if (dateButton.getDate() != null)
                currentCalendar.setTime(dateButton.getDate());

            // Each getCurrent call commits that picker's pending typed text before reading it.
            currentCalendar.set(Calendar.YEAR, ((NumberPicker) findViewById(ThemeManagerFactory.getThemeManager()
                    .getResourceId(11))).getCurrent());

            // Converts the 1-based picker month back to Calendar's zero-based MONTH.
            currentCalendar.set(Calendar.MONTH, ((NumberPicker) findViewById(ThemeManagerFactory.getThemeManager()
                    .getResourceId(12))).getCurrent() - 1);

            // The day picker's range comes from its attributes, not from the chosen month, so a
            // day beyond the month's length is left to the calendar; a lenient calendar rolls it
            // into the next month.
            currentCalendar.set(Calendar.DAY_OF_MONTH, ((NumberPicker) findViewById(ThemeManagerFactory
                    .getThemeManager().getResourceId(13))).getCurrent());

            // The stored date keeps the time of day from the starting date; bias rounding is
            // applied again when getDate is read.
            dateButton.setDate(currentCalendar.getTime());
            dismiss();
        }
    }
}
