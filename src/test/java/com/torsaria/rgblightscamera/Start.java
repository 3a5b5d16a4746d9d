/*
 * Builds MainViewActivity from the launch intent with setup(), which runs the activity through
 * create, start and resume, after granting the permissions an install would give. It then lets the
 * main looper run one second of delayed work before reading the layout. The decor view tree is
 * walked to print only its leaves, and the same tree is drawn into a bitmap the size of the
 * window.
 */
package com.torsaria.rgblightscamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, on Robolectric as its host: prints each control on screen
 * (landscape, as the manifest asks) and writes a screenshot to target/screen.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Start
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// As an install would.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		// Work posted with a delay during start runs here, so the printout and screenshot show the
		// settled screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View root = activity.getWindow().getDecorView();
		print(root);
		// createBitmap throws if the decor view has zero width or height, so this relies on
		// setup() having laid the window out.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, so target/ must already exist there, as
		// it does when Maven runs the test from the project root.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void print(View view)
	{
		// Containers are not printed themselves, only their leaves; an AdapterView is printed as a
		// single line rather than walked, so its rows are left out.
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
			return;
		}
		// Views without an id print as "-", because only a real id has a resource entry name to
		// look up.
		String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
		String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
		System.out.println(view.getClass().getSimpleName() + " id=" + id + " " + visibility + " "
				+ view.getWidth() + "x" + view.getHeight());
	}
}
