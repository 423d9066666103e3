// Replacement for the kankan wheel widget: shows its current item between its neighbours; a vertical
// drag, or a tap above or below the middle, steps to the neighbouring item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Unlike the kankan widget, this stub has no cyclic mode or scroll animation and always draws
 * three rows.
 */
public class WheelView extends View {
	private static final int STEP_PX = 40;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private float downY;
	private boolean dragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// An out-of-range index is clamped here to the first or last item; the kankan widget, when
		// not cyclic, ignores it.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// dragging up brings the next item into the middle, dragging down the previous one
			int steps = (int) ((downY - event.getY()) / STEP_PX);
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				downY -= steps * STEP_PX;
				dragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				int third = getHeight() / 3;
				if (event.getY() < third) {
					setCurrentItem(currentItem - 1);
				} else if (event.getY() > getHeight() - third) {
					setCurrentItem(currentItem + 1);
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int rowHeight = getHeight() / 3;
		for (int row = -1; row <= 1; row++) {
			CharSequence text = adapter.getItemText(currentItem + row);
			if (text != null) {
				paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text.toString(), getWidth() / 2f, rowHeight * (row + 1) + rowHeight * 0.65f, paint);
			}
		}
	}
}
