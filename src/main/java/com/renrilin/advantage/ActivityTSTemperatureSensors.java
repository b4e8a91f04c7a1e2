/*
 * Shows one status button per temperature-sensor zone, first from the commissioning data passed in
 * the intent and then from live zone updates. onCreate stores that data in a static field, hides
 * all ten buttons and fills those whose stored status is non-empty. onZoneUpdated builds each
 * status line on the UI thread and hands it to updateZoneButton, which formats and shows the
 * button. The system-id image is looked up by name both from the commissioning data and from state
 * updates. Back returns to ActivityTSAdvancedMenu with the same data, and the sender runs only
 * between onResume and onPause.
 */
package com.renrilin.advantage;

import advantage.air.myair.R;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityTSTemperatureSensors
  extends BaseActivity
  implements View.OnClickListener
{
  /**
   * Static, so it is shared by every instance and replaced each time onCreate runs; onZoneUpdated
   * and onClick read it.
   */
  private static DataTSCommissioning commissioning;
  private Integer systemId;
  private ImageView systemIdImage;
  /**
   * Indexed by zone number 1 to 10; slot 0 is never assigned.
   */
  private final Button[] zoneButtons = new Button[11];
  
  /**
   * Builds a two-line label: zone number and name, with the RF strength appended when showDetails
   * is set, then the status. Name text is sized 15 with details and 25 without; status text is
   * sized 22 when longer than 20 characters, else 25. A status containing OK gets one colour,
   * anything else the other. For zone 3 named Lounge with details on and RF 80, the first line
   * reads 3 : Lounge [RF: 80]. zone must be 1 to 10, since only those slots hold buttons.
   */
  private void updateZoneButton(int zone, String zoneName, String status, Integer rfStrength)
  {
    this.zoneButtons[zone].setVisibility(0);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    SpannableString text = new SpannableString("" + zone + " : " + zoneName);
    if (commissioning.showDetails.booleanValue()) {
      text.setSpan(new AbsoluteSizeSpan(15, true), 0, text.length(), 0);
    } else {
      text.setSpan(new AbsoluteSizeSpan(25, true), 0, text.length(), 0);
    }
    builder.append(text);
    if (commissioning.showDetails.booleanValue())
    {
      text = new SpannableString(" [RF: " + rfStrength + "]");
      text.setSpan(new AbsoluteSizeSpan(15, true), 0, text.length(), 0);
      builder.append(text);
    }
    builder.append("\n");
    text = new SpannableString(status);
    if (status.length() > 20) {
      text.setSpan(new AbsoluteSizeSpan(22, true), 0, text.length(), 0);
    } else {
      text.setSpan(new AbsoluteSizeSpan(25, true), 0, text.length(), 0);
    }
    if (status.contains("OK")) {
      text.setSpan(new ForegroundColorSpan(-16711936), 0, text.length(), 33);
    } else {
      text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFff6600")), 0, text.length(), 33);
    }
    builder.append(text);
    this.zoneButtons[zone].setText(builder, TextView.BufferType.SPANNABLE);
  }
  
  @Override
  void onClockUpdated(DataClockData data) {}
  
  @Override
  void onScheduleUpdated(DataScheduleData data) {}
  
  @Override
  void onZoneUpdated(final DataZoneData data)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        ActivityTSTemperatureSensors.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            // Without commissioning data no zones are shown, as in onCreate.
            if (ActivityTSTemperatureSensors.commissioning == null)
              return;
            // Only configured sensor zones are shown, plus any zone that reports a warning
            if (((data.type.intValue() != 2) || (data.zoneId.intValue() > ActivityTSTemperatureSensors.commissioning.numberOfZones.intValue())) && (!data.lowBattery))
            {
              // For example, zone 5 of type 2 with numberOfZones 4 and no low battery is hidden
              // here, while the same zone reporting low battery falls through and is shown.
              ActivityTSTemperatureSensors.this.zoneButtons[data.zoneId.intValue()].setVisibility(4);
              return;
            }
            // Low battery takes precedence over a sensor clash. The motion code then adds a
            // suffix: 1, 20, 21 and 22 append the disabled, detected, stage 1 and stage 2 strings,
            // and any other code adds none.
            String str;
            if (data.lowBattery) {
              str = ActivityTSTemperatureSensors.this.getResources().getString(R.string.tsCheckBatteryWarning);
            } else if (data.sensorClash) {
              str = ActivityTSTemperatureSensors.this.getResources().getString(R.string.tsSensorErrorLong);
            } else {
              str = ActivityTSTemperatureSensors.this.getResources().getString(R.string.tsSensorOK);
            }
            if (data.motion.intValue() == 1) {
              str = str + ", " + ActivityTSTemperatureSensors.this.getResources().getString(R.string.zoneMotionDisabledString);
            } else if (data.motion.intValue() == 20) {
              str = str + ", " + ActivityTSTemperatureSensors.this.getResources().getString(R.string.zoneMotionDetectedString);
            } else if (data.motion.intValue() == 21) {
              str = str + ", " + ActivityTSTemperatureSensors.this.getResources().getString(R.string.zoneMotionStage1String);
            } else if (data.motion.intValue() == 22) {
              str = str + ", " + ActivityTSTemperatureSensors.this.getResources().getString(R.string.zoneMotionStage2String);
            }
            // With showDetails the line ends with the actual temperature and, in brackets after
            // set, the desired one.
            if (ActivityTSTemperatureSensors.commissioning.showDetails.booleanValue()) {
              str = str + ", " + data.actualTemp + " [set" + data.desiredTemp + "]";
            }
            ActivityTSTemperatureSensors.this.updateZoneButton(data.zoneId.intValue(), data.name, str, data.rfStrength);
          }
        });
      }
    }.start();
  }
  
  @Override
  void onZoneTimerUpdated(DataZoneTimerData data) {}
  
  @Override
  void onStateUpdated(SystemSettings settings)
  {
    // Keeps systemId and shows the drawable named id plus the number, e.g. id7 for system 7.
    // getIdentifier returns 0 when no such drawable exists, and the image then stays as it was.
    this.systemId = settings.systemId;
    String str = "id" + this.systemId;
    Integer resourceId = Integer.valueOf(getResources().getIdentifier(str, "drawable", getBaseContext().getPackageName()));
    if (resourceId.intValue() != 0) {
      this.systemIdImage.setImageResource(resourceId.intValue());
    }
  }
  
  @Override
  void onStatus(String message, Boolean flag, String detail) {}
  
  @Override
  void onTimeTick() {}
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.buttonBack: 
      // Passes the same commissioning data on so the advanced menu continues the same session.
      FullscreenActivity.startWithCommissioningData(this, ActivityTSAdvancedMenu.class, commissioning);
      break;
    default: 
      break;
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    getWindow().setFlags(1024, 1024);
    setContentView(R.layout.tstemperature_sensors);
    ((Button)findViewById(R.id.buttonBack)).setOnClickListener(this);
    this.zoneButtons[1] = ((Button)findViewById(R.id.button1Zone));
    this.zoneButtons[2] = ((Button)findViewById(R.id.button2Zones));
    this.zoneButtons[3] = ((Button)findViewById(R.id.button3Zones));
    this.zoneButtons[4] = ((Button)findViewById(R.id.button4Zones));
    this.zoneButtons[5] = ((Button)findViewById(R.id.button5Zones));
    this.zoneButtons[6] = ((Button)findViewById(R.id.button6Zones));
    this.zoneButtons[7] = ((Button)findViewById(R.id.button7Zones));
    this.zoneButtons[8] = ((Button)findViewById(R.id.button8Zones));
    this.zoneButtons[9] = ((Button)findViewById(R.id.button9Zones));
    this.zoneButtons[10] = ((Button)findViewById(R.id.button10Zones));
    this.systemIdImage = ((ImageView)findViewById(R.id.ivSystemID));
    // If the extra is missing, commissioning is null, the block below is skipped and every zone
    // button stays hidden.
    commissioning = (DataTSCommissioning)getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
    Integer zone = Integer.valueOf(1);
    // Hides slots 1 to 10 first, so only zones filled below are shown at start.
    while (zone.intValue() <= 10)
    {
      this.zoneButtons[zone.intValue()].setVisibility(4);
      zone = Integer.valueOf(zone.intValue() + 1);
    }
    if (commissioning != null)
    {
      zone = Integer.valueOf(1);
      while (zone.intValue() <= commissioning.numberOfZones.intValue())
      {
        // Zones with an empty stored status are skipped and stay hidden until a zone update
        // arrives.
        if (!commissioning.zoneStatus[zone.intValue()].equals("")) {
          updateZoneButton(zone.intValue(), commissioning.zoneNames[zone.intValue()], commissioning.zoneStatus[zone.intValue()], commissioning.rfStrengths[zone.intValue()]);
        }
        zone = Integer.valueOf(zone.intValue() + 1);
      }
      // Same lookup as onStateUpdated, so the image appears before the first state update.
      this.systemId = commissioning.systemId;
      String str = "id" + this.systemId;
      Integer resourceId = Integer.valueOf(getResources().getIdentifier(str, "drawable", getBaseContext().getPackageName()));
      if (resourceId.intValue() != 0) {
        this.systemIdImage.setImageResource(resourceId.intValue());
      }
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // Paired with startSender in onResume, so sending runs only while this screen is resumed.
    stopSender();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    startSender();
  }
}
