package com.jallavia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Calendar;

public class SweetNode extends Activity
{
	private static long CHECKER = 1000*60;
	
    private AlarmManager mgr;
    private Intent i;
    private PendingIntent pi;
    public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	Intent intent = getIntent();
        boolean enable = intent.getBooleanExtra("Enabled", false);
        boolean bBooted = intent.getBooleanExtra("Booted", false);
        
        prefs = this.getSharedPreferences("SweetDreams", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
        mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        i = new Intent(this, SweetDreamsReceiver.class);
        pi = PendingIntent.getBroadcast(this, 0, i, 0);
        
        if (enable)
            startAlarm(bBooted);
        else 
            stopAlarm();
        
        finish();
	}
    
	public void startAlarm(boolean bBoot) {
    	Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        
        int iActualTime = Integer.parseInt(pad(nowHour)+pad(nowMinute));
        
        String startTime = prefs.getString("StartTime", Constants.START_TIME).trim();
        
        int iStartTime = Integer.parseInt(startTime.substring(0,2)+startTime.substring(3,5));
        
        String endTime = prefs.getString("EndTime", Constants.END_TIME).trim();
        
        int iEndTime = Integer.parseInt(endTime.substring(0,2)+endTime.substring(3,5));
        
        long lLaunch;
        //Pondremos como base 2 segundos, para evitar que si el alarma es igual a la ejecución del alarmmanager, no se programe y se ejecute inmediatamente.
        
        if((iStartTime <= iActualTime && iEndTime > iActualTime) || ((iStartTime <= iActualTime || iEndTime > iActualTime) && iStartTime >= iEndTime))
		{
			//Si si debemos iniciar el checker de Sweet Dreams
        	lLaunch = 2000;
        	mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + lLaunch,CHECKER, pi);
		}
		else
		{
			//Se comprueba la hora actual, para poner el Alarm de inicio de Sweet Dreams
			c.set(Calendar.HOUR_OF_DAY,Integer.parseInt(startTime.substring(0,2)));
			c.set(Calendar.MINUTE,Integer.parseInt(startTime.substring(3,5)));
			c.set(Calendar.SECOND, 0);
			if(iActualTime>iStartTime) c.add(Calendar.DATE,1);
			//Añadiremos 2 segundos para evitar siempre el problema de que la hora actual, sea el momento de alarma, y no se ponga el timer.
			lLaunch = c.getTimeInMillis()+ 2000 - System.currentTimeMillis();
			
			
			if(bBoot)
				lLaunch = 2000;
			
			mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + lLaunch, CHECKER, pi);	
		}
		
    }
	
	public void stopAlarm() {
        mgr.cancel(pi);
    }
	
	private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	
}
