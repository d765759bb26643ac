/*
 * Lets the user switch the sound filter and its wake-up option, choose a sensitivity, and try the
 * microphone level before saving. The toggles and the spinner write straight into the shared
 * "SweetDreams" preferences through UpdateSettings. The Record and Stop buttons start and stop a
 * SoundEngine that posts level readings to mhandle, which forwards them to the AlertMeter. The
 * engine is built in onResume and stopped in onPause and onDestroy, so the test never runs while
 * the screen is hidden. When the stored SweetDreamsActive value is 1, the controls show their
 * saved values but cannot be changed.
 */
package com.jallavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

/**
 * Settings screen for the sound filter, with a live test of the microphone level.
 */
public class PreferenceSound extends Activity {
	
	// Variables para las preferences generales

	private int iActionSensitivity;

	private ToggleButton ToggleButtonSound;
	private ToggleButton ToggleButtonSoundWakeUp;
    /* Needed for preferences access */
    public SharedPreferences prefs;
    /**
     * One editor is reused for every save, and each UpdateSettings call commits through it.
     */
    public SharedPreferences.Editor prefsEditor;
    
    public ImageButton mRecordButton ;
	public ImageButton mStopButton ;
	
	public AlertMeter mAlertMeter ;
	
	/**
	 * Replaced by a new instance in onResume and after every Stop, so the click handlers always
	 * act on the current one; it must exist before any button or lifecycle method touches it.
	 */
	protected SoundEngine engine;
	
	static final int SOUND_MSG = 1;
	static final int MAXOVER_MSG = 2;
	
