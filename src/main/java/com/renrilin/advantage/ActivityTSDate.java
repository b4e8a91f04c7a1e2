/*
 * Lets the user set the date and time sent with the wizard's final configuration. The pickers are
 * first filled from the commissioning record, then, once a usable clock reading arrives through
 * the sender, from that clock. onClockUpdated takes the first reading with year 2014 or later and
 * then stops the sender. Done/Next turns the chosen date into a day-of-week number, stores date
 * and time in the record, sets wizard mode and starts the sender screen. The other base-class
 * callbacks shown are empty.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ActivityTSDate extends BaseActivity implements View.OnClickListener
{
    private static DataTSCommissioning commissioningData;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * False until the first accepted clock reading, so later readings never overwrite what the
     * user picked; onCreate sets it to false.
     */
    private Boolean dateInitialized;

    @Override
    void onClockUpdated(DataClockData clock)
    {
        // Initialize the date and time with the MyAir's value
        if (!dateInitialized && clock.year >= 2014)
        {
            // The picker takes months 0 to 11 while the clock gives 1 to 12, hence month - 1;
            // clock month 3 becomes picker month 2.
            datePicker.updateDate(clock.year, clock.month - 1, clock.day);
            timePicker.setCurrentHour(clock.hour);
            timePicker.setCurrentMinute(clock.minute);
            dateInitialized = true;
            // One accepted reading is enough, so the sender stops here.
            stopSender();
        }
    }

    @Override
    void onScheduleUpdated(DataScheduleData schedule)
    {

    }

    @Override
    void onZoneUpdated(DataZoneData zone)
    {

    }

    @Override
    void onZoneTimerUpdated(DataZoneTimerData timer)
    {

    }

    @Override
    void onStateUpdated(SystemSettings state)
    {

    }

    @Override
    void onStatus(String pin, Boolean loginResult, String opType)
    {

    }

    @Override
    void onTimeTick()
    {

    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.buttonBack:
                FullscreenActivity.startWithCommissioningData(this, ActivityTSDealerPhone.class, commissioningData);
                break;

            case R.id.buttonDoneNext:
                // Calculate day of week from date ...
                
                final Integer YEAR = datePicker.getYear();
                // DatePicker months start at 0, the same base Calendar uses, so the value goes to
                // Calendar unchanged and 1 is added only when it is stored.
                final Integer MONTH = datePicker.getMonth();
                final Integer DAY = datePicker.getDayOfMonth();
                final Integer HOUR = timePicker.getCurrentHour();
                final Integer MINUTE = timePicker.getCurrentMinute();

                final Calendar calendar = GregorianCalendar.getInstance();
                // This set call changes only the date fields and keeps the current time of day,
                // which is enough to format a weekday.
                calendar.set(YEAR, MONTH, DAY);
                Date myDate = calendar.getTime();
                // English short names, whatever the device's locale, for the comparisons below.
                final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE", Locale.ENGLISH);
                final String DAY_OF_WEEK = DATE_FORMAT.format(myDate);
                
                // Weekdays map to 1 for Monday through 7 for Sunday; with English names, only
                // "Sun" reaches the final else.
                if (DAY_OF_WEEK.equals("Mon"))
                {
                    commissioningData.dayOfWeek = 1;        // Monday
                }
                else if (DAY_OF_WEEK.equals("Tue"))
                {
                    commissioningData.dayOfWeek = 2;        // Tuesday
                }
                else if (DAY_OF_WEEK.equals("Wed"))
                {
                    commissioningData.dayOfWeek = 3;        // Wednesday
                }
                else if (DAY_OF_WEEK.equals("Thu"))
                {
                    commissioningData.dayOfWeek = 4;        // Thursday
                }
                else if (DAY_OF_WEEK.equals("Fri"))
                {
                    commissioningData.dayOfWeek = 5;        // Friday
                }
                else if (DAY_OF_WEEK.equals("Sat"))
                {
                    commissioningData.dayOfWeek = 6;        // Saturday
                }
                else
                {
                    commissioningData.dayOfWeek = 7;        // Sunday
                }
                
                // Store date and time in commissioning data ...
                
                commissioningData.year = YEAR;
                // Stored from 1 to 12, the form onCreate reads back with month - 1.
                commissioningData.month = MONTH + 1;
                commissioningData.day = DAY;
                commissioningData.hour = HOUR;
                commissioningData.minute = MINUTE;
                
                // Invoke the Sender activity to send the final set of configuration commands ...
                
                commissioningData.mode = DataTSCommissioning.Mode.TS_WIZARD;
                FullscreenActivity.startWithCommissioningData(this, ActivityTSSender.class, commissioningData);
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so these two calls stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tsdate);
        
        Intent in = getIntent();
        commissioningData = in.getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        
        datePicker = (DatePicker) findViewById(R.id.tsDatePicker);
        // FOCUS_BLOCK_DESCENDANTS stops the picker's inner fields from taking focus, so typing
        // into them does not raise the soft keyboard.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // The record keeps months from 1 to 12; the picker wants 0 to 11.
        datePicker.updateDate(commissioningData.year, commissioningData.month - 1, commissioningData.day);  
        
        timePicker = (TimePicker) findViewById(R.id.tsTimePicker);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setCurrentHour(commissioningData.hour);
        timePicker.setCurrentMinute(commissioningData.minute);
        
        (findViewById(R.id.buttonBack)).setOnClickListener(this);
        (findViewById(R.id.buttonDoneNext)).setOnClickListener(this);
        
        
        // Start the sender; if it is not enabled, hand it the settings from the commissioning data ...
        ScheduleData settings = new ScheduleData();
        settings.host = commissioningData.systemHost;
        settings.mac = commissioningData.systemMac;
        settings.port = commissioningData.systemPort;
        startSender();
        // Host, MAC and port from the record reach the sender only when onOwnHardware is false,
        // and this happens after the sender has started.
        if (!onOwnHardware) updateSettings(settings);

        // Cleared after the sender starts, so the first usable reading fills the pickers.
        dateInitialized = false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The sender runs only while this screen is in the foreground and starts again in
        // onResume.
        stopSender();
    }

    @Override
    protected void onResume()
    {
        super.onResume();        
        startSender();
    }
}
