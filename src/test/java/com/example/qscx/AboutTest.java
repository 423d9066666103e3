/*
 * Drives the about screen. It checks the version and link texts and an update check that reports
 * the app is current. It also checks that the agreement link finishes the screen and that the back
 * control closes it. The last test lowers the installed version code so the server's version
 * counts as newer, then accepts the offer and follows the download through to the installer
 * intent. The update work runs on worker threads, so the tests use waitFor to pump the main looper
 * until a result appears.
 */
package com.example.qscx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.example.qscx_new.ourActivity;
import com.example.qscx_new.yhxy;

public class AboutTest extends AppTest {
	@Test
	public void showsVersionAndLinksAndSaysLatest() throws Exception {
		ourActivity about = open(ourActivity.class);
		assertEquals("版本号：V1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.kfz)).getText().toString().contains("http://www.vendor.example"));
		about.findViewById(R.id.gx).performClick();
		// The check's result arrives through a Handler message, so the main looper has to run
		// before the toast exists.
		waitFor(() -> toast() != null);
		assertEquals("已经是最新版本", toast());

		about.findViewById(R.id.yhxy).performClick();
		assertEquals(yhxy.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(about.isFinishing());
	}

	@Test
	public void backCloses() {
		ourActivity about = open(ourActivity.class);
		about.findViewById(R.id.go).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// With version code 0, any positive versionCode in the server's file passes the
		// strictly-greater check, so the offer dialog appears.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
		ourActivity about = open(ourActivity.class);
		about.findViewById(R.id.gx).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the click shows the download dialog and starts the download thread.
		idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.update_progress);

		// The installer intent is started only after DOWNLOAD_FINISH, so waiting for it also waits
		// for the whole download.
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent installer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// 100 means the counted bytes reached the reported content length.
		assertEquals(100, bar.getProgress());
		// The path in the installer intent's file Uri is the file that was written, and it must
		// match the server's file byte for byte as text.
		assertEquals(Files.readString(new File("stubs/data/app/qscx.apk").toPath()),
				Files.readString(new File(installer.getData().getPath()).toPath()));
	}
}
