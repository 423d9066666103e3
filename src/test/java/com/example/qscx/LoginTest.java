/*
 * Exercises the login screen against the SMS code the server issues. A correct code stores the
 * number and finishes the screen. A second request or a wrong code is refused, and a short number
 * sends nothing. stopCountdown cancels the screen's Timer after each test so its countdown stops
 * when the test ends.
 */
package com.example.qscx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.example.qscx_new.regActivity;

public class LoginTest extends AppTest {
	private static final String TEL = "13912345678";
	private regActivity reg;

	@After
	public void stopCountdown() {
		// The field is read by reflection, and a null timer means no countdown was started.
		Timer timer = ReflectionHelpers.getField(reg, "timer");
		if (timer != null) {
			timer.cancel();
		}
	}

	private void requestCode(String tel) throws Exception {
		reg = open(regActivity.class);
		((EditText) reg.findViewById(R.id.tel)).setText(tel);
		reg.findViewById(R.id.getyzm).performClick();
		final TextView getyzm = (TextView) reg.findViewById(R.id.getyzm);
		// Digits on the button mean the countdown has begun, which happens only after the request
		// is accepted.
		waitFor(() -> getyzm.getText().toString().matches("\\d+"));
	}

	/** The code as the handset received it from the SMS gateway. */
	private String receivedCode(String tel) throws Exception {
		// Asks the server AppTest started for the code it issued to this number, the first line of
		// the reply.
		URL sms = new URL("http://127.0.0.1:" + port + "/sms?tel=" + tel);
		return new BufferedReader(new InputStreamReader(sms.openStream())).readLine();
	}

	@Test
	public void codeFromTheGatewayLogsIn() throws Exception {
		requestCode(TEL);
		((EditText) reg.findViewById(R.id.yzm)).setText(receivedCode(TEL));
		reg.findViewById(R.id.go).performClick();
		assertEquals(TEL, app().getSharedPreferences("Setting_Infos", 0).getString("tel", ""));
		// The toast text must match exactly, including its padding spaces.
		assertEquals("    登陆成功    ", toast());
		assertTrue(reg.isFinishing());
	}

	@Test
	public void wrongCodeAndRepeatedRequestAreRefused() throws Exception {
		requestCode(TEL);
		// The countdown is still running, so a second request is refused.
		reg.findViewById(R.id.getyzm).performClick();
		assertEquals("请勿重复获取验证码", toast());

		((EditText) reg.findViewById(R.id.yzm)).setText(receivedCode(TEL).equals("0000") ? "1111" : "0000");
		reg.findViewById(R.id.go).performClick();
		assertEquals("  验证码错误  ", toast());
		assertEquals("", app().getSharedPreferences("Setting_Infos", 0).getString("tel", ""));
	}

	@Test
	public void wrongNumberSendsNothing() {
		reg = open(regActivity.class);
		((EditText) reg.findViewById(R.id.tel)).setText("1391234");
		reg.findViewById(R.id.getyzm).performClick();
		assertEquals("  手机号码错误  ", toast());
		assertEquals("获取验证码", ((TextView) reg.findViewById(R.id.getyzm)).getText().toString());
	}
}
