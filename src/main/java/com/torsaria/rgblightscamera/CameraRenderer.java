/*
 * Runs on the GL thread while frames come in from another thread. setFrame takes no lock itself,
 * so the lock from getFrameLock is what keeps a frame from being replaced during the upload in
 * onDrawFrame. onSurfaceCreated allocates both textures at the activity's static texture size, and
 * onSurfaceChanged records the view size. Each onDrawFrame rebuilds the program when flagged,
 * uploads the latest frame into the textures' top-left corner, sets the uniforms and draws. A
 * pending capture then reads back what was just drawn. The preview size must be set, and must fit
 * the texture size, before frames arrive.
 */
package com.torsaria.rgblightscamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the latest NV21 preview frame through the selected effect's fragment shader onto a
 * full-screen quad. The Y plane goes into tex0 (luminance), the interleaved V/U plane into tex1
 * (luminance/alpha, read at half coordinates). On request the drawn frame is saved as a JPEG.
 */
public class CameraRenderer implements GLSurfaceView.Renderer
{
	// Maps the quad onto the part of the texture that the preview frame fills, its first row at the top.
	private static final String VERTEX_SHADER =
			"attribute vec2 positionIn;\n" +
			"uniform mediump vec2 maxTexCoordIn;\n" +
			"varying highp vec4 texc;\n" +
			"void main()\n{\n" +
			"gl_Position = vec4(positionIn, 0.0, 1.0);\n" +
			"texc = vec4((positionIn.x + 1.0) * 0.5 * maxTexCoordIn.x, (1.0 - positionIn.y) * 0.5 * maxTexCoordIn.y, 0.0, 1.0);\n" +
			"}\n";

	private final ReentrantLock frameLock = new ReentrantLock();
	private final boolean hqFilter;
	private final long startTime = SystemClock.uptimeMillis();
	/**
	 * Four vertices of two floats at 4 bytes each make 32 bytes, direct and in native order as a
	 * client-side vertex array needs.
	 */
	private final FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
	/**
	 * Index 0 holds the Y plane and index 1 the V/U plane, bound to texture units 0 and 1 at each
	 * draw.
	 */
	private final int[] textures = new int[2];
	/**
	 * The NV21 buffer holds width * height Y bytes followed by width * height / 2 interleaved V/U
	 * bytes. It stays set after an upload, so the same frame is uploaded again each draw until a
	 * new one arrives.
	 */
	private ByteBuffer frame = null;
	private int previewWidth = 0;
	private int previewHeight = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private String shaderSource = null;
	// True when the shader program has to be built (anew) at the next draw
	private boolean compileEffect = false;
	/**
	 * Stays 0 until the first build; glDeleteProgram ignores 0, so the first rebuild needs no
	 * special case.
	 */
	private int program = 0;
	private MediaScannerConnection mediaScanner = null;
	/**
	 * Volatile so that a request set on another thread is seen by the GL thread's next draw.
	 */
	private volatile boolean capturePending = false;