	/**
	 * Bound to the thread that creates the activity, the main thread, so the meter is only ever
	 * updated there whatever thread sends the messages.
	 */
	public Handler mhandle = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		    switch (msg.what) { 
		    	case SOUND_MSG:
		    		// The level arrives as an object whose text form is parsed as a double; text
		    		// that is not a number would throw NumberFormatException here.
		    		mAlertMeter.setValor( Double.parseDouble(msg.obj.toString()));
		    		break;
			    default:
			        super.handleMessage(msg);
			        break;
	        } 
	    }
	};

	/** Keeps track of the wake lock */
	PowerManager.WakeLock mWakeLock;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Use the sound.xml file as this Activity's UI */
        setContentView(R.layout.sound);
        
        /* Get preferences, create if needed */
        prefs = getSharedPreferences("SweetDreams", MODE_PRIVATE);
        prefsEditor = prefs.edit();

		// Boton para el microfono ON
        ToggleButtonSound = (ToggleButton) findViewById(R.id.ToggleButtonSound);
        // Initial state comes from the stored value; it is set again further down with the
        // Constants defaults.
        ToggleButtonSound.setChecked(prefs.getBoolean("ToggleButtonSound", false));
        ToggleButtonSound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			UpdateSettings();
            }
        });
		// Boton para el microfono WakeUp
        ToggleButtonSoundWakeUp = (ToggleButton) findViewById(R.id.ToggleButtonSoundWakeUp);
        ToggleButtonSoundWakeUp.setChecked(prefs.getBoolean("ToggleButtonSoundWakeUp", false));
        ToggleButtonSoundWakeUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			UpdateSettings();
            }
        });
        
        mRecordButton = (ImageButton) findViewById(R.id.recordButton);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts the engine built in onResume or by the last Stop, then swaps which button
				// can be used so only Stop is active while a test runs.
				engine.start_engine();
				mRecordButton.setEnabled(false);
				mRecordButton.setFocusable(false);
				mStopButton.setEnabled(true);
				mStopButton.setFocusable(true);
				mAlertMeter.run(true);
			}
		});
        
        mStopButton = (ImageButton) findViewById(R.id.stopButton);
        mStopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				engine.stop_engine();
				// The stopped engine is dropped and a new one bound to the same handler is made
				// ready for the next Record press.
				engine = new SoundEngine(mhandle);
				mAlertMeter.run(false);
				// No more readings arrive after the stop, so the shown level is reset to zero by
				// hand.
				mAlertMeter.setValor(0.0);
				mRecordButton.setEnabled(true);
				mRecordButton.setFocusable(true);
				mStopButton.setEnabled(false);
				mStopButton.setFocusable(false);
			}
		});

        mAlertMeter = (AlertMeter) findViewById(R.id.AlertMeter);
        // Idle state at start: the meter is not running and only Record can be pressed.
        mAlertMeter.run(false);
        mRecordButton.setEnabled(true);
        mRecordButton.setFocusable(true);
        mStopButton.setEnabled(false);
        mStopButton.setFocusable(false); 

        
        Spinner sSensitivity = (Spinner) findViewById(R.id.sensitivity);
    	// Crear un adapter con el String array y el spinner layout por defecto
    	ArrayAdapter<String> adapterSensitivity = new ArrayAdapter<String>(this,
    	        android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sensitivitysound));
    	// poner el layout que usaremos con arrayadapter
    	adapterSensitivity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// Aplicar el adaptador al spinner
    	sSensitivity.setAdapter(adapterSensitivity);    	
    	sSensitivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			iActionSensitivity=position;
    			// The meter threshold is the position plus one, so the first entry gives 1.
    			mAlertMeter.setThresold(iActionSensitivity+1);
    			// Saves on every selection, including the one reported after the stored position
    			// is restored below.
    			UpdateSettings();
    		  }
    		public void onNothingSelected(AdapterView<?> parent) {
    		  }
    		});  
    	// The stored index must be a valid position in the sensitivitysound array.
    	sSensitivity.setSelection(prefs.getInt("ActionSensitivitySound", Constants.ACTION_SENSITIVITY_SOUND));

    	// Nos copiamos lo que tenemos en las preferencias originales
        ToggleButtonSound.setChecked(prefs.getBoolean("ToggleButtonSound", Constants.ACTIVE_FILTER_SOUND));
        ToggleButtonSoundWakeUp.setChecked(prefs.getBoolean("ToggleButtonSoundWakeUp", Constants.ACTIVE_FILTER_SOUND_WAKEUP));
        // Passes the stored position directly, without the plus one the spinner listener adds.
        mAlertMeter.setThresold(prefs.getInt("ActionSensitivitySound", Constants.ACTION_SENSITIVITY_SOUND));
       	// While the stored flag is 1, taps on both toggles and the spinner are ignored, although
       	// they still show the saved values.
       	if (prefs.getInt("SweetDreamsActive", Constants.SWEETDREAMS_ACTIVE)==1) {
       		ToggleButtonSound.setClickable(false);
       		ToggleButtonSoundWakeUp.setClickable(false);
       		sSensitivity.setClickable(false);
       	}
    }

    // Metemos en las preferencias lo que hemos cambiado
	private void UpdateSettings() {
        // All three values are written together, so a change to one control also saves the others
        // from their current widget state; commit writes synchronously.
        prefsEditor.putBoolean("ToggleButtonSound", ToggleButtonSound.isChecked());
        prefsEditor.putBoolean("ToggleButtonSoundWakeUp", ToggleButtonSoundWakeUp.isChecked());
        prefsEditor.putInt("ActionSensitivitySound", iActionSensitivity);
        prefsEditor.commit();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        engine = new SoundEngine(mhandle);
    }
    
    @Override
    protected void onPause() {

    	// A running test is stopped when the screen leaves the foreground, and the buttons return
    	// to the idle state; onResume then builds a fresh engine.
    	if (engine.isRunning())  { 
			engine.stop_engine();
			mAlertMeter.run(false);
			mRecordButton.setEnabled(true);
			mRecordButton.setFocusable(true);
			mStopButton.setEnabled(false);
			mStopButton.setFocusable(false);
    	} 
         
        super.onPause();
    }
    
    @Override
	protected void onDestroy() {
    	if (engine.isRunning())  engine.stop_engine();
      	super.onDestroy();
	 }
	
    private static final int MENU_HELP = Menu.FIRST;

    /* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, MENU_HELP, 0, getString(R.string.help)).setIcon(android.R.drawable.ic_menu_help);
    	return true;
    }
    
    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
    		case MENU_HELP:
    		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		    builder.setTitle(R.string.help_filter_sound);
    		    builder.setMessage(getString(R.string.help_filter_sound_text));
    		    builder.setIcon(android.R.drawable.ic_dialog_info);
    		    builder.setNeutralButton(R.string.button_continue, null);
    		    builder.show();
    		    break;
    		}
        // Returns false even after the help dialog has been shown.
        return false;
    }
}
