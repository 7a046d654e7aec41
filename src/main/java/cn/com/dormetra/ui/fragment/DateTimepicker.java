/*
 * A compound view of six NumberPickers for year, month, day, hour, minute and second, starting at
 * the current time read from Calendar. Each picker's change listener writes its value into the
 * matching field and then reports all six fields to the optional OnDateTimeChangedListener. Year
 * and month changes first reset the day picker's range, then re-read the day.
 */
package cn.com.dormetra.ui.fragment;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnValueChangeListener;

import cn.com.dormetra.phonecall.R;

import java.util.Calendar;

public class DateTimepicker extends FrameLayout {

	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;
	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;
	private final NumberPicker secondPicker;

	/**
	 * Listeners receive these fields rather than picker values, so each change handler updates its
	 * field before notifying.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	/**
	 * Read only in the constructor, to seed the starting values.
	 */
	private Calendar calendar;

	private OnDateTimeChangedListener dateTimeChangedListener;

	/**
	 * The callback used to indicate the user changed the date.
	 */
	public interface OnDateTimeChangedListener {

		/**
		 * Called upon a date change.
		 * 
		 * @param view
		 *            The view associated with this listener.
		 * @param year
		 *            The year that was set.
		 * @param monthOfYear
		 *            The month that was set (1-12).
		 * @param dayOfMonth
		 *            The day of the month that was set.
		 */
		void onDateTimeChanged(DateTimepicker view,int year, int monthOfYear, int dayOfMonth, int hour, int minute, int second);
	}