	public CameraRenderer(Context context, boolean hqFilter)
	{
		this.hqFilter = hqFilter;
		// Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
		// position(0) rewinds after the put, so GL reads from the first float.
		quad.put(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 }).position(0);
	}

	/** The lock held while a frame is set or uploaded */
	public ReentrantLock getFrameLock()
	{
		return frameLock;
	}

	/** Sets the latest NV21 frame, to be uploaded at the next draw */
	public void setFrame(ByteBuffer frame)
	{
		this.frame = frame;
	}

	public void setPreviewSize(int width, int height)
	{
		previewWidth = width;
		previewHeight = height;
	}

	/** Sets the effect whose shader draws the frames; it is compiled at the next draw */
	public void setEffect(EffectItem effect)
	{
		shaderSource = effect.shaderSource;
		compileEffect = true;
	}

	/** The connection that scans the saved pictures */
	public void setMediaScanner(MediaScannerConnection mediaScanner)
	{
		this.mediaScanner = mediaScanner;
	}

	/** Saves the next drawn frame */
	public void capture()
	{
		capturePending = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Rows are packed, so a width that is not a multiple of 4 is read and written without
		// padding that would shear the image.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
		GLES20.glGenTextures(2, textures, 0);
		int filter = hqFilter ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		int[] formats = { GLES20.GL_LUMINANCE, GLES20.GL_LUMINANCE_ALPHA };
		for (int i = 0; i < 2; i++)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
			// Edge clamping with no mipmaps is also what OpenGL ES 2.0 requires for texture sizes
			// that are not powers of two.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			// Null data only allocates the full-size storage; each frame later fills just its
			// preview-sized corner with glTexSubImage2D.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, formats[i], MainViewActivity.textureWidth,
					MainViewActivity.textureHeight, 0, formats[i], GLES20.GL_UNSIGNED_BYTE, null);
		}
		// A new context holds no program.
		compileEffect = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		viewWidth = width;
		viewHeight = height;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// With no effect chosen yet the flag stays set, so the build happens at the first draw
		// after setEffect.
		if (compileEffect && shaderSource != null)
		{
			GLES20.glDeleteProgram(program);
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
			GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, shaderSource));
			GLES20.glLinkProgram(program);
			compileEffect = false;
		}

		frameLock.lock();
		try
		{
			if (frame != null)
			{
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
				frame.position(0);
				GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, previewWidth, previewHeight,
						GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frame);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
				// The V/U plane starts right after the Y plane. For example, 640 x 480 gives
				// offset 307200 and a 320 x 240 luminance-alpha upload, with V in luminance and U
				// in alpha.
				frame.position(previewWidth * previewHeight);
				GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, previewWidth / 2, previewHeight / 2,
						GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, frame);
			}
		}
		finally
		{
			frameLock.unlock();
		}

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(program);
		// Uniforms are looked up by name at each draw so any effect shader works. A name the
		// shader does not declare gives location -1, which glUniform ignores.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex0"), 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex1"), 1);
		GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "resolutionIn"), viewWidth, viewHeight);
		// This is the fraction of the texture the frame fills, e.g. 640/1024 = 0.625 and 480/1024
		// = 0.46875, so the unused rest is never sampled.
		GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "maxTexCoordIn"),
				previewWidth / (float) MainViewActivity.textureWidth, previewHeight / (float) MainViewActivity.textureHeight);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "timeIn"), (SystemClock.uptimeMillis() - startTime) / 1000f);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "shaderModeIn"), 0f);
		int position = GLES20.glGetAttribLocation(program, "positionIn");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		// The read-back happens after the draw, so the saved picture holds this frame with the
		// effect applied.
		if (capturePending)
		{
			capturePending = false;
			saveFrame();
		}
	}

	private static int loadShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/** Writes the drawn frame as a JPEG into the Pictures folder and has it scanned */
	private void saveFrame()
	{
		// Four bytes per RGBA pixel; a 1080 x 1920 view needs 8294400 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4);
		GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		int[] argb = new int[viewWidth * viewHeight];
		for (int y = 0; y < viewHeight; y++)
			for (int x = 0; x < viewWidth; x++)
			{
				// GL's rows run from the bottom up.
				int i = ((viewHeight - 1 - y) * viewWidth + x) * 4;
				// Only R, G and B are read, and Color.rgb sets alpha to 255; & 0xff turns the
				// signed bytes back into 0 to 255.
				argb[y * viewWidth + x] = Color.rgb(pixels.get(i) & 0xff, pixels.get(i + 1) & 0xff, pixels.get(i + 2) & 0xff);
			}
		Bitmap bitmap = Bitmap.createBitmap(argb, viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// A US locale keeps the digits ASCII, and milliseconds keep names apart for captures in
		// different milliseconds.
		File file = new File(dir, "RGBLights_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		catch (IOException e)
		{
			Log.e("RGBCamera", "Error while saving " + file, e);
			// Returning here skips the scan, so onPictureSaved is never reached for a file that
			// failed.
			return;
		}
		// setMediaScanner must have been called before a capture; the scan result goes to the
		// connection's client.
		mediaScanner.scanFile(file.getAbsolutePath(), "image/jpeg");
	}
}
