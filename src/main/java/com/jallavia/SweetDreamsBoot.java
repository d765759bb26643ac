/*
 * Sets the schedule again after a reboot, which loses every alarm: while the night mode is active,
 * SweetNode is launched on its Booted path.
 */
package com.jallavia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SweetDreamsBoot extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context.getSharedPreferences("SweetDreams", Context.MODE_PRIVATE).getInt("SweetDreamsActive", Constants.SWEETDREAMS_ACTIVE) == 1)
		{
			Intent node = new Intent(context, SweetNode.class);
			node.putExtra("Enabled", true);
			node.putExtra("Booted", true);
			node.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(node);
		}
	}
}
