/*
 * Shows date wheels in a bottom dialog, bounded by a start and an end parsed at construction. The
 * year wheel spans the start and end years, while month, day, hour and minute cover their full
 * ranges. Any pick outside the bounds is clamped when OK is pressed. Changing the year or month
 * recomputes the day count, and setDefaultDate or show positions the wheels before display.
 */
package com.elvevik.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.huayanglaobindriver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期(时间)选择 Dialog: year, month, day and optionally hour and minute wheels between a start and
 * an end ("yyyy-MM-dd HH:mm"; an empty start has no lower bound). The pick is reported as
 * "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" when the time is hidden.
 */
public class DatePickerDialog {

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    private final Dialog dialog;
    private final DateSelectListener listener;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final NumberPicker year, month, day, hour, minute;
    private boolean showTime = true;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public DatePickerDialog(Context context, DateSelectListener listener, String startDate, String endDate) {
        this.listener = listener;
        // An empty or unparsable start falls back to this fixed instant, and an empty end falls
        // back to the current time.
        start.setTimeInMillis(parse(startDate, -2208988800000L));
        end.setTimeInMillis(parse(endDate, System.currentTimeMillis()));
        dialog = new Dialog(context, R.style.timePickerDialog);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        year = dialog.findViewById(R.id.np_year);
        month = dialog.findViewById(R.id.np_month);
        day = dialog.findViewById(R.id.np_day);
        hour = dialog.findViewById(R.id.np_hour);
        minute = dialog.findViewById(R.id.np_minute);
        year.setMinValue(start.get(Calendar.YEAR));
        year.setMaxValue(end.get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        hour.setMinValue(0);
        hour.setMaxValue(23);
        minute.setMinValue(0);
        minute.setMaxValue(59);
        // February 2024 has 29 days, so a day of 31 is pulled down to 29 when the day wheel's
        // maximum shrinks.
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldVal, newVal) -> updateDays();
        year.setOnValueChangedListener(monthChanged);
        month.setOnValueChangedListener(monthChanged);
        dialog.findViewById(R.id.tv_date_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_date_ok).setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus one. With the time hidden the pick
            // is midnight. So with a start of 2024-05-01 08:30, choosing 2024-05-01 clamps up to
            // 08:30 and still formats as 2024-05-01.
            picked.set(year.getValue(), month.getValue() - 1, day.getValue(),
                    showTime ? hour.getValue() : 0, showTime ? minute.getValue() : 0, 0);
            String pattern = showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
            // Clamping catches picks that the full-range month and day wheels allow. With end at
            // now, a later month of this year is reported as now.
            String date = new SimpleDateFormat(pattern, Locale.CHINA).format(clamp(picked.getTimeInMillis()));
            dialog.dismiss();
            if (this.listener != null) this.listener.onDateSelected(date);
        });
        setDefaultDate(null);
    }

    private static long parse(String date, long fallback) {
        if (date == null || date.trim().isEmpty()) return fallback;
        // The pattern with a time is tried first because parse ignores trailing text. The
        // date-only pattern would read 2024-05-01 08:30 as midnight.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return fallback;
    }

    private long clamp(long millis) {
        // Returns the nearest bound when millis falls outside start to end; for example, a time
        // before start becomes start.
        return Math.max(start.getTimeInMillis(), Math.min(end.getTimeInMillis(), millis));
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // Using day one of the chosen month makes getActualMaximum give 28 to 31 for that month
        // and year.
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Moves the wheels to the given date (now when it is empty), kept between start and end. */
    public void setDefaultDate(String date) {
        Calendar c = Calendar.getInstance();
        // Both the given date and the fallback of now are clamped, so the wheels never open
        // outside start to end.
        c.setTimeInMillis(clamp(parse(date, System.currentTimeMillis())));
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        // The day range must match the chosen month before day.setValue, or a day like 31 would be
        // held to the previous month's range.
        updateDays();
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        minute.setValue(c.get(Calendar.MINUTE));
    }

    public void show(String date) {
        setDefaultDate(date);
        dialog.show();
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
        hour.setVisibility(showTime ? View.VISIBLE : View.GONE);
        minute.setVisibility(showTime ? View.VISIBLE : View.GONE);
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setLoop(boolean loop) {
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            picker.setWrapSelectorWheel(loop);
        }
    }

    public void setScrollLoop(boolean loop) {
        setLoop(loop);
    }

    public void setShowAnim(boolean showAnim) {
        // Zero clears the window animation; otherwise the dialog uses the platform's input-method
        // animation.
        dialog.getWindow().setWindowAnimations(showAnim ? android.R.style.Animation_InputMethod : 0);
    }

    /**
     * The flags are kept here so callers can read back what they last set on the dialog.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
