/*
 * An IntentService whose work runs while a partial wake lock keeps the CPU awake. The caller takes
 * the process-wide lock with acquireStaticLock before it starts the service (an alarm's receiver
 * would otherwise let the phone sleep again before the service runs), and the lock is released
 * once doWakefulWork returns or throws.
 */
package com.jallavia;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService
{
	private static final String LOCK_NAME = "com.jallavia:WakefulIntentService";
	/**
	 * One reference-counted lock for the whole process: each acquire before a start is matched by
	 * one release after that start's work.
	 */
	static PowerManager.WakeLock lockStatic = null;

	public WakefulIntentService(String name)
	{
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	public static void acquireStaticLock(Context context)
	{
		getLock(context).acquire();
	}

	private static synchronized PowerManager.WakeLock getLock(Context context)
	{
		if (lockStatic == null)
		{
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		try
		{
			doWakefulWork(intent);
		}
		finally
		{
			PowerManager.WakeLock lock = getLock(this);
			if (lock.isHeld())
			{
				lock.release();
			}
		}
	}
}
