/*
 * Abstract button that shows a date, formatted with a calendar and pattern taken from XML
 * attributes, and opens a subclass-supplied dialog when clicked. The constructors that take
 * attributes read them first; init then sets the date to now and installs the click listener. The
 * formatter must therefore exist before init, or the button text stays unset. Subclasses round the
 * date in getDate using bias and the shared calendar, and their dialogs write results back through
 * setDate.
 */
package net.melsafen.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.melsafen.calendar.PersianCalendar;
import net.melsafen.calendar.PersianDateFormat;
import net.melsafen.device.DeviceIds;

public abstract class DateButton extends Button {

    /**
     * The raw value as last set; subclasses' getDate may return a rounded copy instead.
     */
    protected Date date;

    protected String pattern;

    protected DateFormat formatter;

    /**
     * When true, the formatted text is passed through DeviceIds.toArabicDigits before it is shown.
     */
    protected boolean persian = true;

    /**
     * Read only by subclasses: "start" and "end" round the date, and other values leave it as is.
     */
    protected String bias = "start";

    /**
     * Shared and mutable: subclasses call setTime on it in getDate, and the dialogs clone it
     * before changing fields.
     */
    public Calendar calendar;

    /**
     * No formatter is created on this path, so setDate never writes any text.
     */
    public DateButton(Context context) {
        super(context);
        // With no attributes to read, the calendar is their default one.
        calendar = new PersianCalendar();
        init();
    }

    public DateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    public DateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        init();
    }

    public Date getDate() {
        return date;
    }

    /**
     * Without a formatter only the field changes. With one, a null date throws from format.
     */
    public void setDate(Date date) {
        this.date = date;
        if (formatter != null) {
            String dateStr = formatter.format(date);
            if (persian) {
                dateStr = DeviceIds.toArabicDigits(dateStr);
            }
            this.setText(dateStr);
        }
    }

    /**
     * Unknown attribute names are ignored. Boolean.valueOf turns any value other than "true" (in
     * any case) into false. A calendar value other than "persian" or "gregorian" leaves both
     * calendar and formatter null. Example: calendar="gregorian" with pattern "yyyy/MM/dd"
     * produces a GregorianCalendar and a US-locale SimpleDateFormat.
     */
    private void readAttributes(AttributeSet attributeSet) {
		String calendarType = "persian";
		int n = attributeSet.getAttributeCount();
		for (int i = 0; i < n; i++) {
			if ("pattern".equals(attributeSet.getAttributeName(i))) {
				pattern = attributeSet.getAttributeValue(i);
			} else if ("persian".equals(attributeSet.getAttributeName(i))) {
				persian = Boolean.valueOf(attributeSet.getAttributeValue(i));
			} else if ("bias".equals(attributeSet.getAttributeName(i))) {
				bias = attributeSet.getAttributeValue(i);
			} else if ("calendar".equals(attributeSet.getAttributeName(i))) {
				calendarType = attributeSet.getAttributeValue(i);
			}
		}
		if("persian".equals(calendarType)) {
			calendar = new PersianCalendar();
			if (pattern != null) formatter = new PersianDateFormat(pattern);
		} else if("gregorian".equals(calendarType)) {
			calendar = new GregorianCalendar();
			if (pattern != null) formatter = new SimpleDateFormat(pattern, Locale.US);
		}
	}

    /**
     * Runs after readAttributes, so the initial setDate already uses the configured formatter.
     */
    private void init() {
        // init date
        this.setDate(new java.util.Date());

        // add listener
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog().show();
            }
        });
    }

    /**
     * Called on every click, so each click builds and shows a fresh dialog.
     */
    protected abstract Dialog createDialog();

}
