// Stand-in for the AMap SDK's input tips (an online search): the ShanghaiPlaces whose names hold the
// keyword, answered on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ShanghaiPlaces;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword == null || keyword.trim().length() == 0) {
			throw new AMapException("无效的参数");
		}
		final List<Tip> tips = new ArrayList<Tip>();
		for (Object[] place : ShanghaiPlaces.PLACES) {
			// Matches on substrings of the table names only and ignores city, unlike the online
			// tips search.
			if (((String) place[0]).contains(keyword.trim())) {
				tips.add(new Tip((String) place[0], ShanghaiPlaces.point(place)));
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		});
	}
}
