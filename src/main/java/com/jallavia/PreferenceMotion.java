/*
 * Edits the motion filter settings, two toggles and a sensitivity chosen in a spinner, and saves
 * them to the shared "SweetDreams" preferences on every change. Accelerometer events are forwarded
 * to the SendroidView, which also receives the chosen sensitivity through setThresold. The record
 * and stop buttons switch the view's visibility and keep exactly one of the two buttons enabled.
 * Listening is registered in onResume and unregistered in onPause and onDestroy. When
 * "SweetDreamsActive" is 1, the setting controls are made unclickable.
 */
package com.jallavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

public class PreferenceMotion extends Activity {
	private ToggleButton ToggleButtonMotion;
	private ToggleButton ToggleButtonMotionWakeUp;
	private SensorManager mSensorManager;
	private SendroidView mView;
	/**
	 * Spinner position last reported. UpdateSettings writes it together with both toggles, so it
	 * must stay current.
	 */
	private int iActionSensitivity;
	public ImageButton mRecordButton;
	public ImageButton mStopButton;	
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	private static final int MENU_HELP = Menu.FIRST;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motion);
		prefs = getSharedPreferences("SweetDreams", MODE_PRIVATE); 
		prefsEditor =  prefs.edit();
		mView = (SendroidView) findViewById(R.id.SendView);
		
		ToggleButtonMotion = (ToggleButton) findViewById(R.id.ToggleButtonMotion);
		ToggleButtonMotion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each toggle click saves all three settings at once, not only its own value.
				UpdateSettings();
			}
		});
		
		ToggleButtonMotionWakeUp = (ToggleButton) findViewById(R.id.ToggleButtonMotionWakeUp);
		ToggleButtonMotionWakeUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});
		
		mRecordButton = (ImageButton) findViewById(R.id.recordButton);
		mRecordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Record shows the view and calls setHold, then flips the enable states so only
				// stop can be pressed next.
				mView.setVisible(true);
				mView.setHold();
				mRecordButton.setEnabled(false);
				mRecordButton.setFocusable(false);
				mStopButton.setEnabled(true);
				mStopButton.setFocusable(true);
			}
		});
				
		mStopButton = (ImageButton) findViewById(R.id.stopButton);
		mStopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mView.setVisible(false);
				mRecordButton.setEnabled(true);
				mRecordButton.setFocusable(true);
				mStopButton.setEnabled(false);
				mStopButton.setFocusable(false);
			}
		});
				
		Spinner sSensitivity;
		ArrayAdapter<String> adapterSensitivity;
        sSensitivity = (Spinner) findViewById(R.id.sensitivity);
        // Entries come from the sensitivity string array. The selected position index is stored
        // rather than the text, so the third entry is saved as 2.
        adapterSensitivity = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sensitivity));
        adapterSensitivity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sSensitivity.setAdapter(adapterSensitivity);
        sSensitivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View view,
        			int position, long id) {
        		iActionSensitivity = position;
        		mView.setThresold(position);
        		UpdateSettings();
        				
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
        	});
        // Restores the saved position. The listener is already attached, so a reported selection
        // also updates iActionSensitivity and the view.
        sSensitivity.setSelection(prefs.getInt("ActionSensitivity", Constants.ACTION_SENSITIVITY));
        
        ToggleButtonMotion.setChecked(prefs.getBoolean("ToggleButtonMotion", Constants.ACTIVE_FILTER_MOTION));
        ToggleButtonMotionWakeUp.setChecked(prefs.getBoolean("ToggleButtonMotionWakeUp", Constants.ACTIVE_FILTER_MOTION_WAKEUP));		
		// The saved sensitivity is also passed directly, so the view has it before any spinner
		// callback.
		mView.setThresold(prefs.getInt("ActionSensitivity", Constants.ACTION_SENSITIVITY));
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		// Start state: only record is enabled.
		mRecordButton.setEnabled(true);
		mRecordButton.setFocusable(true);
		mStopButton.setEnabled(false);
		mStopButton.setFocusable(false);
		
		// While "SweetDreamsActive" is 1, the toggles and the spinner are locked.
		if (prefs.getInt("SweetDreamsActive", Constants.SWEETDREAMS_ACTIVE) == 1) {
			ToggleButtonMotion.setClickable(false);
			ToggleButtonMotionWakeUp.setClickable(false);
			sSensitivity.setClickable(false);
		}
	}
	
	private void UpdateSettings() {	
		prefsEditor.putBoolean("ToggleButtonMotion", ToggleButtonMotion.isChecked());
		prefsEditor.putBoolean("ToggleButtonMotionWakeUp", ToggleButtonMotionWakeUp.isChecked());
		prefsEditor.putInt("ActionSensitivity", iActionSensitivity);
		prefsEditor.commit();
	}

	public void startSensing(){		
		// Accelerometer events arrive at the UI rate and go to mSensorListener.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),	SensorManager.SENSOR_DELAY_UI);
	}

	public void stopSensing(){
		mSensorManager.unregisterListener(mSensorListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startSensing();
	}
	
	protected void onPause(){
		super.onPause();
		stopSensing();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopSensing();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, getString(R.string.help)).setIcon(android.R.drawable.ic_menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
	    switch (item.getItemId()) {
	    case MENU_HELP:
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.help_filter_motion);
			builder.setMessage(getString(R.string.help_filter_motion_text));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setNeutralButton(R.string.button_continue,null);
			builder.show();
			break;
	    default:
	    	break;
	    } 
	    // Returns false even after showing help, so the framework goes on with its normal menu
	    // handling.
	    return false;
	} 
	
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// Passes the sensor type along with the event.
			mView.onSensorChanged(event.sensor.getType(), event);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	};	
}
