/*
 * Drives the camera pipeline of MainViewActivity under Robolectric and checks it at each stage:
 * preview frames handed to the renderer, capture to a JPEG with EXIF orientation and GPS tags,
 * capture and focus keys, preview and texture sizing, the mini viewfinder layout, and the camera's
 * release and rebuild across pause and resume. The activities are started through AppTest.start(),
 * and the shadow camera stands in for the hardware. Because AppSettings.instance and the texture
 * size are static, reset() clears them before every test so that one test's changes do not reach
 * the next.
 */
package com.torsaria.rgblightscamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** Preview frames into the renderer, capture to JPEG with EXIF, and the camera's life cycle */
@RunWith(RobolectricTestRunner.class)
public class CameraPipelineTest
{
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset()
	{
		// Without this, a test that enables exactTextureMode would leave the texture at 640x480
		// for later tests.
		AppSettings.instance = null;
		MainViewActivity.textureWidth = MainViewActivity.textureHeight = 1024;
	}

	/** Takes a picture with the capture button, plays the GL thread for one frame and waits until the picture is saved */
	private static String shoot(MainViewActivity activity) throws InterruptedException
	{
		// Cleared first, so the loop below waits for this shot's path and not for one left over
		// from an earlier call.
		activity.lastImagePath = null;
		AppTest.button(activity, 0).performClick();
		// No GL thread runs here, so the renderer's callbacks are called by hand with null GL
		// objects and a 64x48 surface; the capture requested by the click is expected to complete
		// once a frame is drawn.
		activity.renderer.onSurfaceCreated(null, null);
		activity.renderer.onSurfaceChanged(null, 64, 48);
		activity.renderer.onDrawFrame(null);
		// This polls at most 500 times at 10 ms, about five seconds, and idles the main looper
		// each round so work posted back to it can run; if nothing is saved in that time, shoot
		// returns null.
		for (int i = 0; i < 500 && activity.lastImagePath == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity.lastImagePath;
	}

	@Test
	public void previewFrameReachesRendererUnlessItIsBusy()
	{
		MainViewActivity activity = AppTest.start().get();
		final ByteBuffer[] set = new ByteBuffer[1];
		// This subclass only records the buffer it receives, so the test can check what the
		// preview callback passes on.
		activity.renderer = new CameraRenderer(activity, true)
		{
			@Override
			public void setFrame(ByteBuffer frame)
			{
				set[0] = frame;
			}
		};
		ShadowCamera camera = shadowOf(activity.camera);
		int buffers = camera.getAddedCallbackBuffers().size();
		byte[] frame = new byte[640 * 480 * 3];
		// One nonzero byte makes the content comparison below fail if an empty buffer is delivered
		// instead of the frame.
		frame[7] = 42;
		camera.invokePreviewCallback(frame);
		// Handling a frame is expected to give a buffer back to the camera through
		// addCallbackBuffer, raising the count by one.
		assertEquals(buffers + 1, camera.getAddedCallbackBuffers().size());
		assertArrayEquals(frame, set[0].array());

		set[0] = null;
		// The frame lock is held and never released, so the renderer looks busy; the next frame
		// must be dropped rather than delivered.
		activity.renderer.getFrameLock().lock();
		camera.invokePreviewCallback(frame);
		assertNull(set[0]);
	}

	@Test
	public void captureSavesJpegWithExifAndOpensViewer() throws Exception
	{
		AppSettings settings = AppSettings.load(app);
		settings.geotag = true;
		settings.showCapturedInGallery = true;
		MainViewActivity activity = AppTest.start().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 12.515625 degrees gives 12 degrees, 0.515625 × 60 = 30.9375, so 30 minutes, and 0.9375 ×
		// 60 = 56.25 seconds, which is the rational string asserted below. The negative longitude
		// has the same magnitude and differs only in its W reference.
		fix.setLatitude(12.515625);
		fix.setLongitude(-12.515625);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		OrientationEventListener tracker = new OrientationTracker(app, activity);
		// The test expects the later ORIENTATION_UNKNOWN reading to leave the 45-degree reading in
		// place, and that reading to be written as ORIENTATION_ROTATE_90.
		tracker.onOrientationChanged(45);
		tracker.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);

		String path = shoot(activity);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		assertEquals(dir, new File(path).getParentFile());
		ExifInterface exif = new ExifInterface(path);
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertEquals("12/1,30/1,56250/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		assertEquals("12/1,30/1,56250/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
		assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("file://" + path, viewer.getDataString());

		settings.setOrientation = false;
		activity.orientation = 180;
		path = shoot(activity);
		// The default of -1 differs from ORIENTATION_UNDEFINED (0), so this passes only if the tag
		// is actually written as 0, not if it is left out.
		assertEquals(ExifInterface.ORIENTATION_UNDEFINED, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
	}

	@Test
	public void captureKeysShootOnKeyDownAndFocusKeyFocusesOnRelease()
	{
		ActivityController<MainViewActivity> controller = AppTest.start();
		MainViewActivity activity = controller.get();
		final int[] captures = new int[1];
		activity.renderer = new CameraRenderer(activity, true)
		{
			@Override
			public void capture()
			{
				captures[0]++;
			}
		};
		// For each key, both the down and the up event must be consumed, yet each key may capture
		// only once, which gives a total of 2.
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_CAMERA })
		{
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
		}
		assertEquals(2, captures[0]);

		ShadowCamera camera = shadowOf(activity.camera);
		// Autofocus is not requested during start; it is requested only after the looper runs the
		// work that start posted.
		assertFalse(camera.hasRequestedAutoFocus());
		AppTest.idle();
		assertTrue(camera.hasRequestedAutoFocus());
		activity.camera.cancelAutoFocus();
		// The focus key does nothing on key down; focusing starts on release.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
		assertFalse(camera.hasRequestedAutoFocus());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS));
		assertTrue(camera.hasRequestedAutoFocus());
	}

	@Test
	public void previewSizeFitsTheTextureAndExactModeMatchesIt()
	{
		Camera camera = Camera.open(0);
		Camera.Parameters p = camera.getParameters();
		// Camera 0 is given a 1280x720 size before the activity opens it. That size is wider than
		// the 1024 texture, so the activity is expected to choose 640x480.
		shadowOf(p).addSupportedPreviewSize(1280, 720);
		camera.setParameters(p);
		camera.release();

		MainViewActivity activity = AppTest.start().get();
		Camera.Size size = activity.camera.getParameters().getPreviewSize();
		assertEquals(640, size.width);
		assertEquals(480, size.height);
		assertEquals(1024, MainViewActivity.textureWidth);

		AppTest.start().pause();
		// With exactTextureMode on, the next start is expected to size the texture to the preview,
		// 640x480, instead of 1024.
		AppSettings.load(app).exactTextureMode = true;
		AppTest.start();
		assertEquals(640, MainViewActivity.textureWidth);
		assertEquals(480, MainViewActivity.textureHeight);
	}

	@Test
	public void miniViewfinderShowsTheCameraSurfaceInACornerElseItIsOnePixel()
	{
		MainViewActivity activity = AppTest.start().get();
		ViewGroup.LayoutParams params = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1).getLayoutParams();
		// Child 1 of the content view is expected to be the camera surface, kept 1 pixel wide
		// unless the mini viewfinder is on.
		assertEquals(1, params.width);
		AppSettings.load(app).miniViewfinder = true;
		activity = AppTest.start().get();
		FrameLayout.LayoutParams mini = (FrameLayout.LayoutParams) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1).getLayoutParams();
		assertEquals(160, mini.width);
		assertEquals(Gravity.TOP | Gravity.RIGHT, mini.gravity);
	}

	@Test
	public void pauseReleasesCameraAndResumeRebuildsIt()
	{
		ActivityController<MainViewActivity> controller = AppTest.start();
		MainViewActivity activity = controller.get();
		Camera first = activity.camera;
		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		assertNull(activity.camera);
		assertNull(activity.renderer);
		controller.resume();
		assertNotSame(first, activity.camera);
		assertTrue(shadowOf(activity.camera).isPreviewing());
		assertNotNull(activity.renderer);

		// After the settings screen has been opened, resume does not reopen the camera at once; it
		// stays null until the looper idles.
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		controller.pause().resume();
		assertNull(activity.camera);
		AppTest.idle();
		assertTrue(shadowOf(activity.camera).isPreviewing());
	}
}
