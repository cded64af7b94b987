package com.mirerio.yuanhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Test rule: a fresh backend replacement for each test, on one local port for the whole run, with the
 * app's two server settings pointed at it (they are read once, when the app's classes load).
 */
public class Backend extends ExternalResource {

	private BackendServer server;

	public static int port() {
		String address = System.getProperty("yuanhe.address");
		// The first call picks a free port by opening and closing a socket on port 0. It stores
		// the address in both properties so every later call and the app reuse it.
		if (address == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				address = "http://127.0.0.1:" + socket.getLocalPort();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("yuanhe.address", address);
			System.setProperty("yuanhe.server", address + "/");
		}
		// The port is the text after the last colon.
		return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
	}

	@Override
	protected void before() throws Throwable {
		// Each test gets a new server on the same port.
		server = BackendServer.start(port());
	}

	@Override
	protected void after() {
		server.stop();
	}

	public void stop() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background tasks and the server work. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling the main looper runs callbacks posted by background work before the condition
			// is checked.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps waiting until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		// The condition is checked once more, so one met right at the deadline still passes.
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	/** the screen that from opened last, which must be a cls, set up from its intent */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the started intent, so each call sees the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
