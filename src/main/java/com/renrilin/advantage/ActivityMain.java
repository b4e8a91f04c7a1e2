/*
 * Runs the main screen of a zoned climate-control app: it finds a unit to control, connects to it,
 * and swaps full-screen fragments as data arrives. StartUpRunnable and StatusCheckRunnable drive
 * discovery and fill activeSystems, standbySystems and systemDataMap through mergeSystem and
 * onStateUpdated. connectSystem picks one unit, checks its model and firmware, then clears those
 * lists and switches to reading that unit's state. The on...Updated callbacks merge incoming data
 * into shared objects and, when something changed, post a refresh to whichever fragment is
 * showing. Screen changes go through requestFragment, which debounces them on the shared handler
 * before replaceFragment commits them; onPause stops all traffic and onResume starts over from the
 * loading screen.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityMain extends BaseActivity {

    /**
     * Static, so it is shared by every instance and read from worker threads. replaceFragment
     * refuses screen changes and StatusCheckRunnable stops rescheduling while it is true. onPause
     * and onSaveInstanceState set it, and onResume clears it.
     */
    public static final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Built with no looper argument, so it is bound to the looper of the thread that first loads
     * this class. Screen requests, status checks and the start-up step are all posted here.
     */
    public static final Handler handler = new Handler();
    /**
     * Set from the application context in onResume. loadDemoData, connectSystem, the zone and
     * warning checks and StartUpRunnable read it, so they need onResume to have run first.
     */
    public static String packageName;
    private static final Intent hideUiIntent = new Intent("com.renrilin.advantage.HIDE_UI");
    /**
     * Both runnables are created in onCreate and are inner classes, so they act on the instance
     * that created them; requestFragment needs onCreate to have run.
     */
    private static ResetFlagRunnable resetFlagRunnable;
    private static FragmentRequestRunnable fragmentRequestRunnable;
    /**
     * Static, so the count is shared by all instances and survives the activity being recreated.
     */
    private static int failureCount = 0;
    /**
     * True means the next requestFragment runs at once. requestFragment clears it, and
     * ResetFlagRunnable sets it again 500 ms after a request.
     */
    private static boolean firstRequest = true;
    private static final String TAG = ActivityMain.class.getSimpleName();
    /**
     * The unit chosen by connectSystem. onStateUpdated applies a state only when its serial equals
     * this mac, and updates to it lock on this object.
     */
    public final ScheduleData system = new ScheduleData();
    public final DataZoneData defaultZone = new DataZoneData(0);
    /**
     * Keyed by mac in sorted order, so firstEntry in StatusCheckRunnable returns the lowest mac.
     * mergeSystem decides which of the two maps a found unit belongs in.
     */
    public final ConcurrentSkipListMap<String, ScheduleData> activeSystems = new ConcurrentSkipListMap<>();
    public final ConcurrentSkipListMap<String, ScheduleData> standbySystems = new ConcurrentSkipListMap<>();
    /**
     * Posted by onResume and removed in onPause.
     */
    final StartUpRunnable startUpRunnable = new StartUpRunnable(this);
    public DataScheduleData editedSchedule;
    private final boolean debugMode = false;
    /**
     * States received while listening, keyed by serial. connectSystem looks up the chosen mac
     * here, so a unit can be connected only once its state has arrived.
     */
    private final ConcurrentHashMap<String, SystemSettings> systemDataMap = new ConcurrentHashMap<>();
    private final StatusCheckRunnable statusCheckRunnable = new StatusCheckRunnable(this);
    private final RemoteSystemFinder systemFinder = new RemoteSystemFinder(this);
    /**
     * True while a no-devices or no-wifi screen is waiting; onStatus then leaves that screen up on
     * repeated timeouts instead of showing the loading screen.
     */
    private boolean waitingForSystem = false;
    private FragmentManager fragmentManager;
    private Analytics analytics;

    /**
     * Debounces screen changes: the first request after a quiet spell runs at once, and later ones
     * within the window replace each other and run 500 ms after the latest. One shared
     * FragmentRequestRunnable holds the pending name, so only the last request of a burst is
     * shown. Example: A at 0 ms runs at once; B at 100 ms is queued for 600 ms; C at 200 ms
     * removes B and runs at 700 ms. The reset posted at 0 ms fires at 500 ms, so the next request
     * after that runs at once again.
     */
    public static void requestFragment(String fragmentName, int slideAnim) {
        // Locks on the class because the fields it touches are static and callers include worker
        // threads.
        synchronized (ActivityMain.class) {
            // Drops any queued screen so only the newest request survives.
            handler.removeCallbacks(fragmentRequestRunnable);
            fragmentRequestRunnable.setPendingFragment(fragmentName, slideAnim);
            if (!firstRequest) {
                handler.postDelayed(fragmentRequestRunnable, 500L);
            } else {
                // Resets left queued by an earlier burst are dropped, so the new window lasts the
                // full 500 ms.
                handler.removeCallbacks(resetFlagRunnable);
                handler.postDelayed(fragmentRequestRunnable, 0L);
            }
            //reset the first request flag after 500ms
            handler.postDelayed(resetFlagRunnable, 500L);
            // Cleared after posting, so requests within the next 500 ms take the delayed path.
            firstRequest = false;
        }
    }

    /**
     * Returns a fragment only on the main thread and only when name is the screen
     * currentFragmentName holds; otherwise null. Callers passing currentFragmentName.get() get the
     * visible fragment, while notifyChooseSystem gets null unless the chooser is showing.
     */
    private Fragment findFragment(String name) {
        Fragment f = null;
        // Fragment manager access off the main looper is refused with an error log instead of
        // being attempted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "Trying to manipulate a Fragment from a non ui thread");
            return null;
        } else if (currentFragmentName != null && currentFragmentName.get().equals(name)) {
                f = getSupportFragmentManager().findFragmentByTag(currentFragmentName.get());
        }
        return f;
    }

    /**
     * Commits the named screen on the calling thread. FragmentRequestRunnable runs it through the
     * handler, and onResume calls it directly for the loading screen. A fragment the manager
     * already holds under that tag is reused; otherwise a new one is built from the name.
     */
    private void replaceFragment(String fragmentName, int slideAnim) {
        Fragment fragment = null;
        // Asking for the screen already showing does nothing, so repeated requests from data
        // callbacks don't rebuild it.
        if (currentFragmentName.get().equals(fragmentName) && fragmentManager.findFragmentByTag(fragmentName) != null) {
            Log.d(ActivityMain.class.getName(), "Have been asked to replace the current active fragment - doing nothing. " + fragmentName);
            return;
        } else if (paused.get()) {
            Log.d(ActivityMain.class.getName(), "Trying to change a fragment after onPause has been called");
            return;
        } else {
            fragment = fragmentManager.findFragmentByTag(fragmentName);
            if (fragment == null) {
                switch (fragmentName) {
                    case "FragmentLoading":
                        fragment = new LoadingFragment();
                        break;
                    case "FragmentStatus":
                        fragment = new FragmentStatus();
                        break;
                    case "FragmentAircon":
                        fragment = new AirconFragment();
                        break;
                    case "FragmentZones":
                        fragment = new ZoneFragment();
                        break;
                    case "FragmentPrograms":
                        fragment = new ProgramsFragment();
                        break;
                    case "FragmentZonesMyZoneHelp":
                        fragment = new MyZoneHelpFragment();
                        break;
                    case "FragmentZonesHelp":
                        fragment = new ZonesHelpFragment();
                        break;
                    case "FragmentSettings":
                        fragment = new SettingsFragment();
                        break;
                    case "FragmentRenameZones":
                        fragment = new RenameZonesFragment();
                        break;
                    case "FragmentRenameSingleZone":
                        fragment = new RenameZoneFragment();
                        break;
                    case "FragmentRenameProgram":
                        fragment = new RenameProgramFragment();
                        break;
                    case "FragmentProgramSetTime":
                        fragment = new ProgramTimesFragment();
                        break;
                    case "FragmentProgramSetDays":
                        fragment = new ProgramDaysFragment();
                        break;
                    case "FragmentProgramSetZones":
                        fragment = new ProgramZonesFragment();
                        break;
                    case "FragmentActivation":
                        fragment = new ActivationFragment();
                        break;
                    case "FragmentNoTempSensors":
                        fragment = new NoTemperaturesFragment();
                        break;
                    case "FragmentChooseSystem":
                        fragment = new ChooseSystemFragment();
                        break;
                    case "FragmentLoadingNoWifi":
                        fragment = new NoWifiFragment();
                        break;
                    case "FragmentLoadingNoMyApp":
                        fragment = new NoDevicesFragment();
                        break;
                    case "FragmentLoadingNoMyUsb":
                        fragment = new NoUsbFragment();
                        break;
                    case "FragmentRenameSystem":
                        fragment = new RenameSystemFragment();
                        break;
                    case "FragmentInCompatible":
                        fragment = new IncompatibleFragment();
                        break;
                    case "FragmentAdvanced":
                        fragment = new AdvancedInfoFragment();
                        break;
                    case "FragmentUpgradeWaca":
                        fragment = new WacaUpgradeFragment();
                        break;
                    case "FragmentUpgradeApp":
                        fragment = new AppUpgradeFragment();
                        break;
                    // An unknown name leaves fragment null, so currentFragmentName keeps the
                    // previous screen.
                    default:
                        Log.d(TAG, "Trying to go to a fragment that doesn't exist yet - " + fragmentName);
                }
            }
            if (fragment != null) {
                // currentFragmentName is updated before the transaction, so the back, swipe and
                // update handlers see the new screen straight away.
                currentFragmentName.set(fragmentName);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // With 0 no animation is set; otherwise slideAnim is the exit animation of the
                // leaving screen, with no enter animation.
                if (slideAnim != 0) {
                    transaction.setCustomAnimations(0, slideAnim);
                }
                transaction.replace(R.id.main_view, fragment, fragmentName);
                // Every change is pushed on the back stack; onPause pops the whole stack, and
                // onBackPressed navigates by name instead of popping.
                transaction.addToBackStack(null);
                transaction.commit();
                // Runs the commit at once, so findFragment and findFragmentByTag see the new
                // screen as soon as this method returns.
                fragmentManager.executePendingTransactions();
                // Screen views are logged only while the activity is not paused; analytics is
                // created in onCreate.
                if (!paused.get() && analytics != null) {
                    analytics.logScreen(fragmentName);
                }
            }
        }
    }

    /**
     * Posted to the main thread because findFragment works only there; the list refreshes only
     * when the chooser is the current screen.
     */
    private void notifyChooseSystem() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment visibleFragment = findFragment("FragmentChooseSystem");
                if (visibleFragment instanceof ChooseSystemFragment) {
                    ((ChooseSystemFragment) visibleFragment).refreshList();
                }
            }
        });
    }

    /**
     * Builds a fixed demo unit from the package name, stores its state under mac "demo" and
     * connects it. The state is marked locked, and connectSystem checks state.locked before
     * requesting data, polling or syncing the clock.
     */
    private void loadDemoData() {
        SystemSettings dataSystemData = new SystemSettings();
        dataSystemData.locked = true;
        ScheduleData systemPayload = new ScheduleData();
        // The first matching package substring sets the model; a package matching none keeps the
        // ScheduleData default.
        if (packageName.contains("ezone")) {
            systemPayload.model = "ezone";
        } else if (packageName.contains("myair4")) {
            systemPayload.model = "MyAir4";
        } else if (packageName.contains("zone10")) {
            systemPayload.model = "Zone10e";
        } else if (packageName.contains("myair3")) {
            systemPayload.model = "MyAir3";
        }
        // Serial and mac are both "demo", so connectSystem finds the state in systemDataMap and
        // onStateUpdated accepts it as coming from the connected unit.
        dataSystemData.serial = "demo";
        systemPayload.mac = "demo";
        dataSystemData.zoneLimit = 5;
        dataSystemData.targetTemp = 24.0f;
        dataSystemData.numberOfConstantZones = 2;
        dataSystemData.constantZone1 = 2;
        dataSystemData.constantZone2 = 3;
        // Holds ten names, indexed by i - 1, so the loop below needs numberOfZones to be 10 or fewer.
        String[] zoneNames = {
                "KITCHEN",
                "DINING",
                "LOUNGE",
                "THEATRE",
                "STUDY",
                "MASTER BED",
                "BEDROOM 2",
                "BEDROOM 3",
                "BEDROOM 4",
                "GAMES ROOM"
        };
        for (int i = 1; i <= dataSystemData.numberOfZones; i++) {
            DataZoneData dataZone = new DataZoneData(i);
            dataZone.name = zoneNames[i - 1];
            dataZone.open = true;
            // 20 + (i + 2) gives 23 for zone 1 and 26 for zone 4.
            dataZone.desiredTemp = 20 + (i + 2);
            // Outside zone10 and ezone packages, zoneCount and unitControlTempsSetting are both
            // set to 1.
            if (!packageName.contains("zone10") && !packageName.contains("ezone")) {
                dataSystemData.zoneCount = 1;
                dataSystemData.unitControlTempsSetting = 1;
            }
            //Zone10e and MyAir3 uses a different airfow scale
            if (systemPayload.model.equals("Zone10e") || systemPayload.model.equals("MyAir3")) {
                // Zone 3 gets 30 on this scale and 25 on the other one (10 + 3 * 5).
                dataZone.percent = i * 10;
            } else {
                dataZone.percent = 10 + (i * 5);
            }
            // Even zones are type 1. Odd zones are type 1 on zone10 or ezone packages and type 2
            // otherwise; on myair4, odd zones that are multiples of 3 (zones 3 and 9) also get
            // motion set to 1.
            if (i % 2 == 0) {
                dataZone.type = 1;
            } else {
                if (packageName.contains("myair4") && i % 3 == 0) {
                    dataZone.motion = 1;
                }
                if (packageName.contains("zone10") || packageName.contains("ezone")) {
                    dataZone.type = 1;
                } else {
                    dataZone.type = 2;
                }
            }
            // zoneData is keyed by zoneId, which equals i here.
            zoneData.put(dataZone.zoneId, dataZone);
        }

        // Three demo programs are stored under ids 1 to 3, each with an eight-flag days array:
        // MORNING and AFTERNOON set the first six flags, WEEKEND the first and the last two.
        DataScheduleData scheduleData1 = new DataScheduleData(1);
        scheduleData1.label = "MORNING";
        scheduleData1.startHour = 6;
        scheduleData1.startMinute = 30;
        scheduleData1.endHour = 8;
        scheduleData1.endMinute = 45;
        scheduleData1.days = new boolean[]{true, true, true, true, true, true, false, false};

        scheduleData.put(1,scheduleData1);

        DataScheduleData scheduleData2 = new DataScheduleData(2);
        scheduleData2.scheduleId = 2;
        scheduleData2.label = "AFTERNOON";
        scheduleData2.startHour = 16;
        scheduleData2.startMinute = 30;
        scheduleData2.endHour = 21;
        scheduleData2.endMinute = 0;
        scheduleData2.days = new boolean[]{true, true, true, true, true, true, false, false};

        scheduleData.put(2,scheduleData2);

        DataScheduleData scheduleData3 = new DataScheduleData(3);
        scheduleData3.label = "WEEKEND";
        scheduleData3.startHour = 7;
        scheduleData3.startMinute = 0;
        scheduleData3.endHour = 21;
        scheduleData3.endMinute = 0;
        scheduleData3.days = new boolean[]{true, false, false, false, false, false, true, true};

        scheduleData.put(3,scheduleData3);

        dataSystemData.freshAirStatus = 0;
        if (packageName.contains("zone10")) {
            dataSystemData.type = 26;
        } else {
            dataSystemData.type = 2;
        }
        // Must be stored before connectSystem, which looks the state up by mac.
        systemDataMap.put(systemPayload.mac, dataSystemData);
        connectSystem(systemPayload);
    }

    /**
     * updateFrom reports whether the stored clock changed, so an identical clock causes no redraw.
     */
    @Override
    void onClockUpdated(DataClockData data) {
        boolean clockHasChanged;
        // Clock and zone timer updates both lock zoneTimer, so they never run at the same time.
        synchronized (zoneTimer) {
            clockHasChanged = clock.updateFrom(data);
        }
        // clockReceived and zoneTimerReceived are cross-set with onZoneTimerUpdated. Timers are
        // redrawn only after both the clock and the zone timer have arrived at least once since
        // onResume cleared them.
        clockReceived = true;
        if (zoneTimerReceived && clockHasChanged) runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment visibleFragment = findFragment(currentFragmentName.get());
                if (visibleFragment instanceof FragmentStatus) {
                    ((FragmentStatus) visibleFragment).updateTimers(false);
                }
            }
        });
    }

    /**
     * A new program is stored as received; a known one is updated in place, so the map keeps the
     * same object. The programs screen refreshes only when something changed and it is the current
     * screen.
     */
    @Override
    void onScheduleUpdated(DataScheduleData data) {
        DataScheduleData previousScheduleData = scheduleData.get(data.scheduleId);
        boolean scheduleHasChanged = false;
        if (previousScheduleData != null) {
            scheduleHasChanged = previousScheduleData.updateFrom(data);
        } else {
            scheduleData.put(data.scheduleId, data);
            scheduleHasChanged = true;
        }
        if (scheduleHasChanged) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment visibleFragment = findFragment(currentFragmentName.get());
                    if (visibleFragment instanceof ProgramsFragment) {
                        ((ProgramsFragment) visibleFragment).refreshPrograms();
                    }
                }
            });
        }
    }

    /**
     * A new zone is stored as received and a known one updated in place. The current screen picks
     * its own refresh: zone screens get this zone's id, the status screen gets state.targetTemp,
     * and on zone10 packages the status warning panel and the settings screen are redrawn too.
     */
    @Override
    void onZoneUpdated(DataZoneData data) {
        DataZoneData previousZoneData = getZone(data.zoneId);
        boolean zonesHaveChanged = false;
        if (previousZoneData != null) {
            zonesHaveChanged = previousZoneData.updateFrom(data);
        } else {
            zoneData.put(data.zoneId, data);
            zonesHaveChanged = true;
        }
        if (zonesHaveChanged) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment visibleFragment = findFragment(currentFragmentName.get());
                    if (visibleFragment instanceof ZoneFragment) {
                        ((ZoneFragment) visibleFragment).onZoneDataChanged(data.zoneId);
                    } else if (visibleFragment instanceof RenameZonesFragment) {
                        ((RenameZonesFragment) visibleFragment).onZoneChanged(data.zoneId);
                    } else if (visibleFragment instanceof FragmentStatus) {
                        ((FragmentStatus) visibleFragment).setTemperature(state.targetTemp);
                        if (packageName.contains("zone10")) {
                            ((FragmentStatus) visibleFragment).updateWarningPanel();
                        }
                    } else if (visibleFragment instanceof SettingsFragment) {
                        if (packageName.contains("zone10")) {
                            ((SettingsFragment) visibleFragment).refresh();
                        }
                    }
                }
            });
        }
    }

    @Override
    void onZoneTimerUpdated(DataZoneTimerData dataZoneTimerData) {
        boolean timersHaveChanged;
        synchronized (zoneTimer) {
            timersHaveChanged = zoneTimer.updateFrom(dataZoneTimerData);
        }
        // Pairs with clockReceived in onClockUpdated. See the note there.
        zoneTimerReceived = true;
        if (clockReceived && timersHaveChanged) runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment visibleFragment = findFragment(currentFragmentName.get());
                if (visibleFragment instanceof FragmentStatus) {
                    ((FragmentStatus) visibleFragment).updateTimers(false);
                }
            }
        });
    }

    /**
     * A state is handled in one of three modes. While listening it is stored by serial as a
     * discovered unit for connectSystem; after connecting it is applied only if its serial equals
     * system.mac; any other serial is logged and dropped. A null state is ignored.
     */
    @Override
    void onStateUpdated(SystemSettings dataState) {
        if (dataState != null) {
            boolean stateHasChanged = false;
            if (listening) {
                //we are listening for system data
                systemDataMap.put(dataState.serial, dataState);
                // On own hardware the state itself is the discovery result: its serial becomes an
                // active unit's mac, and the status check is pushed back to 100 ms after the
                // latest state, so a burst of states leads to one check.
                if (onOwnHardware) {
                    ScheduleData dataSystemPayload = new ScheduleData();
                    dataSystemPayload.mac = dataState.serial;
                    dataSystemPayload.model = dataState.zoneModel;
                    activeSystems.put(dataSystemPayload.mac, dataSystemPayload);
                    handler.removeCallbacks(statusCheckRunnable);
                    handler.postDelayed(statusCheckRunnable, 100L);
                }
            } else if (!dataState.serial.equals(system.mac)) {
                // received state from an alternative system
                Log.d(TAG, "Message not for me. System mac : " + system.mac + " received mac :" + dataState.serial);
            } else {
                // Locked so readers that synchronize on state, such as SwipeListener, see a whole
                // update.
                synchronized (state) {
                    stateHasChanged = state.updateFrom(dataState);
                }
                if (dataState.activationStatus == 2) {
                    if (!currentFragmentName.get().equals("FragmentActivation")) {
                        requestFragment("FragmentActivation", 0);
                    }
                }
                // failureCount is static and counts consecutive "AA4" states. Any other errorCode
                // resets it, and the no-sensor screen appears from the 15th in a row.
                if (dataState.errorCode.equals("AA4")) {
                    incrementFailureCount();
                    if (hasTooManyFailures()) {
                        if (!currentFragmentName.get().equals("FragmentNoTempSensors")) {
                            requestFragment("FragmentNoTempSensors", 0);
                        }
                    }
                } else {
                    resetFailureCount();
                }
                if (stateHasChanged) {
                    Log.d(this.getClass().getName(), "data has been updated");
                    // setPackage limits the broadcast to this app; it carries the dealer pin so
                    // receivers can read it without the activity.
                    Intent intent = new Intent("com.renrilin.advantage.SYSTEMDATAUPDATE");
                    intent.setPackage(getPackageName());
                    intent.putExtra("dealerPin", state.pin);
                    sendBroadcast(intent);

                    // Zone screens receive 0 as the zone id here, where onZoneUpdated passes the
                    // changed zone's own id.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment visibleFragment = findFragment(currentFragmentName.get());
                            if (visibleFragment instanceof ZoneFragment) {
                                ((ZoneFragment) visibleFragment).onZoneDataChanged(0);
                            } else if (visibleFragment instanceof RenameZonesFragment) {
                                ((RenameZonesFragment) visibleFragment).onZoneChanged(0);
                            } else if (visibleFragment instanceof SettingsFragment) {
                                ((SettingsFragment) visibleFragment).refresh();
                            } else if (visibleFragment instanceof AirconFragment) {
                                ((AirconFragment) visibleFragment).refresh();
                            } else if (visibleFragment instanceof FragmentStatus) {
                                ((FragmentStatus) visibleFragment).refresh();
                                ((FragmentStatus) visibleFragment).updateTimers(false);
                            } else if (visibleFragment instanceof AdvancedInfoFragment) {
                                ((AdvancedInfoFragment) visibleFragment).showInfo();
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * On own hardware only "Uart Fail" acts, showing the no-USB screen; other events are ignored
     * there.
     */
    @Override
    void onStatus(String event, Boolean state, String stack) {
        if (onOwnHardware) {
            if (event.equals("Uart Fail")) {
                requestFragment("FragmentLoadingNoMyUsb", 0);
            }
        } else { // wireless / remote
            if (event.equals("Wifi Timeout")) {
                // Locks timeoutCount itself so concurrent timeouts are counted one at a time.
                // Example: timeouts one to three raise the count from 0 to 3, and the fourth takes
                // the reset path.
                synchronized (this.timeoutCount) {
                    // timeoutCount is incremented on each timeout until it reaches 3. The fourth
                    // consecutive timeout clears every system list and state, restarts discovery
                    // after 5 s, and sets the count back to 0.
                    if (this.timeoutCount.get() >= 3) {
                        resetState();
                        this.activeSystems.clear();
                        this.standbySystems.clear();
                        this.systemDataMap.clear();
                        clearState();
                        // While a no-devices or no-wifi screen is waiting, it stays up instead of
                        // being replaced by the loading screen.
                        if (!this.waitingForSystem) {
                            requestFragment("FragmentLoading", 0);
                        }
                        //look for systems again in 5 seconds
                        handler.removeCallbacks(statusCheckRunnable);
                        handler.postDelayed(statusCheckRunnable, 5000L);
                        this.timeoutCount.set(0);
                    } else {
                        this.timeoutCount.incrementAndGet();
                    }
                }
                // Returns so a timeout never reaches the restart path below.
                return;
            } else {
                //look for systems again in 10 seconds
                requestFragment("FragmentLoading", 0);
                // UDP restarts before the status check is scheduled, so announcements can arrive
                // during the 10 s wait.
                startUdp(this);
                this.clearState();
                handler.removeCallbacks(statusCheckRunnable);
                handler.postDelayed(statusCheckRunnable, 10000L);
            }
        }
    }

    /**
     * Sorts a discovered unit into the lists. Remote units go to standby unless they are already
     * listed as active under their mac or paired controllerMac. Other units replace any standby entry
     * that refers to them and any active entry that is their paired partner.
     */
    void mergeSystem(ScheduleData foundSystem) {
        boolean itemsHaveChanged = false;
        if (foundSystem.remote) {
            // A remote unit already active under its own mac or its controllerMac is skipped;
            // otherwise put replaces any earlier standby entry for that mac.
            if (!this.activeSystems.containsKey(foundSystem.mac) && !this.activeSystems.containsKey(foundSystem.controllerMac)) {
                this.standbySystems.put(foundSystem.mac, foundSystem);
                itemsHaveChanged = true;
            }
        } else {
            //if we find a system on the stand-by list, we can remove it
            if (this.standbySystems.containsKey(foundSystem.mac)) {
                this.standbySystems.remove(foundSystem.mac);
                itemsHaveChanged = true;
            }
            // Key sets of a ConcurrentSkipListMap are weakly consistent, so removing entries
            // during this loop throws no ConcurrentModificationException.
            for (String key : this.standbySystems.keySet()) {
                ScheduleData listedSystem = this.standbySystems.get(key);
                // Drops standby entries paired with this unit, that is, whose controllerMac is
                // this unit's mac or equals its controllerMac.
                if (listedSystem.controllerMac.equals(foundSystem.mac) || listedSystem.controllerMac.equals(foundSystem.controllerMac)) {
                    this.standbySystems.remove(key);
                    itemsHaveChanged = true;
                }
            }
            // Only units newer than 9.40 with a non-empty key report paired remotes, which are
            // handed to the finder.
            if (foundSystem.version.compareVersion(new Version("9.40")) > 0) {
                if (foundSystem.key.length > 0) {
                    //find the other paired units
                    this.systemFinder.addRemote(foundSystem.mac, new String(foundSystem.key));
                }
            }
            for (String key : this.standbySystems.keySet()) {
                ScheduleData listedSystem = this.standbySystems.get(key);
                if (listedSystem.controllerMac.equals(foundSystem.mac)) {
                    this.standbySystems.remove(key);
                    itemsHaveChanged = true;
                }
            }
            boolean itemMatched = false;
            // Example: found unit A with controllerMac B. An active B, or an active C whose
            // controllerMac is B, marks A matched, so A is not added. An active D whose
            // controllerMac is A is removed, and A is added in its place. An empty controllerMac
            // never counts as a match.
            for (String key : this.activeSystems.keySet()) {
                ScheduleData listedSystem = this.activeSystems.get(key);
                if (foundSystem.mac.equals(listedSystem.controllerMac)) {
                    //a system which is paired with this one is in the list, remove it
                    this.activeSystems.remove(key);
                    Log.d(TAG, "removing " + key + " because it matched " + foundSystem.mac + " with " + listedSystem.controllerMac);
                } else if (!foundSystem.controllerMac.isEmpty() && foundSystem.controllerMac.equals(listedSystem.controllerMac)) {
                    //this system is paired with another system in the list
                    itemMatched = true;
                } else if (!foundSystem.controllerMac.isEmpty() && foundSystem.controllerMac.equals(listedSystem.mac)) {
                    //this system is paired with another system in the list
                    itemMatched = true;
                }
            }
            if (!itemMatched) {
                // A unit already active is refreshed in place, and the list redraws only if
                // updateFrom reports a change.
                if (!this.activeSystems.containsKey(foundSystem.mac)) {
                    this.activeSystems.put(foundSystem.mac, foundSystem);
                    Log.d(TAG, "adding " + foundSystem.mac + " cbmac - " + foundSystem.controllerMac);
                    itemsHaveChanged = true;
                } else {
                    ScheduleData previousUnit = this.activeSystems.get(foundSystem.mac);
                    itemsHaveChanged = previousUnit.updateFrom(foundSystem);
                }
            }
        }
        if (itemsHaveChanged) {
            // notifyChooseSystem redraws the list only when the chooser is the visible screen.
            notifyChooseSystem();
        }
    }

    /**
     * Connects to a found unit: stops the status loop, copies sys into system, refuses models this
     * package can't drive, checks Waca firmware, then switches from discovery to that unit's
     * state. If no state for it has arrived yet, the status loop resumes after 1 s.
     */
    public void connectSystem(ScheduleData sys) {
        handler.removeCallbacks(statusCheckRunnable);
        // system must hold the new mac before onStateUpdated below, which compares the state
        // serial with system.mac.
        synchronized (system) {
            system.updateFrom(sys);
        }
        // Each package accepts only models its check lists: a package containing "myair4" given a
        // unit model "ezone" shows the incompatible screen. The exact name "advantage.air.myair"
        // contains neither "myair3" nor "myair4", so it reaches its own check.
        if (packageName.contains("ezone") && !sys.model.contains("ezone")) {
            requestFragment("FragmentInCompatible", 0);
        } else if (packageName.contains("myair4") && !sys.model.contains("MyAir4")) {
            requestFragment("FragmentInCompatible", 0);
        } else if (packageName.contains("myair3") && !sys.model.contains("MyAir3")) {
            requestFragment("FragmentInCompatible", 0);
        } else if (packageName.equals("advantage.air.myair") && !sys.model.contains("MyAir1") && !sys.model.contains("MyAir2")) {
            requestFragment("FragmentInCompatible", 0);
        } else if (packageName.contains("zone10") && !sys.model.contains("Zone10e") && !sys.model.contains("Zone10")) {
            requestFragment("FragmentInCompatible", 0);
        } else {
            // Only these two models are checked against the Waca version VersionChecker reports; a
            // lower version shows the upgrade screen and stops the connection.
            if (sys.model.equals("MyAir4i") || sys.model.equals("ezonei")) {
                if (sys.version.compareVersion(VersionChecker.getWacaVersion(this)) < 0) {
                    Log.d(TAG, "Waca out of date - " + sys.version + " latest version is " + VersionChecker.getWacaVersion(this));
                    requestFragment("FragmentUpgradeWaca", 0);
                    return;
                }
                Log.d(TAG, "Waca is fine - " + sys.version + " latest version is " + VersionChecker.getWacaVersion(this));
            }
            //check we have received some data for the chosen system
            if (systemDataMap.containsKey(sys.mac)) {
                // listening is cleared first, so onStateUpdated treats the stored state as the
                // connected unit's state instead of storing it again.
                this.listening = false;
                onStateUpdated(systemDataMap.get(sys.mac));
                if (onOwnHardware) {
                    analytics.startSession(this);
                }
                stopUdp();
                sendBroadcast(hideUiIntent);
                requestFragment("FragmentStatus", 0);
                // The lists are cleared only after the state has been read from systemDataMap, so
                // discovery starts empty next time.
                this.activeSystems.clear();
                this.standbySystems.clear();
                this.systemDataMap.clear();
                // A locked state, as built by loadDemoData, skips hardware requests, polling and
                // clock sync.
                if (!this.state.locked) {
                    if (onOwnHardware) {
                        AirCommands.requestAllData(getApplicationContext());
                    } else {
                        this.updateSettings(sys);
                        this.startPolling(this);
                    }
                    // Clock sync runs only for units reached over the network whose system
                    // isEnabled is false.
                    if (!DeviceCheck.isOnOwnHardware(this) && !this.system.isEnabled) {
                        AirCommands.syncClock(this);
                    }
                }
            } else {
                if (this.state.locked) {
                    Log.d(TAG, "Demo mode");
                    requestFragment("FragmentStatus", 0);
                    return;
                }
                Log.d(TAG, "No dataSytemData for chosen system");
                // The status loop was stopped at the top of this method; posting it again resumes
                // discovery after 1 s.
                handler.postDelayed(statusCheckRunnable, 1000L);
                return;
            }
        }
    }

    public void closeAppClick(View view) {
        finish();
    }

    /**
     * Redraws the status timers on a time tick when the status screen is current.
     */
    @Override
    void onTimeTick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment visibleFragment = findFragment(currentFragmentName.get());
                if (visibleFragment instanceof FragmentStatus) {
                    ((FragmentStatus) visibleFragment).updateTimers(false);
                }
            }
        });
    }

    /**
     * Back navigates by screen name instead of popping the back stack: top-level pages return to
     * status, help and program steps go one step up, and status closes the activity. Screens not
     * listed, such as loading, ignore back because super is not called.
     */
    @Override
    public void onBackPressed() {
        switch (currentFragmentName.get()) {
            case "FragmentStatus":
                finish();
                break;
            case "FragmentAircon":
                requestFragment("FragmentStatus", R.anim.slide_out_right);
                break;
            case "FragmentZones":
                requestFragment("FragmentStatus", R.anim.slide_out_right);
                break;
            case "FragmentPrograms":
                requestFragment("FragmentStatus", R.anim.slide_out_right);
                break;
            case "FragmentSettings":
                requestFragment("FragmentStatus", R.anim.slide_out_right);
                break;
            case "FragmentZonesHelp":
                requestFragment("FragmentZones", 0);
                break;
            case "FragmentZonesMyZoneHelp":
                requestFragment("FragmentZones", 0);
                break;
            case "FragmentRenameProgram":
                requestFragment("FragmentPrograms", 0);
                break;
            case "FragmentProgramSetTime":
                requestFragment("FragmentPrograms", 0);
                break;
            case "FragmentProgramSetDays":
                requestFragment("FragmentProgramSetTime", 0);
                break;
            case "FragmentProgramSetZones":
                requestFragment("FragmentProgramSetDays", 0);
                break;
            case "FragmentRenameZones":
                requestFragment("FragmentSettings", 0);
                break;
            case "FragmentRenameSingleZone":
                requestFragment("FragmentRenameZones", 0);
                break;
            case "FragmentAdvanced":
                // The advanced screen handles its own back steps.
                Fragment fragment = findFragment(currentFragmentName.get());
                if (fragment instanceof AdvancedInfoFragment) {
                    ((AdvancedInfoFragment) fragment).goBack();
                }
                break;
            default:
                Log.d(TAG, "Back pressed for unknown fragment - " + currentFragmentName);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before content is set, which happens in onResume. The
        // static runnables are rebuilt here so queued requests use this instance's fragment
        // manager.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fragmentManager = this.getSupportFragmentManager();
        fragmentRequestRunnable = new FragmentRequestRunnable();
        resetFlagRunnable = new ResetFlagRunnable();
        analytics = new Analytics(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers StartUpRunnable registers.
        this.unregisterReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused is set first so queued screen requests and late callbacks stop changing screens.
        // Traffic and lists are then cleared, start-up is cancelled, and the whole back stack is
        // popped at once (flag 1 is POP_BACK_STACK_INCLUSIVE), so onResume begins with an empty
        // stack.
        paused.set(true);
        resetState();
        stopSender();
        stopUdp();
        this.activeSystems.clear();
        this.standbySystems.clear();
        this.systemDataMap.clear();
        clearState();
        handler.removeCallbacks(startUpRunnable);
        fragmentManager.popBackStack(null, 1);
        fragmentManager.executePendingTransactions();
    }

    /**
     * Rebuilds the layout and swipe listener on every resume, clears the lists and received flags,
     * shows the loading screen, then either loads demo data or starts discovery through
     * startUpRunnable.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        this.setContentView(R.layout.activity_main);
        ((SwipeView) this.findViewById(R.id.swipe_detect_view)).setPageChangeListener(new SwipeListener());
        this.activeSystems.clear();
        this.standbySystems.clear();
        this.clearState();
        this.clockReceived = false;
        this.zoneTimerReceived = false;
        this.sendBroadcast(hideUiIntent);
        // Must be false before replaceFragment, which refuses changes while paused.
        paused.set(false);
        // Called directly instead of through requestFragment, so the loading screen is committed
        // before this method returns.
        replaceFragment("FragmentLoading", 0);
        Context context = this.getApplicationContext();
        if (context != null) {
            packageName = context.getPackageName();
            // Demo packages drop the stored background and text colour settings and return before
            // start-up, so no discovery, sender or receivers run.
            if (packageName.contains("demo")) {
                SharedPreferences.Editor prefs = getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE).edit();
                prefs.remove("background");
                prefs.remove("textcolor");
                prefs.apply();
                loadDemoData();
                return;
            }
        }
        handler.post(this.startUpRunnable);
        // Older models get the clock pushed and count as clockReceived, so timer redraws only wait
        // for the zone timer.
        if (packageName.contains("myair3") || packageName.equals("advantage.air.myair")) {
            AirCommands.sendClockUpdate(this, this.system);
            clockReceived = true;
        } else {
            clock.clockStatus = 0;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Sets paused so replaceFragment refuses commits after state is saved, when a commit would
        // throw IllegalStateException.
        paused.set(true);
    }

    /**
     * Returns the shared timer object that onClockUpdated and onZoneTimerUpdated update while
     * holding its lock; readers wanting a consistent view can lock it the same way.
     */
    public DataZoneTimerData getZoneTimerData() {
        return zoneTimer;
    }

    public boolean isAirconSupported() {
        return false;
    }

    /**
     * Checks zones 1 to numberOfZones, skipping ids with no data, and stops at the first match.
     * Example on zone10: with zone 1 of type 1 and zone 2 of type 2, it returns true at zone 2.
     */
    public boolean hasZoneWarning() {
        for (int i = 1; i <= state.numberOfZones; i++) {
            DataZoneData zone = getZone(i);
            if (zone != null) {
                // zone10 counts a temperature zone. Other models count a zone with a sensor clash
                // or a low battery.
                if (packageName.contains("zone10")) {
                    if (zone.type == 2) return true;
                } else {
                    if (zone.sensorClash || zone.lowBattery) return true;
                }
            }
        }
        return false;
    }

    public boolean hasSystemWarning() {
        // An empty error code or "0000" counts as none, unless a filter-clean warning, an
        // unconfigured temperature sensor or schedule mode is set.
        return this.state.filterCleanWarning || this.state.tempSensorNotConfigured || this.state.scheduleEnabled || (!this.state.errorCode.isEmpty() && !this.state.errorCode.equals("0000"));
    }

    /**
     * failureCount is static, so these three methods act on one count shared by all instances.
     */
    public void resetFailureCount() {
        failureCount = 0;
    }

    void incrementFailureCount() {
        failureCount++;
    }

    boolean hasTooManyFailures() {
        // True from the 15th consecutive "AA4" state onward, until another error code resets the
        // count.
        return failureCount >= 15;
    }

    /**
     * Swipes move through Status, Zones and Aircon; a controller type of 0 or 1 leaves Aircon out,
     * so Status and Zones alternate. Screens not listed ignore swipes, and every change uses only
     * an exit animation.
     */
    public class SwipeListener implements SwipeView.PageChangeListener {
        @Override
        public void onSwipeRight() {
            switch (currentFragmentName.get()) {
                case "FragmentStatus":
                    requestFragment("FragmentZones", R.anim.slide_out_right);
                    break;
                case "FragmentAircon":
                    requestFragment("FragmentStatus", R.anim.slide_out_right);
                    break;
                case "FragmentZones":
                    // Reads the controller type under the lock onStateUpdated holds while updating
                    // state.
                    synchronized (state) {
                        if (state.getControllerType() == 1 ||
                                ActivityMain.this.state.getControllerType() == 0) {
                            requestFragment("FragmentStatus", R.anim.slide_out_right);
                        } else {
                            requestFragment("FragmentAircon", R.anim.slide_out_right);
                        }
                    }
                    break;
                case "FragmentPrograms":
                    requestFragment("FragmentStatus", R.anim.slide_out_right);
                    break;
                case "FragmentSettings":
                    requestFragment("FragmentStatus", R.anim.slide_out_right);
                    break;
            }
        }

        @Override
        public void onSwipeLeft() {
            switch (currentFragmentName.get()) {
                case "FragmentStatus":
                    //AC is the third page
                    synchronized (state) {
                        if (state.getControllerType() == 1 ||
                                ActivityMain.this.state.getControllerType() == 0) {
                            requestFragment("FragmentZones", R.anim.slide_out_left);
                        } else {
                            requestFragment("FragmentAircon", R.anim.slide_out_left);
                        }
                    }
                    break;
                case "FragmentAircon":
                    requestFragment("FragmentZones", R.anim.slide_out_left);
                    break;
                case "FragmentZones":
                    requestFragment("FragmentStatus", R.anim.slide_out_left);
                    break;
            }
        }
    }

    /**
     * Reopens the immediate path of requestFragment; each request queues it for 500 ms later.
     */
    private class ResetFlagRunnable implements Runnable {
        @Override
        public void run() {
            firstRequest = true;
        }
    }

    /**
     * A single shared instance: each setPendingFragment overwrites the previous name and
     * animation, so the values set last before it runs are the ones used.
     */
    private class FragmentRequestRunnable implements Runnable {
        private String pendingFragmentName;
        private int pendingSlideAnim;

        private synchronized void setPendingFragment(String name, int slideAnim) {
            pendingFragmentName = name;
            pendingSlideAnim = slideAnim;
        }

        @Override
        public void run() {
            replaceFragment(pendingFragmentName, pendingSlideAnim);
        }
    }

    /**
     * The discovery loop: each run picks a screen from the number of found units and usually
     * re-posts itself. It stops while paused, after the upgrade screen, or while the chooser or
     * advanced screen is showing, until onStateUpdated, onStatus, connectSystem or StartUpRunnable
     * posts it again.
     */
    private class StatusCheckRunnable implements Runnable {

        private final ActivityMain activity;

        public StatusCheckRunnable(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            //alternates between viewing systems and loading a main page
            handler.removeCallbacks(statusCheckRunnable);
            if (!paused.get()) {
                if (onOwnHardware || connected) {
                    // This app's version is compared with the latest VersionChecker reports; a
                    // lower one shows the upgrade screen, stops UDP and ends the loop. A
                    // NullPointerException raised during the check skips it.
                    try {
                        Version currentVersion = new Version("3.290");
                        Version latestVersion = VersionChecker.getAndroidVersion(this.activity);
                        if (currentVersion.compareVersion(latestVersion) < 0) {
                            // upgrade required
                            requestFragment("FragmentUpgradeApp", 0);
                            stopUdp();
                            return;
                        }
                    } catch (NullPointerException ne) {
                        // ignore
                    }
                    if (currentFragmentName.get().equals("FragmentChooseSystem") ||
                            currentFragmentName.get().equals("FragmentAdvanced")) {
                        //if we are on an advanced page don't trigger a new one;
                    } else {
                        // Example: no units and the finder idle shows a no-devices screen and
                        // restarts UDP and the finder; one unit with the finder idle connects it;
                        // one unit while still searching, or two or more, shows the chooser.
                        int systemCount = activeSystems.size() + standbySystems.size();
                        if (systemCount == 0) {
                            if (systemFinder.searching.get()) {
                                Log.d(TAG, "Choose Devices - Still looking for remote systems");
                            } else {
                                if (onOwnHardware) {
                                    requestFragment("FragmentLoadingNoMyUsb", 0);
                                } else {
                                    requestFragment("FragmentLoadingNoMyApp", 0);
                                    startUdp(this.activity);
                                    new Thread(systemFinder).start();
                                    waitingForSystem = true;
                                }
                            }
                            // check again in 5 seconds time
                            handler.postDelayed(statusCheckRunnable, 5000L);
                        } else if (systemCount == 1 && !systemFinder.searching.get()) {
                            // there is one system - load its settings
                            waitingForSystem = false;
                            if (activeSystems.size() == 1) {
                                Map.Entry<String, ScheduleData> system = activeSystems.firstEntry();
                                connectSystem(system.getValue());
                            } else if (standbySystems.size() == 1) {
                                Map.Entry<String, ScheduleData> system = standbySystems.firstEntry();
                                connectSystem(system.getValue());
                            } else {
                                handler.postDelayed(statusCheckRunnable, 5000L);
                            }
                        } else {
                            // there is more than one system - show the list
                            waitingForSystem = false;
                            requestFragment("FragmentChooseSystem", 0);
                        }
                    }
                } else {
                    // wifi is not available
                    if (!currentFragmentName.get().equals("FragmentLoadingNoWifi")) {
                        requestFragment("FragmentLoadingNoWifi", 0);
                        clearState();
                        waitingForSystem = true;
                        this.activity.startUdp(this.activity);
                    }
                    //check again in 5 seconds
                    handler.postDelayed(statusCheckRunnable, 5000L);
                }
            }
        }
    }

    /**
     * Posted by onResume, so it runs on the handler's looper thread and renames that thread. It
     * starts discovery over the network, or on own hardware asks the unit for its state.
     */
    class StartUpRunnable implements Runnable {

        private ActivityMain activity;

        public StartUpRunnable(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            sendBroadcast(hideUiIntent);
            Thread.currentThread().setName("StartUpRunnable");
            onOwnHardware = DeviceCheck.isOnOwnHardware(this.activity);
            startSender();
            if (!onOwnHardware) {
                // Over the network: the version check and remote finder start on their own
                // threads, connectivity is watched, UDP starts, and the first status check runs
                // after 5 s.
                new VersionChecker(this.activity.getApplicationContext()).start();
                //we aren't directly connected to aircon so we need to search
                new Thread(systemFinder).start();
                checkNetwork();
                IntentFilter wifiFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // Receivers are created once and reused on later resumes.
                if (connectivityReceiver == null) {
                    connectivityReceiver = new ConnectivityReceiver();
                }
                registerReceiver(connectivityReceiver, wifiFilter);
                IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
                // Only the older models, whose clock onResume pushes from the app, register for
                // time ticks.
                if (packageName.contains("myair3") || packageName.equals("advantage.air.myair")) {
                    //watch for time changes
                    if (timeReceiver == null) {
                        timeReceiver = new TimeReceiver();
                    }
                    registerReceiver(timeReceiver, timeFilter);
                }
                startUdp(this.activity);
                handler.postDelayed(statusCheckRunnable, 5000L);
            } else {
                // listening makes onStateUpdated store incoming states as found units; the request
                // is sent twice, and the status check after 5 s connects if exactly one unit
                // answered.
                listening = true;
                Log.d(TAG, "Sending uart requests");
                AirCommands.requestData(getApplicationContext(), "getSystemData");
                AirCommands.requestData(getApplicationContext(), "getSystemData");
                handler.postDelayed(statusCheckRunnable, 5000L);
            }
        }
    }
}
