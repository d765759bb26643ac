/*
 * Runs the main screen. One button turns the service on or off by launching SweetNode with Enabled
 * and Booted extras, another opens the tabbed settings, and the menu offers help and about
 * dialogs. State is shared through the private "SweetDreams" preferences: SweetDreamsActive picks
 * the button's role, SweetDreamsInService gates both button listeners, and SweetDreamsInit decides
 * whether stopping restores the saved ringer, volume, Wi-Fi, Bluetooth, APN and screen-timeout
 * values. Each toggle runs its launch on a worker thread behind a blocking progress dialog, while
 * the UI thread swaps the button listener at once. A first-run dialog shows a localized HTML
 * introduction from the assets.
 */
package com.jallavia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

/**
	Actividad principal
*/
public class SweetDreams extends Activity
{
    /**
     * Only set by the stop worker just before showCancelNotification, which depends on it; null
     * otherwise.
     */
    private NotificationManager mNM;
    /**
     * Opened in onCreate and shared with the click listeners and their worker threads, so nothing
     * may use it before onCreate runs.
     */
    public SharedPreferences prefs;
	/**
	 * One editor is reused for every write; each batch of puts is followed by commit, which writes
	 * synchronously.
	 */
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Each click replaces it with a new dialog, and the worker thread started by that click
	 * dismisses it.
	 */
	private ProgressDialog pd;
	/**
	 * Item ids for onOptionsItemSelected, offset from Menu.FIRST.
	 */
	public static final int MENU_HELP = Menu.FIRST + 1;
	public static final int MENU_ABOUT = Menu.FIRST + 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.home);
    	
    	// Si la versión de Android es 2.3 o superior
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// StrictMode exists only from API level 9, hence the guard. The policy lets this
			// thread read and write disk, as the commit calls below do, and use the network
			// without penalty.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitDiskReads()
																				  .permitDiskWrites()
																				  .permitNetwork()
																				  .build();
			StrictMode.setThreadPolicy(policy);
		}
    	
		// Obtener el tipo de orientación que tiene el terminal.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Only ROTATION_90 hides the message; ROTATION_270 and the upright orientations keep it
        // visible.
        TextView textView = (TextView) findViewById(R.id.message_home);
          
        // Si la pantalla está girada 90º -> ocultar textView
        if (display.getOrientation() == Surface.ROTATION_90)
		{
			textView.setVisibility(View.GONE);
		}
          
		// Obtener preferencias
		prefs = getSharedPreferences("SweetDreams",Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		// Every new screen starts with SweetDreamsInService at 0, which both button listeners
		// require before they act.
		prefsEditor.putInt("SweetDreamsInService", 0); // 0 -> Finalizado el servicio
		prefsEditor.commit();
		
    	// The stored SweetDreamsActive value decides the button's role, with 1 meaning it stops.
    	// The listeners swap roles and rewrite this value on every accepted click, so the button
    	// matches after a restart.
    	Button button = (Button) findViewById(R.id.ButtonStart);
    	// Según estado, inicializar mStart o mStopAlarmListener
    	if(prefs.getInt("SweetDreamsActive",Constants.SWEETDREAMS_ACTIVE) == 1)
		{
        	button.setOnClickListener(mStopAlarmListener);
        	button.setText(getString(R.string.desactivate));
		}
		else 
		{
        	button.setOnClickListener(mStartAlarmListener);
        	button.setText(getString(R.string.activate));
		}
    	
    	findViewById(R.id.ButtonSetting).setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View view)
    		{
    			settings();
    		}
    	});
    	
    	// Mostrar introducción (Solo primera vez)
    	if(prefs.getBoolean("ActiveIntroduction",Constants.ACTIVE_INTRODUCTION))
    	{
    		// Inicializar LayoutInflater a partir del contexto de la actividad actual
			final LayoutInflater factory = LayoutInflater.from(this);
			// Inflar el layout creado
			final View introductionView = factory.inflate(R.layout.dialog_introduction, null);
    			
    		//Load local resource URL
    		String localURL = "intro";
    		// Shown while ActiveIntroduction stays true. The default file is intro.html; a
    		// two-letter code from the default locale that matches one of the checks replaces it,
    		// so "fr" gives intro_fr.html. An unmatched or longer code keeps the default, and
    		// since the checks are independent, a code can equal at most one of them.
    		localURL += ".html";
    		
    		// Obtener configuración idioma
            Locale lo = Locale.getDefault();
            String lang = lo.getLanguage();
            if (lang != null && lang.length() == 2)
            {
            	if(lang.equalsIgnoreCase("es"))
            	{
            		localURL = "intro";
            		localURL += "_es.html";
            	}
            	
            	if(lang.equalsIgnoreCase("fr"))
            	{
            		localURL = "intro";
            		localURL += "_fr.html";
            	}
            	
            	if(lang.equalsIgnoreCase("zh"))
            	{
            		localURL = "intro";
            		localURL += "_zh.html";
            	}
            	
            	if(lang.equalsIgnoreCase("de"))
            	{
            		localURL = "intro";
            		localURL += "_de.html";
            	}
            	
            	if(lang.equalsIgnoreCase("it"))
            	{
            		localURL = "intro";
            		localURL += "_it.html";
            	}
            	
            	if(lang.equalsIgnoreCase("nl"))
            	{
            		localURL = "intro";
            		localURL += "_nl.html";
            	}
            	
            	if(lang.equalsIgnoreCase("pl"))
            	{
            		localURL = "intro";
            		localURL += "_pl.html";
            	}
            	
            	if(lang.equalsIgnoreCase("ru"))
            	{
            		localURL = "intro";
            		localURL += "_ru.html";
            	}
            	
            	if(lang.equalsIgnoreCase("ar"))
            	{
            		localURL = "intro";
            		localURL += "_ar.html";
            	}
            	
            	if(lang.equalsIgnoreCase("br"))
            	{
            		localURL = "intro";
            		localURL += "_br.html";
            	}
            	
            	if(lang.equalsIgnoreCase("fa"))
            	{
            		localURL = "intro";
            		localURL += "_fa.html";
            	}
            	
            	if(lang.equalsIgnoreCase("gr"))
            	{
            		localURL = "intro";
            		localURL += "_gr.html";
            	}
            	
            	if(lang.equalsIgnoreCase("hr"))
            	{
            		localURL = "intro";
            		localURL += "_hr.html";
            	}
            	
            	if(lang.equalsIgnoreCase("hu"))
            	{
            		localURL = "intro";
            		localURL += "_hu.html";
            	}
            	
            	if(lang.equalsIgnoreCase("mk"))
            	{
            		localURL = "intro";
            		localURL += "_mk.html";
            	}
            	
            	if(lang.equalsIgnoreCase("pt"))
            	{
            		localURL = "intro";
            		localURL += "_pt.html";
            	}
            }
            
    		WebView wv = (WebView) introductionView.findViewById(R.id.introWebView);
    		wv.loadUrl("file:///android_asset/"+localURL);
    		wv.setFocusable(true);
    		wv.setFocusableInTouchMode(true);
    		wv.requestFocus();
    		
    		// Inizializar el AlertDialog
    		AlertDialog.Builder ab = new AlertDialog.Builder(this);
    		ab.setTitle(getString(R.string.introduction));
    		ab.setIcon(android.R.drawable.ic_dialog_info);
    		ab.setView(introductionView);
    		// Configurar botones
    		ab.setNeutralButton(R.string.button_continue, new DialogInterface.OnClickListener()
    		{
				// Continue only writes when the checkbox is ticked; otherwise the introduction
				// appears again on the next onCreate.
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Obtener estado del checkbox
					CheckBox checkIntro = (CheckBox) introductionView.findViewById(R.id.checkIntro);
					// Guardar estado
					if (checkIntro.isChecked())
					{
						prefsEditor.putBoolean("ActiveIntroduction", false);
						prefsEditor.commit();
					}
					
					return;
				}
    		});
    		
    		ab.show(); // Finalmente llamar al mostrar el AlertDialog
    	}
     
    }
    
    /**
	 * Initialize button listeners.
	 */
    private View.OnClickListener mStartAlarmListener = new View.OnClickListener() // Activar
    {       
        // Ignored unless SweetDreamsInService is 0. It seeds the run state (SweetDreamsInit 0,
        // SweetDreamsCount 60, xforce, yforce and zforce 20.0) and commits it before SweetNode is
        // launched. It then shows a non-cancelable, indeterminate progress dialog and starts a
        // worker that launches SweetNode and holds the dialog.
        @Override
        public void onClick(View v)
        {
        	if(prefs.getInt("SweetDreamsInService", 0) == 0)
        	{
        		// Inicializar preferencias
    			prefsEditor.putInt("SweetDreamsInit", 0);
    			prefsEditor.putInt("SweetDreamsCount", 60);
    			prefsEditor.putBoolean("SweetDreamsWakeUpGlobal", false);
    			prefsEditor.putFloat("xforce", 20.0F);
    			prefsEditor.putFloat("yforce", 20.0F);
    			prefsEditor.putFloat("zforce", 20.0F);
    			
    			prefsEditor.commit(); // Importante!!
        		
        		// Mostrar ProgressDialog
        		pd = ProgressDialog.show(SweetDreams.this, getString(R.string.service), getString(R.string.update_status), true, false);

    			Thread thread = new Thread()
            	{
        			public void run()
        			{
        				try
        				{
        					Intent serviceIntent = new Intent(SweetDreams.this, SweetNode.class);
        					serviceIntent.putExtra("Enabled", true);
        					serviceIntent.putExtra("Booted", false);
        					startActivity(serviceIntent);
        					// The dialog stays 2.5 s, or 5.5 s if SweetDreamsInService has become
        					// 1 by then. If the launch or a sleep throws, the catch skips the
        					// remaining wait and the dialog is dismissed at once.
        					sleep(2500); // Esperar 2.5 segundos.
        					
            				if(prefs.getInt("SweetDreamsInService", 0) == 1)
        					{
            					sleep(3000); // Esperar 3 segundos.
        					}
        				}
        				catch(Exception e)
        				{}
        				
        				pd.dismiss();
        			}
            	};
            	
            	thread.start();
        		
            	// The button switches to stop and SweetDreamsActive becomes 1 right away on the UI
            	// thread, without waiting for the worker.
            	Button button = (Button) findViewById(R.id.ButtonStart);
            	button.setOnClickListener(mStopAlarmListener);
            	button.setText(getString(R.string.desactivate));
            	
            	prefsEditor.putInt("SweetDreamsActive", 1);
            	prefsEditor.commit();
        	}
        }
    };
     
    private View.OnClickListener mStopAlarmListener = new View.OnClickListener() // Desactivar a parte del servicio
    {       
        // Mirrors the start listener and is also gated on SweetDreamsInService being 0. The worker
        // launches SweetNode with Enabled false and restores saved settings only if
        // SweetDreamsInit is 1.
        @Override
        public void onClick(View v)
        {
        	if(prefs.getInt("SweetDreamsInService", 0) == 0)
        	{
        		// Mostrar ProgressDialog
        		pd = ProgressDialog.show(SweetDreams.this, getString(R.string.service), getString(R.string.update_status), true, false);
        		
        		Thread thread = new Thread()
            	{
        			public void run()
        			{
        				try
        				{
        					// Finalizar el servicio
        					Intent serviceIntent = new Intent(SweetDreams.this, SweetNode.class);
        					
        					serviceIntent.putExtra("Enabled", false);
        					serviceIntent.putExtra("Booted", false);
        		        	startActivity(serviceIntent);
        		        	
        		        	
        		        	// SweetDreamsInit is reset to 0 right after the restore, so a later
        		        	// stop does not restore the same values again. The finished
        		        	// notification follows only when ActiveNotification is on.
        		        	if(prefs.getInt("SweetDreamsInit",Constants.SWEETDREAMS_INIT) == 1)
        					{
        		        		execActionsEnd(); // Ejecutar acciones
        		        		
        		        		prefsEditor.putInt("SweetDreamsInit", 0);
        		        		prefsEditor.commit();
        		        		
        		        		if(prefs.getBoolean("ActiveNotification", Constants.ACTIVE_NOTIFICATION))
        						{
        		        			mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        		        			
        		            		showCancelNotification();
        						}
        					}
        				
            				// Holds the dialog for 5 s in every case, after the restore work has
            				// run.
            				sleep(5000); // Esperar 5 segundos.
        				}
        				catch(Exception e)
        				{}
        				
        				pd.dismiss();
        			}
            	};
            	
            	thread.start();
            	
            	// As in the start path, the button role and SweetDreamsActive (now 0) change
            	// immediately on the UI thread.
            	Button button = (Button) findViewById(R.id.ButtonStart);
            	button.setOnClickListener(mStartAlarmListener);
            	button.setText(getString(R.string.activate));
            	
            	prefsEditor.putInt("SweetDreamsActive", 0);
            	prefsEditor.commit();
        	}
        }
    };
    
    // Metodo para mostrar el panel de preferencias
    private void settings()
    {
    	// Crear intent para abrir el panel de preferencias
    	Intent intent = new Intent(this, SettingsSweet.class);
    	// Opens the tabbed SettingsSweet screen, which finishes itself whenever it is paused.
    	startActivityForResult(intent, 0);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Ids are the MENU_ constants so onOptionsItemSelected can dispatch on them; returning
		// true lets the menu show.
		menu.add(0, MENU_HELP, 0, getString(R.string.help)).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_ABOUT, 0, getString(R.string.about)).setIcon(android.R.drawable.ic_menu_info_details);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Both cases show a dialog; the method returns false for every item, handled or not.
		switch(item.getItemId())
		{
			case MENU_HELP:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.help);
				builder.setMessage(getString(R.string.help_home));
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setNeutralButton(R.string.button_continue, null);
				builder.show();
				
				break;
			}
			
			case MENU_ABOUT:
			{
				final AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
		
				aboutDialog.setTitle(R.string.title_about);
				// The site address from sweetdreams_url is appended to the about text on its own
				// line.
				aboutDialog.setMessage(getString(R.string.msg_about) + "\n\n\t\t"+ getString(R.string.sweetdreams_url));
				aboutDialog.setIcon(R.drawable.icon);
				aboutDialog.setPositiveButton(R.string.button_website, mAboutWebsiteListener);
				aboutDialog.setNeutralButton(R.string.button_twitter, mAboutTwitterListener);
				aboutDialog.setNegativeButton(R.string.button_cancel, null);
				aboutDialog.show();
		
				break;
			}
		}
		
		return false;
	}
	
	private final DialogInterface.OnClickListener mAboutWebsiteListener = new DialogInterface.OnClickListener() // Abrimos el navegador con la página web
	{
		@Override
		public void onClick(DialogInterface dialogInterface, int i)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+ getString(R.string.sweetdreams_url)));
			startActivity(intent);
		}
	};
	
	private final DialogInterface.OnClickListener mAboutTwitterListener = new DialogInterface.OnClickListener() // Abrimos el navegador con el Twitter
	{
		@Override
		public void onClick(DialogInterface dialogInterface, int i)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+ getString(R.string.twitter_url)));
			startActivity(intent);
		}
	};
    
    /**
     * Replaces the started notification with a finished one. It cancels the notification posted
     * under id R.string.service_started, then posts one under id R.string.service_finished whose
     * tap opens SweetDreams. mNM must be set first, as the stop worker does.
     */
    private void showCancelNotification()
    {
    	// Cancelar notificación
        mNM.cancel(R.string.service_started);
        
    	// Mostrar notificación de finalización
        CharSequence text = getText(R.string.service_finished);
    	
        // Establecer Icono
    	Notification notification = new Notification(R.drawable.icon_notification_off, text, System.currentTimeMillis());

        // Indicar que la notificación cuando sea seleccionada, que aparezca main
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SweetDreams.class), 0);
        
        // Definir Título y mensaje de notificación
        notification.setLatestEventInfo(this,getString(R.string.app_name), text, contentIntent);

        // Enviar
        mNM.notify(R.string.service_finished, notification);   
    }
    
    /**
     * Applies only when SweetDreamsActive is 1. It rewrites the main keys with their Constants
     * defaults and cancels the alarm whose PendingIntent matches a broadcast to
     * SweetDreamsReceiver with request code 0. When SweetDreamsInit is 1, it also restores the
     * ringer, Wi-Fi, Bluetooth and screen timeout.
     */
    private void initOldVersion()
    {
    	if(prefs.getInt("SweetDreamsActive",Constants.SWEETDREAMS_ACTIVE) == 1)
		{
    		// Inicializar preferencias
			prefsEditor.putInt("SweetDreamsActive", Constants.SWEETDREAMS_ACTIVE);
			prefsEditor.putInt("SweetDreamsInit", Constants.SWEETDREAMS_INIT);
			prefsEditor.putInt("SweetDreamsVersion", Constants.SWEETDREAMS_VERSION);
			prefsEditor.putInt("ActionCall", Constants.ACTION_CALL);
			prefsEditor.putInt("ActionCallPorcent", Constants.ACTION_CALL_PORCENT);
			
			prefsEditor.putString("EndTime", Constants.END_TIME);
			prefsEditor.putString("StartTime", Constants.START_TIME);
			
			prefsEditor.commit(); // Importante!!
			
    		// Eliminar alarmas anteriores
	          AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE); //Alarm Manager
	          Intent i = new Intent(this, SweetDreamsReceiver.class);
	          PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
	          mgr.cancel(pi);
	          
	          // SweetDreamsInit was just set to Constants.SWEETDREAMS_INIT, so this branch is
	          // taken exactly when that default is 1.
	          if(prefs.getInt("SweetDreamsInit",Constants.SWEETDREAMS_INIT) == 1)
	          {
	        	  if (prefs.getInt("ActionCall", Constants.ACTION_CALL) != 0)
	        	  {
	        		  	AudioManager mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        		  	// Volver al estado antes de activar
	            		if(prefs.getInt("RestoreCall", AudioManager.RINGER_MODE_NORMAL) != mAudio.getRingerMode())
	            		{
	            			// RestoreCall falls back to AudioManager.RINGER_MODE_NORMAL; the
	            			// mode is only set when it differs from the current one.
	            			mAudio.setRingerMode(prefs.getInt("RestoreCall", AudioManager.RINGER_MODE_NORMAL));
	            		}
	        	  }
	        	  
	        	  if (prefs.getBoolean("ActiveWifi", Constants.ACTIVE_WIFI))
	        	  {
	            	  if(prefs.getBoolean("RestoreWifi", false))
	            	  {
	            		  WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	            		  // Wi-Fi and Bluetooth are only turned back on here, never off, and only
	            		  // when their Restore flag is true.
	            		  mWifi.setWifiEnabled(true);
	            	  }
	        	  }
	        	  
	        	  if (prefs.getBoolean("ActiveBlue", Constants.ACTIVE_BLUE))
	        	  {
	        		  if(prefs.getBoolean("RestoreBlue", false))
	            	  {
	        			  BTDevice bluetooth = new BTDevice(getApplicationContext());
	        			  bluetooth.enable();
	            	  }
	        	  }
	        	  
	        	  if (prefs.getBoolean("ActiveScreen", Constants.ACTIVE_SCREEN))
	        	  {
	            		// The screen timeout is written into system settings; if RestoreScreen is
	            		// absent, the fallback constant is used.
	            		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, prefs.getInt("RestoreScreen",Constants.FALLBACK_SCREEN_TIMEOUT_VALUE));
	        	  }
	          }
		}
        
        return;
    }
    
    // Ejecutar las acciones
    private void execActionsEnd()
    {
    	// Restores what was saved before activation, feature by feature; each block runs only when
    	// its Active flag is on, or when ActionCall is not 0. Ringer mode, notification volume,
    	// ring volume and ringer vibrate setting are each written only when the saved value
    	// differs from the current one; missing values fall back to the normal ringer mode, 100,
    	// 100 and vibrate on. Wi-Fi, Bluetooth and the APN state are only switched on, never off.
    	if (prefs.getInt("ActionCall", Constants.ACTION_CALL) != 0)
  	  	{
  		  	AudioManager mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
  		  	// Volver al estado antes de activar
      		if(prefs.getInt("RestoreCall", AudioManager.RINGER_MODE_NORMAL) != mAudio.getRingerMode())
      		{
      			mAudio.setRingerMode(prefs.getInt("RestoreCall", AudioManager.RINGER_MODE_NORMAL));
      		}
      		
      		if(prefs.getInt("RestoreNotfVolume", 100) != mAudio.getStreamVolume(AudioManager.STREAM_NOTIFICATION))
      		{
      			// Passing 0 as the flags means no AudioManager flags are set, so the change shows
      			// no volume UI and plays no sound.
      			mAudio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, prefs.getInt("RestoreNotfVolume",100), 0);
      		}
      		
      		if(prefs.getInt("RestoreCallVolume", 100) != mAudio.getStreamVolume(AudioManager.STREAM_RING))
      		{
      			mAudio.setStreamVolume(AudioManager.STREAM_RING, prefs.getInt("RestoreCallVolume",100), 0);
      		}
      		
      		if(prefs.getInt("RestoreCallVibrate", AudioManager.VIBRATE_SETTING_ON) != mAudio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER))
      		{
      			mAudio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, prefs.getInt("RestoreCallVibrate", AudioManager.VIBRATE_SETTING_ON));
      		}
  	  	}
        
       // Obtener wifi
       if (prefs.getBoolean("ActiveWifi", Constants.ACTIVE_WIFI))
       {
       		if(prefs.getBoolean("RestoreWifi", false))
       		{
       			WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
       			mWifi.setWifiEnabled(true);
       		}
       }
          
       // Obtener bluetooth
       if (prefs.getBoolean("ActiveBlue", Constants.ACTIVE_BLUE))
       {
    	   if(prefs.getBoolean("RestoreBlue", false))
    	   {
    		   BTDevice bluetooth = new BTDevice(getApplicationContext());
			   bluetooth.enable();
    	   }
       }
       
       // Obtener estado 3G
       if (prefs.getBoolean("Active3G", Constants.ACTIVE_3G))
		{
			// Restore3G defaults to true, unlike the Wi-Fi and Bluetooth restore flags, so with
			// Active3G on the APN state is switched unless it was explicitly stored as false.
			if(prefs.getBoolean("Restore3G",true))
			{
				ApnHelper dao = new ApnHelper(getContentResolver());
				dao.switchApnState(1);
			}
		}
       
		// Obtener screen
		if (prefs.getBoolean("ActiveScreen", Constants.ACTIVE_SCREEN))
		{
				// The screen timeout comes from RestoreScreen, or from the fallback constant when
				// that key is absent.
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, prefs.getInt("RestoreScreen",Constants.FALLBACK_SCREEN_TIMEOUT_VALUE));
				
				// The APN is only touched when the 3G action is on.
				if (prefs.getBoolean("Active3G", Constants.ACTIVE_3G))
				{
					ApnHelper dao = new ApnHelper(getContentResolver());
					dao.switchApnState(1);
				}
		}
    	
    	return;
    }
    
}
