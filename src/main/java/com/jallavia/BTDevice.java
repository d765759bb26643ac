/*
 * The device's default Bluetooth adapter, as the night actions switch it: read its state, switch
 * it on, or switch it to the other state. A device without Bluetooth reads as off and ignores the
 * switches.
 */
package com.jallavia;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BTDevice
{
	private final BluetoothAdapter adapter;

	public BTDevice(Context context)
	{
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public boolean isEnabled()
	{
		return adapter != null && adapter.isEnabled();
	}

	public void enable()
	{
		if (adapter != null && !adapter.isEnabled())
		{
			adapter.enable();
		}
	}

	public void toggle()
	{
		if (adapter == null)
		{
			return;
		}
		if (adapter.isEnabled())
		{
			adapter.disable();
		}
		else
		{
			adapter.enable();
		}
	}
}
