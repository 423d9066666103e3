// Stand-in for the AMap SDK's MapView (a map renderer, not rebuilt here): a plain view whose drag pans the camera.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private float lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	/**
	 * Only drags pan here; AMap's pinch and double-tap zoom are absent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// the map follows the finger, so the new centre lies opposite to the drag
			Point centre = new Point(getWidth() / 2 - (int) (event.getX() - lastX),
					getHeight() / 2 - (int) (event.getY() - lastY));
			map.moveTo(map.getProjection().fromScreenLocation(centre));
			break;
		case MotionEvent.ACTION_UP:
			map.finishMove();
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
