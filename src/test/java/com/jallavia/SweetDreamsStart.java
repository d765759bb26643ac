/*
 * The start: Robolectric is the app's host here. This resolves the launcher activity from the
 * manifest through PackageManager, starts it as the launcher would, checks the main screen, and
 * writes what the screen shows to target/screens/home.png.
 *
 *     mvn test -Dtest=SweetDreamsStart
 */
package com.jallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.android.providers.telephony.CarriersProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SweetDreamsStart
{
	@Test
	public void startsTheLauncherActivity() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The host's providers that the app reaches.
		CarriersProvider carriers = Robolectric.setupContentProvider(CarriersProvider.class, "telephony");

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		Button start = activity.findViewById(R.id.ButtonStart);
		assertEquals(context.getString(R.string.activate), start.getText().toString());
		assertTrue(activity.findViewById(R.id.ButtonSetting).isShown());

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screens/home.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		carriers.shutdown();
	}
}
