/*
 * Shows a time picker dialog in 24-hour mode, preset to the device's current local hour and
 * minute, with this fragment as the listener for the chosen time.
 */
package com.mellerix.ercode.komoditas.helpers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();

        // HOUR_OF_DAY gives 0–23, which matches the 24-hour flag passed below; at 14:05 the dialog
        // opens at 14 and 05.
        int jam = c.get(Calendar.HOUR_OF_DAY);
        int menit = c.get(Calendar.MINUTE);


        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(getActivity(), this, jam, menit, true);

        timePickerDialog.setTitle("Set Waktu");


        return timePickerDialog;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int jam, int menit) {

    }
}