	private OnValueChangeListener yearChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// A year change matters only for February's length; moving from 2024 to 2023 with
			// February selected shrinks the day range from 29 to 28.
			year = yearPicker.getValue();
			validateDay();
			notifyDateTimeChanged();
		}
	};

	private OnValueChangeListener monthChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker numberPicker, int old,int incur) {
			// The day range is reset before notifying, so the listener gets a day that fits; 31
			// January changed to April leaves a range of 1-30.
			month = monthPicker.getValue();
			updateDaysInMonth();
			notifyDateTimeChanged();
		}
	};

	private OnValueChangeListener dayChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker numberPicker, int old,int incur) {
			day = dayPicker.getValue();
			notifyDateTimeChanged();
		}
	};

	private OnValueChangeListener hourChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker numberPicker, int old,
				int incur) {
			hour = hourPicker.getValue();
			notifyDateTimeChanged();
		}
	};

	private OnValueChangeListener minuteChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker numberPicker, int old,
				int incur) {
			minute = minutePicker.getValue();
			notifyDateTimeChanged();
		}
	};

	private OnValueChangeListener secondChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker numberPicker, int old,
				int incur) {
			second = secondPicker.getValue();
			notifyDateTimeChanged();
		}
	};

	/**
	 * Pads single digits for display only: 5 shows as 05 while the value stays 5. The year picker
	 * has no formatter.
	 */
	private Formatter twoDigitFormatter = new Formatter() {
		@Override
		public String format(int value) {
			String temp = String.valueOf(value);
			return value < 10 ? "0" + temp : temp;
		}
	};

	public DateTimepicker(Context context) {
		super(context);

		calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
		// March, which Calendar returns as 2, is stored as 3 to match the 1-12 picker.
		month = calendar.get(Calendar.MONTH) + 1; // Calendar.getInstance() 0
													// base
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		inflate(context, R.layout.item_time_picker, this);
		//init Year
		yearPicker=(NumberPicker) findViewById(R.id.np_datetime_year);
		yearPicker.setMaxValue(2100);
		yearPicker.setMinValue(1900);
		yearPicker.setValue(year);
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		yearPicker.setOnValueChangedListener(yearChangeListener);

		//init Month
		monthPicker = (NumberPicker) findViewById(R.id.np_datetime_month);
		monthPicker.setMaxValue(12);
		monthPicker.setMinValue(1);
		monthPicker.setValue(month);
		monthPicker.setFormatter(twoDigitFormatter);
		monthPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monthPicker.setOnValueChangedListener(monthChangeListener);
		//initdays
		dayPicker = (NumberPicker) findViewById(R.id.np_datetime_day);
		// The day range is set before the day value, so setValue lands inside the current month's
		// range.
		updateDaysInMonth(); // depend on Month, max value is auto adjustable.
		day = calendar.get(Calendar.DAY_OF_MONTH);
		dayPicker.setValue(day);
		dayPicker.setFormatter(twoDigitFormatter);
		dayPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		dayPicker.setOnValueChangedListener(dayChangeListener);

		//init hour 
		hourPicker = (NumberPicker) findViewById(R.id.np_datetime_hour);
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		hourPicker.setValue(hour);
		hourPicker.setFormatter(twoDigitFormatter);
		hourPicker .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		hourPicker.setOnValueChangedListener(hourChangeListener);

		//init minute
		minutePicker = (NumberPicker) findViewById(R.id.np_datetime_minute);
		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		minutePicker.setValue(minute);
		minutePicker.setFormatter(twoDigitFormatter);
		minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minutePicker.setOnValueChangedListener(minuteChangeListener);

		// init second
		secondPicker = (NumberPicker) findViewById(R.id.np_datetime_second);
		secondPicker.setMaxValue(59);
		secondPicker.setMinValue(0);
		secondPicker.setValue(second);
		secondPicker.setFormatter(twoDigitFormatter);
		secondPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		secondPicker.setOnValueChangedListener(secondChangeListener);


	}

	/**
	 * Sets the callback that indicates the date has been adjusted by the user.
	 * 
	 * @param dateTimeChangedListener
	 *            the callback, or null.
	 */
	public void setOnDateTimeChangedListener(OnDateTimeChangedListener dateTimeChangedListener) {
		this.dateTimeChangedListener = dateTimeChangedListener;
	}

	/**
	 * Sends all six fields, not just the one that changed, and does nothing when no listener is
	 * set.
	 */
	private void notifyDateTimeChanged() {
		if (dateTimeChangedListener != null)
			dateTimeChangedListener.onDateTimeChanged(this, year, month, day, hour, minute, second);
	}

	/**
	 * Adjusts only February, giving 29 days to years divisible by 4; other months keep their
	 * current range.
	 */
	private void validateDay() {
		if (month == 2) {
			if (year % 4 == 0) {
				if (dayPicker.getMaxValue() != 29) {
					// Clears the displayed labels first so they cannot conflict with the new
					// range.
					dayPicker.setDisplayedValues(null);
					dayPicker.setMinValue(1);
					dayPicker.setMaxValue(29);
				}
			} else {
				if (dayPicker.getMaxValue() != 28) {
					dayPicker.setDisplayedValues(null);
					dayPicker.setMinValue(1);
					dayPicker.setMaxValue(28);
				}
			}
		}
		// Re-reading the picker picks up its value after a range change; for example, day 29
		// becomes 28 when a leap February turns non-leap.
		day = dayPicker.getValue();
	}

	/**
	 * Sets the day range for the current month: 28 or 29 for February by the same divisible-by-4
	 * test, 30 for April, June, September and November, and 31 otherwise. The range is changed
	 * only when the maximum differs.
	 */
	private void updateDaysInMonth() {
		if (month == 2) {
			if (year % 4 == 0) {
				if (dayPicker.getMaxValue() != 29) {
					dayPicker.setDisplayedValues(null);
					dayPicker.setMinValue(1);
					dayPicker.setMaxValue(29);
				}
			} else {
				if (dayPicker.getMaxValue() != 28) {
					dayPicker.setDisplayedValues(null);
					dayPicker.setMinValue(1);
					dayPicker.setMaxValue(28);
				}
			}
		} else {
			switch (month) {
			case 4:
			case 6:
			case 9:
			case 11:
				if (dayPicker.getMaxValue() != 30) {
					dayPicker.setDisplayedValues(null);
					dayPicker.setMinValue(1);
					dayPicker.setMaxValue(30);
				}
				break;
			default:
				if (dayPicker.getMaxValue() != 31) {
					dayPicker.setDisplayedValues(null);
					dayPicker.setMinValue(1);
					dayPicker.setMaxValue(31);
				}
			}
		}
		// Keeps the field in step with the picker after a lowered maximum; day 31 moved to June
		// reads back as 30.
		day = dayPicker.getValue();
	}

}
