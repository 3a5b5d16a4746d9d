/*
 * Robolectric tests that drive MainViewActivity through its lifecycle, with the camera, location,
 * dialogs and build info shadowed, and check what the user would see or cause. reset clears the
 * cached settings and the static texture size, which both outlive a single test in the same
 * process. The helpers find controls by position: overlay is the gallery container's parent, and
 * the tool bar is the child just before the gallery, so reordering the overlay's children breaks
 * button. idle advances the main looper so that posted work, such as dialog click handling, runs
 * before the asserts.
 */
package com.torsaria.rgblightscamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

/** The main screen's jobs, from the app's start */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset()
	{
		// The settings are a static singleton, so a value changed in one test would otherwise leak
		// into the next.
		AppSettings.instance = null;
		// Exact texture mode overwrites these statics, so every test starts again from 1024 x
		// 1024.
		MainViewActivity.textureWidth = MainViewActivity.textureHeight = 1024;
	}

	static ActivityController<MainViewActivity> start()
	{
		// setup runs create, start, post-create, resume and visible, so the camera is open and
		// previewing on return.
		return Robolectric.buildActivity(MainViewActivity.class).setup();
	}

	static void idle()
	{
		// Runs the tasks due within 100 ms of fake time, enough for dialog clicks handled through
		// posted messages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The overlay that holds the controls */
	static ViewGroup overlay(MainViewActivity activity)
	{
		return (ViewGroup) activity.galleryContainer.getParent();
	}

	/** The tool bar's button at the given index: capture, flash, effects */
	static ImageButton button(MainViewActivity activity, int index)
	{
		ViewGroup overlay = overlay(activity);
		// The tool bar must stay directly before the gallery container among the overlay's
		// children.
		ViewGroup tools = (ViewGroup) overlay.getChildAt(overlay.indexOfChild(activity.galleryContainer) - 1);
		return (ImageButton) tools.getChildAt(index);
	}

	@Test
	public void startShowsPreviewControlsGalleryAndAd()
	{
		MainViewActivity activity = start().get();
		assertTrue(shadowOf(activity.camera).isPreviewing());
		for (int i = 0; i < 3; i++)
			assertTrue(button(activity, i).hasOnClickListeners());
		assertEquals(View.VISIBLE, activity.galleryContainer.getVisibility());
		assertSame(overlay(activity), activity.adView.getParent());
	}

	@Test
	public void settingsScreenChangeReachesMainScreenAndSurvivesItsPause()
	{
		// The main screen is paused, as it would be when the settings screen opens over it.
		ActivityController<MainViewActivity> main = start().pause();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		CheckBoxPreference geotag = (CheckBoxPreference) settings.get().findPreference("geotag");
		assertFalse(geotag.isChecked());
		geotag.setChecked(true);
		settings.pause();
		// Resuming must pick up the changed setting: with geotag on, exactly one GPS listener is
		// registered.
		main.resume();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		main.pause();
		// Dropping the cache forces a read from the preferences, proving the change was stored and
		// not just held in the shared instance.
		AppSettings.instance = null;
		assertTrue(AppSettings.load(app).geotag);
	}

	@Test
	public void menuItemsStartTheirScreens()
	{
		MainViewActivity activity = start().get();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_info);
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoViewActivity.class.getName(), info.getComponent().getClassName());
		// Building the info screen from that very intent checks that it starts and gets a content
		// view.
		assertNotNull(Robolectric.buildActivity(InfoViewActivity.class, info).setup().get().findViewById(android.R.id.content));
		shadowOf(activity).clickMenuItem(R.id.menu_moreapps);
		assertEquals("http://apps.developer.example/apps", shadowOf(activity).getNextStartedActivity().getDataString());
		// The More apps item leaves launchingExternal false, as the no-ads button does.
		assertFalse(activity.launchingExternal);
	}

	/** Presses back until the exit dialog shows, and returns it */
	private static AlertDialog exitDialog(MainViewActivity activity)
	{
		// One press is expected to open the dialog, so the gallery must already be hidden before
		// this is called.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// While the dialog shows, the ad view sits in the dialog's exit layout.
		assertSame(dialog.findViewById(R.id.layoutExit), activity.adView.getParent());
		return dialog;
	}

	@Test
	public void exitDialogStayAndCancelKeepTheAppAndExitFinishesIt()
	{
		MainViewActivity activity = start().get();
		// With the gallery open, the first back press only hides it.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.galleryContainer.getVisibility());

		exitDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertSame(overlay(activity), activity.adView.getParent());
		// Cancel takes the ExitCancelListener path and must restore the ad the same way Stay does.
		exitDialog(activity).cancel();
		idle();
		assertSame(overlay(activity), activity.adView.getParent());
		assertFalse(activity.isFinishing());
		exitDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	/** A camera that fails to open */
	@Implements(Camera.class)
	public static class BrokenCamera extends ShadowCamera
	{
		@Implementation
		protected static Camera open(int cameraId)
		{
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraThatFailsToOpenShowsErrorAndOkFinishes()
	{
		MainViewActivity activity = start().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Fail to connect to camera service"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void zoomBarZoomsWithinRange()
	{
		// The default shadow camera reports no zoom support, so no zoom bar is created.
		assertNull(start().get().zoomSeekBar);
		// The test relies on these parameters being kept for the next open, so the second start
		// sees zoom up to 10.
		Camera camera = Camera.open(0);
		Camera.Parameters p = camera.getParameters();
		p.set("zoom-supported", "true");
		p.set("max-zoom", "10");
		camera.setParameters(p);
		camera.release();

		MainViewActivity activity = start().get();
		assertEquals(10, activity.zoomSeekBar.getMax());
		activity.zoomSeekBar.setProgress(4);
		assertEquals(4, activity.camera.getParameters().getZoom());
		// 11 is above the maximum of 10 and -1 is below zero, so both must leave the zoom and the
		// bar at 4.
		MainViewActivity.setZoom(activity, 11);
		MainViewActivity.setZoom(activity, -1);
		assertEquals(4, activity.camera.getParameters().getZoom());
		assertEquals(4, activity.zoomSeekBar.getProgress());
	}

	private static int imageRes(ImageButton button)
	{
		// Follows the scaled bitmap back to the bitmap it was made from and on to its resource id,
		// since FlashClickListener scales each icon.
		return shadowOf(shadowOf(((BitmapDrawable) button.getDrawable()).getBitmap()).getCreatedFromBitmap()).getCreatedFromResId();
	}

	@Test
	public void flashButtonTogglesTorchAndItsImage()
	{
		MainViewActivity activity = start().get();
		ImageButton flash = button(activity, 1);
		assertEquals(R.drawable.btn_flashoff, imageRes(flash));
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.btn_flashon, imageRes(flash));
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.btn_flashoff, imageRes(flash));
	}

	@Test
	public void effectGalleryOpensHidesAndChooses()
	{
		MainViewActivity activity = start().get();
		// The gallery starts visible, so one tap on its container hides it.
		activity.galleryContainer.performClick();
		assertEquals(View.GONE, activity.galleryContainer.getVisibility());
		button(activity, 2).performClick();
		assertEquals(View.VISIBLE, activity.galleryContainer.getVisibility());

		final EffectItem[] chosen = new EffectItem[1];
		// The subclass records the effect instead of compiling it, so the test can see which item
		// the click passed.
		activity.renderer = new CameraRenderer(activity, true)
		{
			@Override
			public void setEffect(EffectItem effect)
			{
				chosen[0] = effect;
			}
		};
		// A click at position 0 with no view still reaches GalleryItemClickListener.
		activity.gallery.performItemClick(null, 0, 0);
		assertSame(activity.galleryAdapter.getItem(0), chosen[0]);
		assertEquals(0, activity.selectedPosition);

		// Back with the gallery open hides it instead of opening the exit dialog.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.galleryContainer.getVisibility());
	}

	@Test
	public void firstRunTurnsExactTextureModeOnForGtN7000Once()
	{
		// The build values are set before start, so the first-run check sees this model.
		ShadowBuild.setModel("GT-N7000");
		ShadowBuild.setManufacturer("samsung");
		start();
		assertTrue(AppSettings.load(app).exactTextureMode);
		// firstRun is now cleared and stays cleared, so the check does not run again.
		assertFalse(AppSettings.load(app).firstRun);

		// Turning the mode off in the cached instance and starting again shows that a second start
		// does not switch it back on.
		AppSettings.load(app).exactTextureMode = false;
		start();
		assertFalse(AppSettings.load(app).exactTextureMode);
	}

	@Test
	public void firstRunLeavesExactTextureModeOffForOtherModels()
	{
		// Any other model leaves the mode at its default, off.
		ShadowBuild.setModel("Pixel 8");
		ShadowBuild.setManufacturer("Google");
		start();
		assertFalse(AppSettings.load(app).exactTextureMode);
	}

	private static void touch(VerticalSeekBar bar, float y)
	{
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at height y, with x inside the bar, stamped with the current
		// uptime.
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
	}

	@Test
	public void verticalSeekBarTopGivesMaxAndBottomZero()
	{
		VerticalSeekBar bar = new VerticalSeekBar(app);
		bar.setMax(10);
		// A 200 px tall bar, where the top maps to the maximum and the bottom to 0, opposite to y.
		bar.layout(0, 0, 40, 200);
		touch(bar, 0);
		assertEquals(10, bar.getProgress());
		touch(bar, 200);
		assertEquals(0, bar.getProgress());
		touch(bar, 50);
		// A quarter of the way down is expected to give 8 of 10.
		assertEquals(8, bar.getProgress());
	}

	@Test
	public void geotagAsksForGpsUpdatesAndKeepsTheFix()
	{
		// geotag is set on the cached settings before start, so the activity registers for GPS
		// updates while resuming.
		AppSettings.load(app).geotag = true;
		MainViewActivity activity = start().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8583);
		fix.setLongitude(2.2945);
		// The shadow hands the fix to the registered listeners, and idle lets any posted delivery
		// run.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// The tolerance allows only for floating-point rounding of the stored latitude.
		assertEquals(48.8583, activity.lastLocation.getLatitude(), 1e-9);
	}
}
