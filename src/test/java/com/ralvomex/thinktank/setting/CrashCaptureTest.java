/*
 * Calls handleException by reflection twice: once with no throwable, which it declines, and once
 * with a chained exception. The handled call must show the crash toast and leave exactly one log
 * under the external cache's crash folder. That log holds the stack trace, its cause and the
 * device fields.
 */
package com.ralvomex.thinktank.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralvomex.thinktank.AppTestCase;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.crash.CrashHandler;
import com.ralvomex.thinktank.crash.CrashHandlerBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The crash handler TApplication installs. Its uncaughtException ends with System.exit, which would end the
 * test JVM, so the test calls handleException, the step of uncaughtException that tells the user and writes
 * the log.
 */
public class CrashCaptureTest extends AppTestCase {

	@Test
	public void crashIsToldAndLogged() throws Exception {
		// External storage is reported as mounted first, since the log is expected under the
		// external cache directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CrashHandler handler = CrashHandler.getInstance();
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		// handleException is declared on CrashHandlerBase and is not public, so it is looked up
		// there and made accessible before it is invoked.
		Method handle = CrashHandlerBase.class.getDeclaredMethod("handleException", Thread.class, Throwable.class);
		handle.setAccessible(true);
		Thread thread = new Thread("worker");

		// Without a throwable nothing is handled here: the system's handler gets it.
		assertFalse((Boolean) handle.invoke(handler, thread, null));

		assertTrue((Boolean) handle.invoke(handler, thread,
				new IllegalStateException("boom", new IllegalArgumentException("root cause"))));
		// The toast may come after handleException returns, hence the wait.
		waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.message_app_crash).equals(lastToast()));
		List<File> logs = handler.traversalFile();
		assertEquals(1, logs.size());
		assertEquals(RuntimeEnvironment.getApplication().getExternalCacheDir() + "/crash", logs.get(0).getParent());
		// The name is crash_, then a four-digit field and five more two-digit fields joined by
		// dashes, then an underscore, a number and .log.
		assertTrue(logs.get(0).getName().matches("crash_\\d{4}(-\\d\\d){5}_\\d+\\.log"));
		assertEquals("com.ralvomex.thinktank", handler.mPackageName);
		String log = new String(Files.readAllBytes(logs.get(0).toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
		assertTrue(log, log.contains("Caused by: java.lang.IllegalArgumentException: root cause"));
		// Device fields are written as NAME : value lines.
		assertTrue(log, log.contains("\nMODEL : "));
	}
}
