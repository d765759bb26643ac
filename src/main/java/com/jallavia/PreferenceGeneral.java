/*
 * Activity for a settings screen whose widgets mirror keys in the "SweetDreams" shared
 * preferences. onCreate binds every toggle, day checkbox, the interval spinner and the two time
 * buttons, restores them from stored values or Constants defaults, and wires them so that any
 * change calls UpdateSettings, which rewrites all of those keys at once and commits. The
 * ActionCall setting is edited separately: setRingMode builds a dialog, mCallListener encodes the
 * choice as one int plus two percentages, and setCallButton turns the same triple into the button
 * label. Start and end times come from TimePickerDialogs run through showDialog, onCreateDialog
 * and onPrepareDialog. When the stored SweetDreamsActive value is 1, a warning is shown and every
 * input is made unclickable.
 */
package com.jallavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.Calendar;

public class PreferenceGeneral extends Activity {
	/**
	 * Dialog IDs passed to showDialog and switched on in onCreateDialog and onPrepareDialog, so
	 * the two values must stay distinct.
	 */
	static final int START_TIME_DIALOG_ID = 0;
	static final int END_TIME_DIALOG_ID = 1;
	private TextView mStartTimeDisplay;
	private TextView mEndTimeDisplay;
	private ToggleButton ToggleButtonScreen;
	private ToggleButton ToggleButtonWifi;
	private ToggleButton ToggleButtonBlue;
	private ToggleButton ToggleButton3G;
	private ToggleButton ToggleButtonNotification;
	private ToggleButton ToggleButtonIntroduction;
	private CheckBox CheckDayMon;
	private CheckBox CheckDayTue;
	private CheckBox CheckDayWed;
	private CheckBox CheckDayThu;
	private CheckBox CheckDayFri;
	private CheckBox CheckDaySat;
	private CheckBox CheckDaySun;
	/**
	 * One editor is created in onCreate and shared by every writer in the class; each writer ends
	 * with commit so its changes are stored right away.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	private Button bCalls;
	/**
	 * Picker state. onCreate seeds it from the current clock, not from the stored
	 * StartTime/EndTime strings, and only the time-set listeners change it afterwards.
	 */
	private int mHourST, mMinuteST, mHourET, mMinuteET;
	/**
	 * Holds the spinner position. Only the spinner listener assigns it, so UpdateSettings stores 0
	 * for Interval if it runs before any selection has been reported.
	 */
	private int iInterval;
	/**
	 * Holds the most recently inflated call dialog layout. The seek bar listeners and
	 * mCallListener look their views up in it, so they depend on setRingMode having run first.
	 */
	private View callView;

