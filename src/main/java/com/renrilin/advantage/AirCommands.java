/*
 * Builds query-style strings such as name=value&name=value and dispatches them to the air system:
 * broadcasts for data requests, HTTP requests queued through MessageSender, and direct
 * HttpRequestThread calls for system data. sendRequest is the common path for commands, and each
 * queued request first takes its connection details from a ScheduleData through state.updateFrom.
 * In demo mode only set and changeName commands are queued, and they are also broadcast as
 * MESSAGE_TO_CB. The class also holds helpers for clock sync, schedule serialisation, a
 * configuration check and plain-string XML tag extraction.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

class AirCommands {

	/**
	 * Sends the device's local time to the main system as setClock, then logs the query string.
	 */
	public static void syncClock(ActivityMain activityMain) { 
		Calendar c = Calendar.getInstance();
		String hours = "hours=" + Integer.toString(c.get(Calendar.HOUR_OF_DAY));
		hours += "&minutes=" + Integer.toString(c.get(Calendar.MINUTE));
		hours += "&day=" + Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		hours += "&month=" + Integer.valueOf(c.get(Calendar.MONTH) + 1).toString(); // Calendar months count from 0
		hours += "&year=" + Integer.toString(c.get(Calendar.YEAR));
		// Converts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7; for example, Sunday 1
		// becomes 0 and then 7, and Wednesday 4 becomes 3.
		Integer day = Integer.valueOf(c.get(Calendar.DAY_OF_WEEK)) - 1;
		if (day == 0) day = 7;

		hours += "&dow=" + day.toString();

		AirCommands.sendRequestToMain(activityMain, "setClock", hours);

		Log.d("SetClock",hours);

	}


	/**
	 * Builds the same clock string as syncClock, but for explicit settings, so no ActivityMain is
	 * needed and nothing is logged.
	 */
	public static void sendClockUpdate(Context context, ScheduleData settings) {
		Calendar c = Calendar.getInstance();
		String hours = "hours=" + Integer.toString(c.get(Calendar.HOUR_OF_DAY));
		hours += "&minutes=" + Integer.toString(c.get(Calendar.MINUTE));
		hours += "&day=" + Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		hours += "&month=" + Integer.valueOf(c.get(Calendar.MONTH) + 1).toString(); // Calendar months count from 0
		hours += "&year=" + Integer.toString(c.get(Calendar.YEAR));
		Integer day = Integer.valueOf(c.get(Calendar.DAY_OF_WEEK)) - 1;
		if (day == 0) day = 7;

		hours += "&dow=" + day.toString();

		sendRequest(context, settings, "setClock", hours);

	}


	/**
	 * Marks all five standard requests as sent, then issues one GET_ALL_DATA broadcast; a null
	 * context does nothing.
	 */
	public static void requestAllData(Context context) {
		if (context != null) {
			Intent i = new Intent("com.renrilin.advantage.GET_ALL_DATA");
			MessageSender.markSent("getSystemData", "getZoneData", "getScheduleData", "getZoneTimer", "getClock");

			context.sendBroadcast(i);
		}
	}

	/**
	 * The request name is sent as an extra keyed like the action; a null context or a null name
	 * does nothing.
	 */
	public static void requestData(Context context, String dataRequest) {
		if (context != null && dataRequest != null) {
			Intent i = new Intent("com.renrilin.advantage.GET_DATA");
			i.putExtra("com.renrilin.advantage.GET_DATA", dataRequest);
			MessageSender.markSent(dataRequest);
			context.sendBroadcast(i);
		}
	}

	/**
	 * model must be non-null, since equals is called on it.
	 */
	public static void requestSystemData(BaseActivity mainActivity, ScheduleData consoleSettings) {
		// These models need a login request before data can be read, so the login runs first on
		// this thread and the data request follows it.
		if (consoleSettings.model.equals("Zone10") || consoleSettings.model.equals("MyAir3") 
				|| consoleSettings.model.equals("MyAir1") || consoleSettings.model.equals("MyAir2")) {
			DataHttpRequest loginQuery = new DataHttpRequest("login","password=password");
			loginQuery.state.updateFrom(consoleSettings);
			HttpRequestThread loginThread = new HttpRequestThread(mainActivity);
			loginThread.setHttpRequest(loginQuery);
			// Calling run() instead of start() blocks the caller until the login completes, which
			// keeps it ahead of the data request.
			loginThread.run();

		}
		DataHttpRequest theRequest = new DataHttpRequest("getSystemData","");
		theRequest.state.updateFrom(consoleSettings);
		HttpRequestThread theThread = new HttpRequestThread(mainActivity);
		theThread.setHttpRequest(theRequest);
		// start() runs the data request on a new thread, so this method returns without waiting
		// for a reply.
		theThread.start();	
	}


	/**
	 * Outside demo mode every request is queued. In demo mode only names starting with set or
	 * containing changeName are queued, after name?data is broadcast (for example
	 * setClock?hours=...), and all other requests are dropped.
	 */
	public static void sendRequest(Context context, ScheduleData settings, String dataRequest, String data) {
		DataHttpRequest newRequest = null;
		if (ActivityMain.demoMode) { 
			if (dataRequest.startsWith("set") || dataRequest.contains("changeName")) {
				newRequest = new DataHttpRequest(dataRequest,data);
				Intent i = new Intent("com.renrilin.advantage.MESSAGE_TO_CB");
				String message = dataRequest;
				
				if (data != null && !dataRequest.equals("")) {
					message += "?" + data;
				}
				i.putExtra("com.renrilin.advantage.MESSAGE_TO_CB", message);
				context.sendBroadcast(i);
			}
		} else {
			newRequest = new DataHttpRequest(dataRequest, data);
		}
		if (newRequest != null) {
			newRequest.state.updateFrom(settings);
			MessageSender.enqueue(newRequest);
		}
	}

	/**
	 * Uses the main activity's current system as the connection target.
	 */
	public static void sendRequestToMain(ActivityMain mainActivity, String dataRequest, String data) { 

		sendRequest(mainActivity, mainActivity.system, dataRequest,data);	

	}

	/**
	 * Serialises editedSchedule while holding its lock, sends it, and notifies the activity inside
	 * the same lock.
	 */
	public static void sendSchedule(ActivityMain mainActivity) {
		StringBuilder scheduleData = new StringBuilder();

		synchronized (mainActivity.editedSchedule) {

			scheduleData.append("schedule=");
			scheduleData.append(mainActivity.editedSchedule.scheduleId);
			scheduleData.append("&day=");

			// Days are indexed 1 to 7, so days must hold at least 8 entries; active days are
			// listed as digits, e.g. "135".
			for (int j = 1; j <= 7; j++) {
				if (mainActivity.editedSchedule.days[j]) scheduleData.append(j);
			}

			scheduleData.append("&startHours=");
			scheduleData.append(mainActivity.editedSchedule.startHour);
			scheduleData.append("&startMinutes=");
			scheduleData.append(mainActivity.editedSchedule.startMinute);
			scheduleData.append("&endHours=");
			scheduleData.append(mainActivity.editedSchedule.endHour);
			scheduleData.append("&endMinutes=");
			scheduleData.append(mainActivity.editedSchedule.endMinute);

			// Every sent schedule is marked enabled, with zoneStatus 0.
			scheduleData.append("&scheduleStatus=1");
			scheduleData.append("&zoneStatus=0");
			scheduleData.append("&zones=");

			// Zones are indexed 1 to numberOfZones, one "1" or "0" per zone in order.
			for (int i = 1; i <= mainActivity.state.numberOfZones; i++) {
				if (mainActivity.editedSchedule.zones[i])scheduleData.append("1");
				else scheduleData.append("0");
			}
			scheduleData.append("&name=");
			// Ampersands in the label become + so they can't split the query; for example, Bed &
			// Bath becomes Bed + Bath.
			scheduleData.append(mainActivity.editedSchedule.label.replaceAll("&", "\\+"));

			sendRequestToMain(mainActivity, "setScheduleData", scheduleData.toString());
			mainActivity.onScheduleUpdated(mainActivity.editedSchedule);
		}

	}



	/**
	 * Configured means zoneCount of at least 1 and a non-zero unitControlTempsSetting.
	 */
	public static boolean isSystemConfigured(ActivityMain mainActivity) {
		if (!mainActivity.state.hasZones()) return false;
		else if (mainActivity.state.unitControlTempsSetting == 0) return false;
		else return true;

	}


	/**
	 * Returns the text between the first <tag> and the first </tag>; for example, tag a in
	 * x<a>5</a> gives 5. If substring throws, as when a missing close tag makes the end index -1,
	 * the error is logged and null is returned.
	 */
	public static String getXMLTagValue(String data, String tag) {
		String retValString = null;
		try {
			int startTagPos = data.indexOf("<"+tag+">") + tag.length() + 2;
			int endTagPos = data.indexOf("</"+tag+">");
			retValString = data.substring(startTagPos,endTagPos);
		} catch (StringIndexOutOfBoundsException e) {
			Log.d("getXMLTagValue", "Error reading : " + tag + " from : " + data);
			retValString = null;
		}
		return retValString;

	}

}
