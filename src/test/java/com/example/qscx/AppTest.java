package com.example.qscx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.example.qscx_new.WelcomeActivity;

import stubserver.VendorServer;

/** Shared steps: the stand-in servers behind the proxy setting, and the looper for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * This is the port of the vendor servers, for tests that call them directly.
	 */
	protected static int port;
	/** Exceptions that ended one of the app's threads, as would end its process on a device. */
	protected static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
	/** The request lines that {@link #answering} got. */
	protected static final List<String> requests = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void startServers() throws IOException {
		port = VendorServer.startAsProxy();
		// Exceptions that end threads are collected here instead of being lost in the log.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	/** Runs the steps with the proxy setting on a closed port, as when the servers cannot be reached. */
	protected static void unreachable(Callable<?> steps) throws Exception {
		// Binding and closing yields a port nothing listens on, so connections are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		viaProxy(closed.getLocalPort(), steps);
	}

	/** Runs the steps with every server answering the same short body, keeping the request lines. */
	protected static void answering(String body, Callable<?> steps) throws Exception {
		// Cleared on each call, so the list holds only this run's lines.
		requests.clear();
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					requests.add(in.readLine());
					// The headers are skipped up to the blank line before answering.
					for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
					}
					// Content-Length is body.length(), which matches the byte count only for
					// single-byte text, so keep bodies ASCII. HTTP/1.0 plus closing the socket
					// ends each reply.
					socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
				} catch (IOException e) {
					// accept throws once the finally block closes the server, which ends this
					// thread.
					return;
				}
			}
		}).start();
		try {
			viaProxy(server.getLocalPort(), steps);
		} finally {
			server.close();
		}
	}

	protected static void viaProxy(int proxyPort, Callable<?> steps) throws Exception {
		String before = System.getProperty("http.proxyPort");
		// HttpURLConnection reads the proxy properties per connection, so this redirects the app's
		// traffic for the duration of the steps.
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		try {
			steps.call();
		} finally {
			// The previous value is restored even when the steps throw.
			System.setProperty("http.proxyPort", before);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the app's worker threads have done what the check waits for. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The wait is capped at about 500 × 10 ms = 5 s. A timeout does not fail here; the
		// caller's assertions do.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		// A last idle runs whatever was posted just as the condition became true.
		idle();
	}

	/** The splash sets the app's storage path, as every run of the program starts there. */
	protected static void launch() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app(), type));
	}

	protected static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	protected static void login(String tel) {
		// Screens treat the tel stored under Setting_Infos as the logged-in number.
		app().getSharedPreferences("Setting_Infos", 0).edit().putString("tel", tel).commit();
	}

	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