	private static final int MENU_HELP = Menu.FIRST;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general);

		prefs = getSharedPreferences("SweetDreams", MODE_PRIVATE);

		prefsEditor = prefs.edit();
		bCalls = (Button) findViewById(R.id.calls);
		bCalls.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRingMode();
			}
		});
		
		// Every widget listener calls UpdateSettings, which saves the state of all widgets, not
		// only the one clicked.
		this.ToggleButtonScreen = (ToggleButton) findViewById(R.id.ToggleButtonScreen);
		this.ToggleButtonScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});
		
		this.ToggleButtonWifi = (ToggleButton) findViewById(R.id.ToggleButtonWifi);
		this.ToggleButtonWifi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});		
		
		this.ToggleButtonBlue = (ToggleButton) findViewById(R.id.ToggleButtonBlue);
		this.ToggleButtonBlue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});	
		
		this.ToggleButton3G = (ToggleButton) findViewById(R.id.ToggleButton3G);
		this.ToggleButton3G.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});			
		
		this.ToggleButtonNotification = (ToggleButton) findViewById(R.id.ToggleButtonNotification);
		this.ToggleButtonNotification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});	
		
		this.ToggleButtonIntroduction = (ToggleButton) findViewById(R.id.ToggleButtonIntroduction);
		this.ToggleButtonIntroduction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});		
		
		this.CheckDayMon = (CheckBox) findViewById(R.id.checkDayMon);
		this.CheckDayMon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});
		
		this.CheckDayTue = (CheckBox) findViewById(R.id.checkDayTue);
		this.CheckDayTue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});
		
		this.CheckDayWed = (CheckBox) findViewById(R.id.checkDayWed);
		this.CheckDayWed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});
		
		this.CheckDayThu = (CheckBox) findViewById(R.id.checkDayThu);
		this.CheckDayThu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});
		
		this.CheckDayFri = (CheckBox) findViewById(R.id.checkDayFri);
		this.CheckDayFri.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});
		
		this.CheckDaySat = (CheckBox) findViewById(R.id.checkDaySat);
		this.CheckDaySat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});
		
		this.CheckDaySun = (CheckBox) findViewById(R.id.checkDaySun);
		this.CheckDaySun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});			
		
		mStartTimeDisplay = (TextView) findViewById(R.id.startTimeDisplay);
		mStartTimeDisplay
				.setTypeface(Typeface
						.create(
								Typeface.createFromAsset(getAssets(),
										"fonts/Digit.ttf"), Typeface.BOLD));
		mEndTimeDisplay = (TextView) findViewById(R.id.endTimeDisplay);
		mEndTimeDisplay.setTypeface(Typeface.create(Typeface.createFromAsset(
				getAssets(), "fonts/Digit.ttf"), Typeface.BOLD));

		// Add a click listener to the button start time
		ImageButton pickTimeST = (ImageButton) findViewById(R.id.startTime);
		pickTimeST.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_TIME_DIALOG_ID);
			}
		});

		// Add a click listener to the button end time
		ImageButton pickTimeET = (ImageButton) findViewById(R.id.endTime);
		pickTimeET.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(END_TIME_DIALOG_ID);
			}
		});
		
		//Intervalo de activacion
		Spinner sIntervals = (Spinner) findViewById(R.id.interval);
		ArrayAdapter<String> adapterIntervals = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.intervals));

		adapterIntervals
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sIntervals.setAdapter(adapterIntervals);
		// Copies the position into iInterval before saving, because UpdateSettings reads the field
		// and not the spinner.
		sIntervals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				iInterval = position;
				UpdateSettings();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Both pickers start at the current hour and minute. The displayed texts are restored from
		// preferences further down, so the time a picker opens with can differ from the time shown
		// beside it.
		Calendar c = Calendar.getInstance();
		mHourST = mHourET = c.get(Calendar.HOUR_OF_DAY);
		mMinuteST = mMinuteET = c.get(Calendar.MINUTE);

		// Rebuilds the call button label from the stored triple, using the same encoding that
		// mCallListener writes.
		setCallButton(prefs.getInt("ActionCall", Constants.ACTION_CALL),
				      prefs.getInt("ActionCallPorcent",
				    		       Constants.ACTION_CALL_PORCENT),
				      prefs.getInt("ActionNotificationPorcent",
		                           Constants.ACTION_NOTIFICATION_PORCENT));
		
		// The stored value is a spinner position and must be a valid index into R.array.intervals.
		sIntervals.setSelection(prefs.getInt("Interval",
				Constants.INTERVAL));

		mStartTimeDisplay.setText(prefs.getString("StartTime",
				Constants.START_TIME));
		mEndTimeDisplay
				.setText(prefs.getString("EndTime", Constants.END_TIME));
		this.ToggleButtonScreen.setChecked(prefs.getBoolean("ActiveScreen",
				Constants.ACTIVE_SCREEN));
		this.ToggleButtonWifi.setChecked(prefs.getBoolean("ActiveWifi",
				Constants.ACTIVE_WIFI));
		this.ToggleButtonBlue.setChecked(prefs.getBoolean("ActiveBlue",
				Constants.ACTIVE_BLUE));
		this.ToggleButton3G.setChecked(prefs.getBoolean("Active3G",
				Constants.ACTIVE_3G));
		this.ToggleButtonNotification.setChecked(prefs.getBoolean("ActiveNotification",
				Constants.ACTIVE_NOTIFICATION));
		this.ToggleButtonIntroduction.setChecked(prefs.getBoolean("ActiveIntroduction",
				Constants.ACTIVE_INTRODUCTION));
		this.CheckDayMon.setChecked(prefs.getBoolean("ActiveDayMon",
				Constants.ACTIVE_DAY_MON));
		this.CheckDayTue.setChecked(prefs.getBoolean("ActiveDayTue",
				Constants.ACTIVE_DAY_TUE));	
		this.CheckDayWed.setChecked(prefs.getBoolean("ActiveDayWed",
				Constants.ACTIVE_DAY_WED));
		this.CheckDayThu.setChecked(prefs.getBoolean("ActiveDayThu",
				Constants.ACTIVE_DAY_THU));	
		this.CheckDayFri.setChecked(prefs.getBoolean("ActiveDayFri",
				Constants.ACTIVE_DAY_FRI));
		this.CheckDaySat.setChecked(prefs.getBoolean("ActiveDaySat",
				Constants.ACTIVE_DAY_SAT));	
		this.CheckDaySun.setChecked(prefs.getBoolean("ActiveDaySun",
				Constants.ACTIVE_DAY_SUN));			

		// Settings are locked while the service is active
		if (prefs.getInt("SweetDreamsActive", Constants.SWEETDREAMS_ACTIVE) == 1) {
			// The warning's button has no listener, so it only dismisses the dialog. The widgets
			// below keep their listeners but stop accepting clicks for the life of this activity.
			AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);
			builderAlert.setTitle(R.string.sweetdreams);
			builderAlert.setMessage(getString(R.string.alert_access_setting));
			builderAlert.setIcon(android.R.drawable.ic_dialog_alert);
			builderAlert.setPositiveButton(R.string.button_continue, null);
			builderAlert.show();
			this.bCalls.setClickable(false);
			sIntervals.setClickable(false);
			this.ToggleButtonScreen.setClickable(false);
			this.ToggleButtonWifi.setClickable(false);
			this.ToggleButtonBlue.setClickable(false);
			this.ToggleButton3G.setClickable(false);
			this.ToggleButtonNotification.setClickable(false);
			this.ToggleButtonIntroduction.setClickable(false);
			pickTimeST.setClickable(false);
			pickTimeET.setClickable(false);
			this.CheckDayMon.setClickable(false);
			this.CheckDayTue.setClickable(false);
			this.CheckDayWed.setClickable(false);
			this.CheckDayThu.setClickable(false);
			this.CheckDayFri.setClickable(false);
			this.CheckDaySat.setClickable(false);
			this.CheckDaySun.setClickable(false);
		}

	}

	// shows the dialog for the ringer mode settings
	private void setRingMode() {
		// A fresh layout is inflated on every call and replaces callView. The listeners are
		// attached before setProgress so that the percentage labels show the stored values.
		callView = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
		SeekBar mSeekBar = (SeekBar) callView.findViewById(R.id.seekCalls);
		mSeekBar.setOnSeekBarChangeListener(OnSeekBarProgress);
		mSeekBar.setProgress(prefs.getInt("ActionCallPorcent",
                                          Constants.ACTION_CALL_PORCENT));
		SeekBar mSeekBarN = (SeekBar) callView.findViewById(R.id.seekNotif);
		mSeekBarN.setOnSeekBarChangeListener(OnSeekBarProgressN);
		mSeekBarN.setProgress(prefs.getInt("ActionNotificationPorcent",
                Constants.ACTION_NOTIFICATION_PORCENT));
      RadioButton radioVolume = (RadioButton) callView.findViewById(R.id.radioVolume);
		// The remainder selects the radio button. For example, stored 5 gives 5 % 3 = 2, so volume
		// is checked, and because 5 > 2 the vibrate box is checked as well.
		switch (prefs.getInt("ActionCall", Constants.ACTION_CALL) % 3) {
        case 0:
              RadioButton radioNoAction = (RadioButton) callView.findViewById(R.id.radioNoAction);
              radioNoAction.setChecked(true);
              break;
        case 1:
              RadioButton radioSilent = (RadioButton) callView.findViewById(R.id.radioSilent);
              radioSilent.setChecked(true);
              break;
        case 2:
              radioVolume.setChecked(true);
              break;

      }
		// Values 3 to 5 are the base modes with vibration added.
		if (prefs.getInt("ActionCall", Constants.ACTION_CALL) > 2){
        CheckBox checkVibrate = (CheckBox) callView.findViewById(R.id.checkVibrate);
        checkVibrate.setChecked(true);
      }
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(getString(R.string.preferences_general_calls));
        ab.setIcon(android.R.drawable.ic_dialog_info);
        ab.setView(callView);
        ab.setNeutralButton(R.string.button_continue,
                            mCallListener);
        ab.show();

	}
	
	// value % 3: 0 no action, 1 silent, 2 volume; adding 3 turns on vibration
	private final DialogInterface.OnClickListener mCallListener = new DialogInterface.OnClickListener() {
		// Builds the encoded value from the dialog. A value of 0 results when neither silent nor
		// volume is checked. The percentages are read only for volume mode and are saved as 0
		// otherwise. For example, volume at 60 and 40 with vibrate checked stores 5, 60 and 40,
		// while silent without vibrate stores 1, 0 and 0.
		public void onClick(DialogInterface dialogInterface, int i) {
           SeekBar mSeekBar = (SeekBar) callView.findViewById(R.id.seekCalls);
           SeekBar mSeekBarN = (SeekBar) callView.findViewById(R.id.seekNotif);
           RadioButton radioSilent = (RadioButton) callView.findViewById(R.id.radioSilent);
           RadioButton radioVolume = (RadioButton) callView.findViewById(R.id.radioVolume);
           CheckBox checkVibrate = (CheckBox) callView.findViewById(R.id.checkVibrate);
           int value = 0;
           int valuePorcent = 0;
           int valuePorcentN = 0;
           if (radioSilent.isChecked())
             value = 1;
           if (radioVolume.isChecked()){
             value = 2;
             valuePorcent = mSeekBar.getProgress();
             valuePorcentN = mSeekBarN.getProgress();
           } 
           if (checkVibrate.isChecked()){
             value = value + 3;
           }
			prefsEditor.putInt("ActionCall", value);
			prefsEditor.putInt("ActionCallPorcent", valuePorcent);
			prefsEditor.putInt("ActionNotificationPorcent", valuePorcentN);
			prefsEditor.commit();
			// Refreshes the button from the values just saved, so it needs no second read from
			// preferences.
			setCallButton(value,valuePorcent, valuePorcentN);
		}
	};

	/**
	 * Updates the call percentage label in callView while the bar moves. For example, progress 60
	 * shows " 60%".
	 */
	SeekBar.OnSeekBarChangeListener OnSeekBarProgress = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar s, int progress, boolean touch) {
			TextView rb = (TextView) callView
                 .findViewById(R.id.porCalls);
			rb.setText(" " + progress + "%");
		}

		public void onStartTrackingTouch(SeekBar s) {
		}

		public void onStopTrackingTouch(SeekBar s) {

		}

	};      
	
	/**
	 * Same as OnSeekBarProgress, but for the notification bar and its porNotif label.
	 */
	SeekBar.OnSeekBarChangeListener OnSeekBarProgressN = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar s, int progress, boolean touch) {
			TextView rb = (TextView) callView
                 .findViewById(R.id.porNotif);
			rb.setText(" " + progress + "%");
		}

		public void onStartTrackingTouch(SeekBar s) {
		}

		public void onStopTrackingTouch(SeekBar s) {

		}

	};       

	/**
	 * Maps the encoded value to a label. Percentages appear only in mode 2, and "/" plus the
	 * vibrate text is appended for values 3 to 5. For example, (5, 60, 40) gives the volume text "
	 * 60%/", the notification text " 40%", then "/" and the vibrate text.
	 */
	private void setCallButton(int value, int Porcent, int PorcentN) {
		String cadena = "";
		switch (value % 3) {
		case 0:
			cadena = getString(R.string.preferences_general_no_action);
			break;
		case 1:
			cadena = getString(R.string.preferences_general_silent_mode);
			break;
		case 2:
          cadena = getString(R.string.preferences_general_Vol) + " " + Porcent + "%/" + getString(R.string.preferences_general_Not) + " " + PorcentN + "%";
		  break;
		}
		if (value > 2)
			cadena = cadena + "/" + getString(R.string.preferences_general_Vib);
		bCalls.setText(cadena);
	}

	
	/**
	 * Overwrites every key on each call. Start and end times are taken from the displayed text, so
	 * the stored strings keep the surrounding spaces that updateDisplayStartTime and
	 * updateDisplayEndTime add.
	 */
	private void UpdateSettings() {
		this.prefsEditor.putInt("Interval", iInterval);
		this.prefsEditor.putString("StartTime", mStartTimeDisplay.getText()
				.toString());
		this.prefsEditor.putString("EndTime", mEndTimeDisplay.getText()
				.toString());
		this.prefsEditor.putBoolean("ActiveScreen", this.ToggleButtonScreen
				.isChecked());
		this.prefsEditor.putBoolean("ActiveWifi", this.ToggleButtonWifi
				.isChecked());
		this.prefsEditor.putBoolean("ActiveBlue", this.ToggleButtonBlue
				.isChecked());
		this.prefsEditor.putBoolean("Active3G", this.ToggleButton3G
				.isChecked());
		this.prefsEditor.putBoolean("ActiveNotification", this.ToggleButtonNotification
				.isChecked());
		this.prefsEditor.putBoolean("ActiveIntroduction", this.ToggleButtonIntroduction
				.isChecked());
		this.prefsEditor.putBoolean("ActiveDayMon", this.CheckDayMon
				.isChecked());
		this.prefsEditor.putBoolean("ActiveDayTue", this.CheckDayTue
				.isChecked());	
		this.prefsEditor.putBoolean("ActiveDayWed", this.CheckDayWed
				.isChecked());
		this.prefsEditor.putBoolean("ActiveDayThu", this.CheckDayThu
				.isChecked());
		this.prefsEditor.putBoolean("ActiveDayFri", this.CheckDayFri
				.isChecked());	
		this.prefsEditor.putBoolean("ActiveDaySat", this.CheckDaySat
				.isChecked());
		this.prefsEditor.putBoolean("ActiveDaySun", this.CheckDaySun
				.isChecked());			
			
		this.prefsEditor.commit();
	}

	/**
	 * Left-pads single digits. For example, 7 becomes "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	// updates the start time from user
	private void updateDisplayStartTime() {
		// For example, 9:05 is shown as " 09:05 ", and UpdateSettings stores this exact string
		// under StartTime.
		mStartTimeDisplay.setText(new StringBuilder().append(" ").append(
				pad(mHourST)).append(":").append(pad(mMinuteST)).append(" "));
	}

	// updates the end time from user
	private void updateDisplayEndTime() {
		mEndTimeDisplay.setText(new StringBuilder().append(" ").append(
				pad(mHourET)).append(":").append(pad(mMinuteET)).append(" "));
	}

	/**
	 * The fields are updated and the text refreshed before UpdateSettings runs, because
	 * UpdateSettings saves the displayed text, not the fields.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerStartTime = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHourST = hourOfDay;
			mMinuteST = minute;
			updateDisplayStartTime();
			UpdateSettings();
		}
	};
	/**
	 * Same order for the end time: fields, then display, then save.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerEndTime = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHourET = hourOfDay;
			mMinuteET = minute;
			updateDisplayEndTime();
			UpdateSettings();
		}
	};

	/**
	 * Called once per ID by the managed-dialog mechanism, and the dialog is then reused, so the
	 * current time is also set again in onPrepareDialog. The last argument asks for a 12-hour
	 * picker. Unknown IDs return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case START_TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListenerStartTime,
					mHourST, mMinuteST, false);
		case END_TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListenerEndTime, mHourET,
					mMinuteET, false);
		}
		return null;
	}

	/**
	 * Runs before every display of a managed dialog, so the picker opens at the latest values of
	 * the hour and minute fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case START_TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHourST, mMinuteST);
			break;
		case END_TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHourET, mMinuteET);
			break;
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // Adds the single help entry, which onOptionsItemSelected handles.
      menu.add(0, MENU_HELP, 0, getString(R.string.help)).setIcon(android.R.drawable.ic_menu_help);
      return true;
    }
    
    /**
     * Reaccion al item del menu seleccionado
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // The help item shows an informational dialog whose button only dismisses it. The method
      // returns false for every item.
      switch (item.getItemId()) {
        case MENU_HELP:
         //help box
          AlertDialog.Builder builder = new AlertDialog.Builder(PreferenceGeneral.this);
          builder.setTitle(R.string.help_general);
          builder.setMessage(getString(R.string.help_general_text));
          builder.setIcon(android.R.drawable.ic_dialog_info);
          builder.setNeutralButton(R.string.button_continue, null);
          builder.show();        	
      }
      return false;
    }    
}
