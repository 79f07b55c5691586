package com.kq.meet;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as Robolectric does and reads what the engine stand-in (stubs/native)
 * prints. App statics live on between tests in one JVM, so each test starts from a first launch.
 */
public abstract class ClientTestCase {
	protected ActivityController<MainActivity> mController;
	protected MainActivity mActivity;
	private final ByteArrayOutputStream mEngine = new ByteArrayOutputStream();
	private PrintStream mOut;

	@Before
	public void resetStatics() throws Exception {
		MainActivity.mCopyFinished = false;
		GameContext.CANRENDER = true;
		setStatic(MainRenderer.class, "mInited", false);
		setStatic(MainRenderer.class, "mbFirst", true);
		mOut = System.out;
		System.setOut(new PrintStream(mEngine, true));
	}

	@After
	public void restoreOut() {
		System.setOut(mOut);
	}

	/** Starts the activity and waits for the first-run copy, if any, and its dialog to finish. */
	protected MainActivity start() throws Exception {
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		for (String thread : new String[] {"mThreadCopy", "mThreadDialog"}) {
			Thread started = (Thread) field(MainActivity.class, thread).get(null);
			if (started != null) {
				started.join();
			}
		}
		idle();
		return mActivity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected FrameLayout root() {
		return (FrameLayout) MainActivity.mView.getParent();
	}

	/** The renderer that init handed to MainView, which a test drives as the GL thread would. */
	protected MainRenderer renderer() throws Exception {
		return (MainRenderer) field(GLSurfaceView.class, "mRenderer").get(MainActivity.mView);
	}

	/** Whether a frame was requested since the last call; clears the request. */
	protected boolean takeRenderRequest() throws Exception {
		Object thread = field(GLSurfaceView.class, "mGLThread").get(MainActivity.mView);
		Field request = field(thread.getClass(), "mRequestRender");
		boolean requested = request.getBoolean(thread);
		request.setBoolean(thread, false);
		return requested;
	}

	/** What the engine stand-in printed since the last call. */
	protected String engine() {
		String lines = mEngine.toString();
		mEngine.reset();
		return lines;
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		field(owner, name).set(null, value);
	}
}
