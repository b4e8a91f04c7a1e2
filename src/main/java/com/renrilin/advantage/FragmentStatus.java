/*
 * Runs the status screen: power, mode, fan speed, target temperature, the warning or settings
 * panel, fresh-air buttons and the on/off timer rows. All of these are read from the owning
 * ActivityMain's shared state, under its lock. onCreateView inflates and wires the views once and
 * caches them; onResume redraws everything, loads the dealer logo and starts a RefreshTask that
 * reposts itself every 10 seconds on ActivityMain.handler until onPause removes it. Taps either
 * navigate through ActivityMain.requestFragment or send a command through
 * AirCommands.sendRequestToMain and then update local state and the UI. Timer taps turn the
 * schedule into minutes since midnight, extend one timer, send a setZoneTimer request, pass the
 * result to activity.onZoneTimerUpdated and redraw through updateTimers.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class FragmentStatus extends ThemedFragment implements View.OnClickListener {
	/**
	 * Interval between RefreshTask runs: 10000 ms is 10 seconds.
	 */
	private static final Integer REFRESH_DELAY_MS = 10000;

	/**
	 * Reused display state for the on-timer row; updateTimers rewrites its enabled, showDefault,
	 * timeText and chained fields on every call before passing it to updateTimerLayout.
	 */
	private final TimerState onTimerState = new TimerState(1, false, "", false, true);
	private final TimerState offTimerState = new TimerState(2, true, "", false, true);

	private View rootView;
	private ImageView powerButton;
	private ImageView logoImage1;
	private ImageView logoImage2;
	/**
	 * Flipped by RefreshTask so the next run knows whether the dealer logo is currently showing.
	 */
	private boolean dealerLogoShown = false;
	private TextView onOffText;
	private TextView temperatureText;
	private TextView fanSpeedText;
	private TextView unitModeText;
	private TextView chucklesOnOffText;
	private TextView chucklesUnitModeText;
	private TextView chucklesTemperatureText;
	private TextView chucklesFanModeText;
	private LinearLayout statusLayout;
	private LinearLayout chucklesLayout;
	private LinearLayout textLargeLayout;
	private LinearLayout textSmallLayout;
	private LinearLayout freshAirLayout;
	private LinearLayout sleepTimerLayout;
	private LinearLayout airConLayout;
	/**
	 * Owning activity; its state object is shared with other code, so reads and writes of it here
	 * are wrapped in synchronized(activity.state).
	 */
	private ActivityMain activity;
	private TextView settingsTitle;
	private TextView settingsDescription;
	private LinearLayout onTimerLayout;
	private LinearLayout offTimerLayout;
	private LinearLayout clearTimerLayout;
	/**
	 * onPause removes callbacks by this reference, so it must be the instance that is actually
	 * posted.
	 */
	private RefreshTask refreshTask;
	

	/**
	 * Writes to the compact label while the chuckles or fresh-air layout is visible, otherwise to
	 * the large one. Mode 1 is cooling, 2 heating, 3 fan only, 4 auto and 5 drying; any other
	 * value leaves the label's previous text.
	 */
	private void updateMode(int mode)
	{
		TextView textUnitMode;
		
		if(this.chucklesLayout.getVisibility() == View.VISIBLE || this.freshAirLayout.getVisibility() == View.VISIBLE)
			textUnitMode = chucklesUnitModeText;
		else
			textUnitMode = unitModeText;
		
        switch (mode) 
        {
	        case 1:
	        	textUnitMode.setText(getResources().getString(R.string.coolingModeString));
	        	break;
	        case 2:
	        	textUnitMode.setText(getResources().getString(R.string.heatingModeString));
	        	break;
	        case 3:
	        	textUnitMode.setText(getResources().getString(R.string.fanOnlyModeString));
	        	break;
	        case 4:
	        	textUnitMode.setText(getResources().getString(R.string.autoFanModeString));
	        	break;
	        case 5:
	        	textUnitMode.setText(getResources().getString(R.string.dryingFanModeString));
	        	break;
        }
	}

	/**
	 * Speeds 1 to 4 map to low, medium, high and auto; any other value gives an empty description.
	 * The compact label gets the bare word, and the large label gets it followed by a space and
	 * the fanSpeedLongString suffix.
	 */
	private void updateFanSpeed(int speed)
	{
		String description = "";
		
		switch (speed) 
		{
        	case 1:
        		description = getResources().getString(R.string.lowFanSpeedString);
        		break;
        	case 2:
        		description = getResources().getString(R.string.mediumFanSpeedString);
        		break;
        	case 3:
        		description = getResources().getString(R.string.highFanSpeedString);
        		break;
        	case 4:
        		description = getResources().getString(R.string.autoFanSpeedString);
        		break;
		}
		chucklesFanModeText.setText(description);
		description += " " + getResources().getString(R.string.fanSpeedLongString);
	    fanSpeedText.setText(description);
	}	
	
	/**
	 * Callers pass the start point and the minutes already set. The result is the start plus the
	 * current length extended by 30 minutes under two hours, by 60 minutes under eleven hours, and
	 * otherwise 720 minutes from the start. Example: start 600 with remaining 90 gives 720, with
	 * 300 gives 960, and with 700 gives 1320.
	 */
	private Integer adjustTime(Integer time, Integer remaining)
	{
		Integer newTime = time;
		if (remaining < 120) // less than 2 hours remaining
			newTime += remaining + 30;
		else if (remaining < 660) // less than 11 hours remaining
			newTime += remaining + 60;
		else
			newTime += 720; 
		return newTime;
	}

	/**
	 * The row must hold children tagged with tagtimertitleString and tagtimervalueString. If
	 * either is missing, the row is only enabled or disabled and its text is left as it was.
	 */
	private void updateTimerLayout(LinearLayout layout, TimerState state) 
	{
		layout.setEnabled(state.enabled);
		TextView title = (TextView)layout.findViewWithTag( getResources().getString(R.string.tagtimertitleString));
		TextView value = (TextView)layout.findViewWithTag( getResources().getString(R.string.tagtimervalueString));

		if (title == null || value == null)
			return;

		if ( state.enabled == false) 
		{
			title.setTextColor(getResources().getColor(R.color.text_factor_disable_color));
			value.setTextColor(getResources().getColor(R.color.text_factor_disable_color));
		}	
		else
		{
			title.setTextColor(getResources().getColor(R.color.black));
			value.setTextColor(getResources().getColor(R.color.black));
		}
		
		String titleString;
		String valueString;
		// showDefault gives a fixed caption: "ON TIMER" with an empty value, or "OFF TIMER" with
		// "not set". The value is greyed even when the row is enabled.
		if (state.showDefault) {
			titleString = state.type == 1 ? "ON" : "OFF";
			titleString += " TIMER";
			valueString =  state.type == 2 ? "not set" : "";
			value.setTextColor(getResources().getColor(R.color.text_factor_disable_color));
		}
		else 
		{
			// Example: a chained off timer with text "2 hours" reads "then OFF IN" / "2 hours",
			// and an unset on timer reads "ON TIMER" / "not set".
			titleString = state.chained ? "then " : "";
			titleString += state.type == 1 ? "ON" : "OFF";
			titleString +=  " " + (state.timeText.equals("") ? "TIMER" : "IN");
			valueString = state.timeText.equals("") ? "not set" : state.timeText;
		}

		title.setText(titleString);
		// A disabled row keeps its title but shows no value.
		if ( state.enabled ) 
		{
			value.setText(valueString);
		}	
		else
		{
			value.setText("");
		}
	}

	/**
	 * Only changes the screen; setPower is what sends the command to the controller.
	 */
	private void setPowerUi(Boolean enabled)
	{
		if(enabled)
		{
			chucklesOnOffText.setText("On");
			onOffText.setText("On");							
			powerButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.img_button_power_on, null));						
		}
		else
		{
			chucklesOnOffText.setText("Off");
			onOffText.setText("Off");							
			powerButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.img_button_power_off, null));						
		}            						
	}	
	
	/**
	 * Handles a tap on the on-timer row (type 1) or the off-timer row (type 2). It extends the
	 * tapped timer with adjustTime, keeps the other one, then sends, stores and redraws the
	 * result. It returns without sending when the controller clock is needed but not valid.
	 */
	private void sendTimerUpdate(Integer type, DataZoneTimerData t) 
	{
		Calendar cal;
		Integer _hrs;
		Integer _mins;
		
		// These package names use the phone's clock. Other builds use the controller clock, which
		// counts only when clockStatus is non-zero or the system is locked.
		if(ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair"))
		{
			cal = Calendar.getInstance();
			_hrs = cal.get(Calendar.HOUR_OF_DAY);
			_mins = cal.get(Calendar.MINUTE);			
		}
		else
		{
			// use the controller clock
			synchronized (activity.clock) {
				if (activity.state.locked || activity.clock.clockStatus != 0)
				{
					_hrs = activity.clock.hour;
					_mins = activity.clock.minute;
				}
				else
					return;
			}
		}

		// Minutes since midnight, for example 21:30 gives 1290.
		Integer currentTimeMins = _hrs*60 + _mins;
		Integer alarmTimeMins = currentTimeMins;
		Integer remainingTimerMins = 0;
		boolean adjustAlarmOn = true;
		boolean adjustAlarmOff = true;
		
		// timerStatus is a bit set: 1 means an on timer, 2 an off timer, 3 both, 0 none. With an on timer
		// the alarm is measured from its start, rolled to the next day when it is already past.
		if (hasOnTimer(t)) { // on and off timer may exist
			alarmTimeMins = t.startHour*60 + t.startMinute;
			// Example: now 1290 and a start of 06:00 (360) lies in the past, so it becomes 1800,
			// 510 minutes ahead.
			if (alarmTimeMins < currentTimeMins) // next day
				alarmTimeMins += 1440;
			remainingTimerMins = alarmTimeMins - currentTimeMins;
			adjustAlarmOn = false;
		}

		// Without an on timer, alarmTimeMins is still the current time, so the off timer is
		// measured from now.
		Integer onTimeMins = alarmTimeMins;

		if (type == 1) // adjusting on timer
		{
			// The first argument equals the current time, so the on timer moves to now plus its
			// extended distance. adjustAlarmOn becomes true only if adjustTime returns that start
			// unchanged, which marks the on part for clearing below.
			onTimeMins = adjustTime(alarmTimeMins - remainingTimerMins, remainingTimerMins);
			adjustAlarmOn = onTimeMins.equals(alarmTimeMins - remainingTimerMins);
		}

		Integer startTimeMins = currentTimeMins;
		Integer offTimeMins = currentTimeMins; // default off time = current time
		// Reused for the off timer's distance after the on time, or zero when there is no off
		// timer.
		remainingTimerMins = 0;

		// The off time is rolled past alarmTimeMins rather than past now, so an off time earlier
		// in the day than the on time counts as the next day.
		if (hasOffTimer(t)) { // on and off timer may exist
			offTimeMins = t.endHour*60 + t.endMinute;
			if (offTimeMins < alarmTimeMins) // next day
				offTimeMins += 1440;
			remainingTimerMins = offTimeMins - alarmTimeMins;
			// The start takes the new on time unless an on timer exists and is marked for
			// clearing; in that case it stays at the current time.
			if (!hasOnTimer(t) || !adjustAlarmOn)
				startTimeMins = onTimeMins;
			adjustAlarmOff = false;
		}
		else
			startTimeMins = onTimeMins;

		if (type == 2) // adjusting off timer
		{
			// If the on timer is kept, the off timer is extended from the start; otherwise it is
			// extended from its own base, offTimeMins minus the remaining minutes. Example: start
			// 600 with an off timer 120 minutes later gives adjustTime(600, 120) = 780, so the off
			// time becomes 13:00.
			if (adjustAlarmOn == false) {
				offTimeMins = adjustTime(startTimeMins, remainingTimerMins);
				adjustAlarmOff = offTimeMins.equals(startTimeMins);
			} else {
				Integer _t = offTimeMins - remainingTimerMins;
				offTimeMins = adjustTime(offTimeMins - remainingTimerMins, remainingTimerMins);
				adjustAlarmOff = offTimeMins.equals(_t);
			}
		} 
		else
		{
			// keep the off timer the same distance after the start
			offTimeMins = startTimeMins + remainingTimerMins;
		}

		DataZoneTimerData timerData = new DataZoneTimerData();
		
		// After a next-day roll, minutes exceed 1440; one subtraction of 24 brings the hour back
		// into the day. Example: 1800 minutes gives hour 30, stored as 6, minute 0.
		timerData.startHour = startTimeMins/60;
		if(timerData.startHour >= 24)
			timerData.startHour = timerData.startHour - 24;
		
		timerData.startMinute = startTimeMins % 60;
		timerData.endHour = offTimeMins/60;
		if(timerData.endHour >= 24)
			timerData.endHour = timerData.endHour - 24;
		
		timerData.endMinute = offTimeMins % 60;
		// timerStatus starts at 3, meaning both timers, and is narrowed to 0, 1 or 2 below to match
		// scheduleStatus.
		timerData.timerStatus = 3;
		// Request parameters in key=value&... form for setZoneTimer; the branches below may
		// rebuild the string.
		String params = "startTimeHours=" + timerData.startHour.toString();
		params += "&startTimeMinutes=" + timerData.startMinute.toString();
		params += "&endTimeHours=" + timerData.endHour.toString();
		params += "&endTimeMinutes=" + timerData.endMinute.toString();

		// scheduleStatus follows the same bit set as timerStatus: 0 clears both, 2 keeps only the off
		// timer, 1 keeps only the on timer, 3 keeps both. Any part that is cleared is sent as
		// zero.
		if (adjustAlarmOn) 
		{
			if(adjustAlarmOff)
			{
				// clear timer
				params = "startTimeHours=" + 0;
				params += "&startTimeMinutes=" + 0;
				params += "&endTimeHours=" + 0;
				params += "&endTimeMinutes=" + 0;						
				
				timerData.startHour = 0;
				timerData.startMinute = 0;
				timerData.endHour = 0;
				timerData.endMinute = 0;
				timerData.timerStatus = 0;
				params += "&scheduleStatus=0";
				timerData.timerStatus = 0;
			} 
			else 
			{
				params = "startTimeHours=" + 0;
				params += "&startTimeMinutes=" + 0;
				params += "&endTimeHours=" + timerData.endHour.toString();
				params += "&endTimeMinutes=" + timerData.endMinute.toString();
				params += "&scheduleStatus=2";
				timerData.startHour = 0;
				timerData.startMinute = 0;
				timerData.timerStatus = 2;
			}
		} 
		else if (adjustAlarmOff) 
		{
			params = "startTimeHours=" + timerData.startHour.toString();
			params += "&startTimeMinutes=" + timerData.startMinute.toString();
			params += "&endTimeHours=" + 0;
			params += "&endTimeMinutes=" + 0;
			params += "&scheduleStatus=1";
			timerData.endHour = 0;
			timerData.endMinute = 0;
			timerData.timerStatus = 1;
		}
		else
		{
			params += "&scheduleStatus=3";
		}
		
		// The new times reach activity.onZoneTimerUpdated before updateTimers redraws the rows
		// from activity.getZoneTimerData.
		AirCommands.sendRequestToMain(activity, "setZoneTimer", params);
		activity.onZoneTimerUpdated(timerData);
		updateTimers(false);
	}
	
	/**
	 * Shows the warning panel or the settings panel, one hiding the other, and sets the title and
	 * description to match. The settingsdescString description appears only on own hardware that
	 * DeviceCheck.isSupportedModel rejects; every other case gets the no-brightness text.
	 */
	public void updateWarningPanel()
	{
		if (activity.hasSystemWarning() || activity.hasZoneWarning()) 
		{
			rootView.findViewById(R.id.layoutWarning).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutSetting).setVisibility(View.GONE);
			settingsTitle.setText(getResources().getString(R.string.warningString));
			settingsDescription.setText(getResources().getString(R.string.warningdescString));
		} 
		else 
		{
			rootView.findViewById(R.id.layoutSetting).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutWarning).setVisibility(View.GONE);
			settingsTitle.setText(getResources().getString(R.string.settingsString));
			if(DeviceCheck.isOnOwnHardware(getActivity()))
			{
				if (DeviceCheck.isSupportedModel())
					settingsDescription.setText(getResources().getString(R.string.settingsdescStringnoBrightness));
				else
					settingsDescription.setText(getResources().getString(R.string.settingsdescString));
			}
			else
				settingsDescription.setText(getResources().getString(R.string.settingsdescStringnoBrightness));
		}
	}	

	/**
	 * Inflates and wires the layout only on the first call and keeps rootView for later ones. On
	 * later calls the cached view is detached from its old parent first, because a view that still
	 * has a parent cannot be added to another container. Only the first inflation hides the
	 * chuckles, off-timer and divider views, sets the click listeners and resets the activity's
	 * failure count.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		activity = (ActivityMain) getActivity();

        if (rootView == null) 
        {
			rootView = inflater.inflate(R.layout.fragment_status, container, false);

			if (rootView != null) 
			{
				powerButton = (ImageView) rootView.findViewById(R.id.imgPowerBtn);
				powerButton.setOnClickListener(this);
	            
				logoImage1 = (ImageView)rootView.findViewById(R.id.imgLogo1);
				logoImage2 = (ImageView)rootView.findViewById(R.id.imgLogo2);
				// For controller types other than 0 and 1 the first logo is hidden, and
				// RefreshTask shows the dealer image in the second one instead.
				if(activity.state.getControllerType() != 0 && activity.state.getControllerType() != 1)
					logoImage1.setVisibility(View.GONE);
				onOffText = (TextView)rootView.findViewById(R.id.asOnOff);
				temperatureText = (TextView)rootView.findViewById(R.id.asTemperature);
				fanSpeedText = (TextView)rootView.findViewById(R.id.asFanSpeed);
				unitModeText = (TextView)rootView.findViewById(R.id.asUnitMode);
				chucklesOnOffText = (TextView)rootView.findViewById(R.id.chucklesModeUnitOnOff);
				chucklesUnitModeText = (TextView)rootView.findViewById(R.id.chucklesModeUnitMode);
				chucklesTemperatureText = (TextView)rootView.findViewById(R.id.chucklesModeTemperature);
				chucklesFanModeText = (TextView)rootView.findViewById(R.id.chucklesModeFanMode);
				statusLayout = (LinearLayout)rootView.findViewById(R.id.layoutStatus);
				synchronized (activity.state) 
				{
					if (!activity.state.showFanSpeedControl)
						fanSpeedText.setVisibility(View.GONE);
					if (activity.state.getControllerType() == 1)
					{
						// INVISIBLE rather than GONE, so these labels keep their space in the
						// layout.
						temperatureText.setVisibility(View.INVISIBLE);
						fanSpeedText.setVisibility(View.INVISIBLE);
						unitModeText.setVisibility(View.INVISIBLE);
					} 
					// A locked system makes the status area tappable; onClick then toggles the
					// fresh-air status there.
					if (activity.state.locked)
						statusLayout.setOnClickListener(this);
				}
				chucklesLayout = (LinearLayout)rootView.findViewById(R.id.layoutChuckles);
				chucklesLayout.setVisibility(View.GONE);
				textLargeLayout = (LinearLayout)rootView.findViewById(R.id.layoutTextLarge);
				textSmallLayout = (LinearLayout)rootView.findViewById(R.id.layoutTextSmall);
				freshAirLayout = (LinearLayout)rootView.findViewById(R.id.layoutFreshAir);
				sleepTimerLayout = (LinearLayout)rootView.findViewById(R.id.layoutSleepTimer);
				airConLayout = (LinearLayout)rootView.findViewById(R.id.btnAirCon);
				rootView.findViewById(R.id.btnAirCon).setOnClickListener(this);
				rootView.findViewById(R.id.btnZones).setOnClickListener(this);
				rootView.findViewById(R.id.buttonWarning).setOnClickListener(this);
				rootView.findViewById(R.id.btnSettings).setOnClickListener(this);
				rootView.findViewById(R.id.btnPrograms).setOnClickListener(this);
				rootView.findViewById(R.id.btnChuckles).setOnClickListener(this);
				rootView.findViewById(R.id.btnFreshAirOn).setOnClickListener(this);
				rootView.findViewById(R.id.btnFreshAirOff).setOnClickListener(this);
				settingsTitle = (TextView) rootView.findViewById(R.id.tvSettingsWarnings);
				settingsDescription = (TextView) rootView.findViewById(R.id.tvSettingsWarningsDetails);
				onTimerLayout = (LinearLayout) rootView.findViewById(R.id.layoutOnTimer);
				offTimerLayout = (LinearLayout) rootView.findViewById(R.id.layoutOffTimer);
				offTimerLayout.setVisibility(View.GONE);
				clearTimerLayout = (LinearLayout) rootView.findViewById(R.id.layoutClearTimer);
				rootView.findViewById(R.id.layoutTimerDivider).setVisibility(View.GONE);
				onTimerLayout.setVisibility(View.VISIBLE);
				onTimerLayout.setOnClickListener(this);
				offTimerLayout.setOnClickListener(this);
				clearTimerLayout.setOnClickListener(this);
				rootView.findViewById(R.id.layoutSetting).setOnClickListener(this);
				rootView.findViewById(R.id.layoutWarning).setOnClickListener(this);
			} 

			activity = (ActivityMain) getActivity();
			activity.resetFailureCount();
        }
        else
        {
        	if(rootView.getParent() != null )
        		((ViewGroup)rootView.getParent()).removeView(rootView);
		}
        
        return rootView;
	}

	/**
	 * Returns the time until the minute of day then, as text, or an empty string when the
	 * controller clock is needed but not valid. Times earlier than now count as tomorrow. Example:
	 * now 1290 and then 360 gives 150 minutes, shown as "2 hours"; 90 minutes gives "1hr 30min",
	 * 60 gives "1 hour" and 45 gives "45 mins".
	 */
	String formatTimeRemaining(Integer then) 
	{
		Calendar cal;
		int _hrs;
		int _mins;
		String s = "";
		
		if(ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair"))
		{
			cal = Calendar.getInstance();
			_hrs = cal.get(Calendar.HOUR_OF_DAY);
			_mins = cal.get(Calendar.MINUTE);			
		}
		else
		{
			// use the controller clock
			synchronized (activity.clock) {
				if (activity.state.locked || activity.clock.clockStatus != 0)
				{
					_hrs = activity.clock.hour;
					_mins = activity.clock.minute;
				}
				else
					return s;
			}
		}

		Integer now = (_hrs*60) + (_mins);

		Integer delta = 0;
		if (then < now) {
			// next day
			delta = (1440 - now) + then;
		}
		else
			delta = then - now;

		Integer hours = delta/60;
		Integer mins = delta % 60;
		
		if (hours == 0)
			s = mins.toString() + " mins";
		else if (hours >= 2)
			s = hours.toString() + " hours";
		else if (mins == 0)
			s = hours.toString() + " hour";
		else
			s = hours.toString() + "hr " + mins.toString() + "min";
		return s;
	}

	/**
	 * Redraws every status element from one locked read of activity.state. Only myair4 builds
	 * switch between the large and compact layouts here. Java monitors re-enter, so the nested
	 * locks in setTemperature, and the lock already held by onClick, do not block.
	 */
	public void refresh() 
	{
		synchronized (activity.state) 
		{
			if (ActivityMain.packageName.contains("myair4")) {
				applyLayoutMode(activity.state.ventEnabled, activity.state.freshAirStatus);
			}			

			setPowerUi(activity.state.enabled);
			updateMode(activity.state.mode);
			updateFanSpeed(activity.state.fanSpeed);
			setTemperature((float)activity.state.targetTemp);
			updateWarningPanel();
			updateFreshAirButtons(activity.state.freshAirStatus);
			updateAirConVisibility(activity.state.getControllerType());
		}
		
		textLargeLayout.invalidate();
		textSmallLayout.invalidate();
	}

	/**
	 * A configured system shows the MyZone text instead of a number. Otherwise the value is
	 * clamped to state.minTemp..maxTemp and written back as targetTemp; for example, with a range
	 * of 16 to 30, a value of 34.5 becomes 30. The large label shows the decimal value only for
	 * the advantage.air.myair package and the integer part elsewhere.
	 */
	public void setTemperature(float temp) 
	{
		if (AirCommands.isSystemConfigured(activity))
		{
			chucklesTemperatureText.setText(getResources().getString(R.string.myZoneShortString));
			temperatureText.setText(getResources().getString(R.string.setToMyZoneString));
		}	
		else 
		{
			synchronized(activity.state)
			{
				if (temp < activity.state.minTemp)
					temp = activity.state.minTemp;
				if (temp > activity.state.maxTemp)
					temp = activity.state.maxTemp;
				activity.state.targetTemp = temp;
			}

			chucklesTemperatureText.setText(String.valueOf((int)temp) + getResources().getString(R.string.setToTempUnitsString));	
			if(ActivityMain.packageName.equals("advantage.air.myair"))
				temperatureText.setText(getResources().getString(R.string.setToTempString) + String.valueOf(temp) + getResources().getString(R.string.setToTempUnitsString));
			else
				temperatureText.setText(getResources().getString(R.string.setToTempString) + String.valueOf((int)temp) + getResources().getString(R.string.setToTempUnitsString));					
		}
	}
	
	/**
	 * Sends the on/off command, then clears the zone timer with a fresh object, so
	 * activity.zoneTimer itself is not zeroed here. After that it updates local state and redraws.
	 */
	void setPower(boolean on)
	{
		String params = on ? "1" : "0";
		AirCommands.sendRequestToMain(activity, "setSystemData", "airconOnOff=" + params);
		clearTimer(new DataZoneTimerData());
		synchronized (activity.state) {
			activity.state.enabled = on;
		}
		setPowerUi(on);
		updateTimers(false);
	}

	/**
	 * The argument sets showDefault, not whether the rows are enabled. When the system is off,
	 * only the on-timer row is shown and enabled; when it is on, only the off-timer row is. An
	 * existing on timer enables its row in either state.
	 */
	public void updateTimers(boolean enabled) {
		DataZoneTimerData t = activity.getZoneTimerData();
		onTimerState.showDefault = enabled;
		offTimerState.showDefault = enabled;

		onTimerState.enabled = false;
		offTimerState.enabled = false;
		synchronized(activity.state) {
			if (!activity.state.enabled) { // system state off
				onTimerState.enabled = true;
				offTimerState.enabled = false;
				onTimerLayout.setVisibility(View.VISIBLE);
				offTimerLayout.setVisibility(View.GONE);
			}
			else { // system state on
				onTimerState.enabled = false;
				offTimerState.enabled = true;
				onTimerLayout.setVisibility(View.GONE);
				offTimerLayout.setVisibility(View.VISIBLE);
			}
		}

		if (t.timerStatus == 0) {
			onTimerState.timeText = "";
			offTimerState.timeText = "";
			offTimerState.chained = false;
		}

		if (hasOnTimer(t)) { // on timer exists
			Integer onTime = t.startHour*60 + t.startMinute;
			onTimerState.enabled = true;
			onTimerState.timeText = formatTimeRemaining(onTime);
		} else {
			onTimerState.timeText = "";
			offTimerState.chained = false;
		}
		
		if (hasOffTimer(t)) { // off timer exists
			Integer offTime = t.endHour*60 + t.endMinute;
			offTimerState.timeText = formatTimeRemaining(offTime);
		} else {
			offTimerState.timeText = "";
		}

		// When both timers exist, the off text is measured from the on time: current time plus the
		// on-to-off duration. Example: on 06:00, off 08:30 and now 21:30 give offTime 1290 + 150 =
		// 1440, which formats as "2 hours".
		if (offTimerState.timeText.equals("")) {
			offTimerState.chained = false;
		} else {
			if (t.timerStatus == 3) { // on + off timer exists
				Integer _hrs = 0;
				Integer _mins = 0;
				
				if(ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair"))
				{
					Calendar cal = Calendar.getInstance();
					_hrs = cal.get(Calendar.HOUR_OF_DAY);
					_mins = cal.get(Calendar.MINUTE);			
				}
				else
				{
					synchronized (activity.clock) {
						_hrs = activity.clock.hour;
						_mins = activity.clock.minute;
					}
				}

				Integer currentTimeMins = _hrs*60 + _mins;
				offTimerState.chained = true;
				Integer duration = (t.endHour*60 + t.endMinute) - (t.startHour*60 + t.startMinute);
				Integer offTime = currentTimeMins + duration;
				offTimerState.timeText = formatTimeRemaining(offTime);
			}
		}

		updateTimerLayout(onTimerLayout, onTimerState);
		updateTimerLayout(offTimerLayout, offTimerState);

		// The clear row is enabled only while some timer is set.
		if (t.timerStatus == 0)
			clearTimerLayout.setEnabled(false);
		else
			clearTimerLayout.setEnabled(true);
	}

	/**
	 * True for statuses 1 and 3, the ones with the on-timer bit.
	 */
	private boolean hasOnTimer(DataZoneTimerData t) {
		return t.timerStatus == 1 || t.timerStatus == 3;
	}

	private boolean hasOffTimer(DataZoneTimerData t) {
		return t.timerStatus == 2 || t.timerStatus == 3;
	}

	/**
	 * Redraws the timers and status, reloads the dealer logo for controller types 0 and 1, and
	 * starts the 10-second RefreshTask loop.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		updateTimers(false);
		synchronized (activity.state) {
			// A system with ventEnabled also makes the status area tappable.
			if (activity.state.ventEnabled)
				statusLayout.setOnClickListener(this);
		}
		refresh();
		
		if(activity.state.getControllerType() == 0 || activity.state.getControllerType() == 1)
		{
			String resourceName;
			synchronized (activity.state) {
				// The drawable is chosen by the name "dealer_" plus state.pin. getIdentifier
				// returns 0 when the package has no drawable by that name, and the code then falls
				// back to the dealer_1234 drawable.
				resourceName = "dealer_" + activity.state.pin;
			}

			int resourceInt = getResources().getIdentifier(resourceName, "drawable", ActivityMain.packageName);
			if (resourceInt == 0)
				resourceInt = getResources().getIdentifier("dealer_1234", "drawable", ActivityMain.packageName);		

			Drawable dealerImg = null;
			dealerImg = ResourcesCompat.getDrawable(getResources(), resourceInt, null);
			dealerImg.setAlpha(255);
			logoImage1.setImageDrawable(dealerImg);			
		}
		
		refreshTask = new RefreshTask();
		ActivityMain.handler.removeCallbacks(refreshTask);
		ActivityMain.handler.postDelayed(refreshTask, REFRESH_DELAY_MS);
	}
	
	/**
	 * Stops the refresh loop so RefreshTask does not keep running while the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		ActivityMain.handler.removeCallbacks(refreshTask);
	}
	
	/**
	 * Flips freshAirStatus between 1 and 2 and shows the button for the opposite action: Off while
	 * the status is 1, On while it is 2. Any other status is sent unchanged as FAstatus.
	 */
	private void toggleFreshAir()
	{
		synchronized(activity.state)
		{
			if (activity.state.freshAirStatus == 1) 
			{
				activity.state.freshAirStatus = 2;
				rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.GONE);
			} 
			else if (activity.state.freshAirStatus == 2) 
			{
				activity.state.freshAirStatus = 1;
				rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.GONE);
			}
		}
		
		AirCommands.sendRequestToMain(activity, "setSystemData", "FAstatus=" + activity.state.freshAirStatus);					
	}
	
	@Override
	public void onClick(View v) 
	{
		// Navigation taps go through ActivityMain.requestFragment with the slide-out-left
		// animation; other taps send commands or change local state.
		switch (v.getId()) 
		{
	    	case R.id.imgPowerBtn:
				synchronized (activity.state) {
					// setPower takes the same state lock again, which a Java monitor allows.
					setPower(!activity.state.enabled);
				}
				break;
	    	case R.id.layoutStatus:
	    		synchronized (activity.state) {
					// On a locked MyAir4 system, this toggles freshAirStatus between 0 and 2 only
					// in local state, without sending a request; refresh then redraws the layout
					// and the fresh-air buttons.
					if (activity.state.locked && activity.system.model.contains("MyAir4")) {
						if (activity.state.freshAirStatus == 0) {
							activity.state.freshAirStatus = 2;
						} else {
							activity.state.freshAirStatus = 0;
						}
					}
					refresh();
				}
	    		break;
	    	case R.id.btnChuckles:
	    		ActivityMain.requestFragment("FragmentChuckles", R.anim.slide_out_left);
	    		break;
	    	case R.id.btnFreshAirOn:
	    	case R.id.btnFreshAirOff:
	    		toggleFreshAir();
	    		break;
	    	case R.id.layoutOnTimer:
	    		// sendTimerUpdate only reads activity.zoneTimer and builds a new object for the
	    		// result.
	    		sendTimerUpdate(Integer.valueOf(1), this.activity.zoneTimer);
	    		break;
	    	case R.id.layoutOffTimer:
	    		sendTimerUpdate(Integer.valueOf(2), this.activity.zoneTimer);
	    		break;
	    	case R.id.layoutClearTimer:
	    		// clearTimer zeroes the object it is given, so activity.zoneTimer itself is reset
	    		// here.
	    		clearTimer(this.activity.zoneTimer);
	    		break;
	    	case R.id.btnAirCon:
	    		// request fragment
	    		ActivityMain.requestFragment("FragmentAircon", R.anim.slide_out_left);
	    		break;
	    	case R.id.btnZones:
	    		// request fragment
	    		ActivityMain.requestFragment("FragmentZones", R.anim.slide_out_left);
	    		break;
	    	case R.id.btnPrograms:
	    		// request fragment
	    		ActivityMain.requestFragment("FragmentPrograms", R.anim.slide_out_left);
	    		break;
	    	case R.id.btnSettings:
	    	case R.id.buttonWarning:
	    	case R.id.layoutWarning:
	    	case R.id.layoutSetting:
	    		// request fragment
	    		ActivityMain.requestFragment("FragmentSettings", R.anim.slide_out_left);
	    		break;
	    	default:
	    		break;
		}
	}

	/**
	 * Called with ventEnabled and freshAirStatus. Either one switches to the compact text block
	 * with a status weight of 2.7; with both off, the large block and a weight of 3.7 are used.
	 * Screens at most 320 px high or 240 px wide get 16 sp compact labels.
	 */
	private void applyLayoutMode(boolean show_chuckles, Integer layout_mode) 
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)statusLayout.getLayoutParams();

		if (show_chuckles || layout_mode != 0)
		{
			textLargeLayout.setVisibility(View.GONE);
			textSmallLayout.setVisibility(View.VISIBLE);
			lp.weight = 2.7f;
			DisplayMetrics metrics = new DisplayMetrics();
			this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if (metrics.heightPixels <= 320 || metrics.widthPixels <= 240)
			{
				chucklesOnOffText.setTextSize(16.0f);
				chucklesFanModeText.setTextSize(16.0f);
				chucklesTemperatureText.setTextSize(16.0f);
				chucklesUnitModeText.setTextSize(16.0f);
			}			
			
			if (show_chuckles)
				chucklesLayout.setVisibility(View.VISIBLE);
			else
			{
				if(layout_mode == 0)
					freshAirLayout.setVisibility(View.GONE);
				else
					freshAirLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			chucklesLayout.setVisibility(View.GONE);
			freshAirLayout.setVisibility(View.GONE);
			textLargeLayout.setVisibility(View.VISIBLE);
			textSmallLayout.setVisibility(View.GONE);
			lp.weight = 3.7f;
		}
		// The changed weight only takes effect once the params are set back on the view.
		statusLayout.setLayoutParams(lp);
	}	
	
	/**
	 * Status 0 hides both buttons, 1 shows Off and 2 shows On; any other value leaves the buttons
	 * as they are.
	 */
	private void updateFreshAirButtons(Integer freshAirStatus)
	{
		if(freshAirStatus == 0)
		{
			rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.GONE);
			rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.GONE);
		}
		else if(freshAirStatus == 1)
		{
			rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.GONE);
		}
		else if(freshAirStatus == 2)
		{
			rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.GONE);
		}
	}

	/**
	 * Type 0 hides the power button, sleep timer and air-con button. Type 1 shows power, hides
	 * air-con and shows the sleep timer unless zoneModel is "Zone10". Any other type shows all
	 * three and txtAirConStatus.
	 */
	private void updateAirConVisibility(int controllerType)
	{
		if(controllerType == 0)
		{
			powerButton.setVisibility(View.GONE);
			sleepTimerLayout.setVisibility(View.GONE);
			airConLayout.setVisibility(View.GONE);
		}
		else if(controllerType == 1)
		{
			if("Zone10".equals(activity.state.zoneModel))
				sleepTimerLayout.setVisibility(View.GONE);
			else
				sleepTimerLayout.setVisibility(View.VISIBLE);
			
			powerButton.setVisibility(View.VISIBLE);
			airConLayout.setVisibility(View.GONE);
		}
		else
		{
			rootView.findViewById(R.id.txtAirConStatus).setVisibility(View.VISIBLE);
			powerButton.setVisibility(View.VISIBLE);
			sleepTimerLayout.setVisibility(View.VISIBLE);
			airConLayout.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * Sends an all-zero schedule with scheduleStatus=0, zeroes t in place, passes it to
	 * onZoneTimerUpdated and redraws the timer rows.
	 */
	private void clearTimer(DataZoneTimerData t)
	{
		String params = "startTimeHours=" + 0;
		params += "&startTimeMinutes=" + 0;
		params += "&endTimeHours=" + 0;
		params += "&endTimeMinutes=" + 0;
		params += "&scheduleStatus=0";
		AirCommands.sendRequestToMain(activity, "setZoneTimer", params);
		t.startMinute = 0;
		t.startHour = 0;
		t.endHour = 0;
		t.endMinute = 0;
		t.timerStatus = 0;
		activity.onZoneTimerUpdated(t);
		updateTimers(false);
	}
	
	/**
	 * Each run shows the dealer logo and sets dealerLogoShown. For controller types 0 and 1 the
	 * logo then stays in logoImage1. For other types, logoImage2 alternates between the dealer
	 * image and the default logo on each run.
	 */
	private class RefreshTask implements Runnable {

		@Override
		public void run() {
			if (rootView != null && logoImage1 != null)
			{
				if(dealerLogoShown)
				{
					if(activity.state.getControllerType() != 0 && activity.state.getControllerType() != 1)
					{
						logoImage2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.logo, null));
						dealerLogoShown = false;
					}
				}
				else
				{
					dealerLogoShown = true;
					String resourceName;
					synchronized (activity.state) {
						resourceName = "dealer_" + activity.state.pin;
					}
		
					int resourceInt = getResources().getIdentifier(resourceName, "drawable", ActivityMain.packageName);
					if (resourceInt == 0)
						resourceInt = getResources().getIdentifier("dealer_1234", "drawable", ActivityMain.packageName);		
		
					Drawable dealerImg = null;
					dealerImg = ResourcesCompat.getDrawable(getResources(), resourceInt, null);
					dealerImg.setAlpha(255);
					
					if(activity.state.getControllerType() != 0 && activity.state.getControllerType() != 1)
						logoImage2.setImageDrawable(dealerImg);
					else
						logoImage1.setImageDrawable(dealerImg);
				}
			}
		
			// Reposting the same reference keeps the loop going until onPause removes it; removing
			// it first leaves at most one copy pending.
			ActivityMain.handler.removeCallbacks(refreshTask);
			ActivityMain.handler.postDelayed(refreshTask, REFRESH_DELAY_MS);
		}
	}
}
