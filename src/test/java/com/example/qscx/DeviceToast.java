package com.example.qscx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Host shadow: makeText gives the platform's toast view, as a device does for apps targeting below 30. */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {
	/**
	 * Replaces makeText so getView() is not null, for tests that read text from the toast view.
	 */
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(com.android.internal.R.layout.transient_notification, null);
		((TextView) view.findViewById(com.android.internal.R.id.message)).setText(text);
		// The view holds the platform message id before setText is called, so setText has a field
		// to fill.
		toast.setView(view);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}
}
