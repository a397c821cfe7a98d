package com.nordatra.eseenet.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A time line of the recordings around the current time. The middle line is the current time, the
 * recordings are bands, with a tick every ten minutes and the hour under each full hour. Dragging
 * moves the time under the middle line; on release the picked time goes to the
 * TimePickedCallBack. Every touch event goes to the OnHandTouchCallback first.
 */
public class TimeBar extends View {

	public interface TimePickedCallBack {
		void onTimePickedCallback(Calendar c);
	}

	public interface OnHandTouchCallback {
		void onHandTouchTimebar(MotionEvent event);
	}

	/** 30 s per dp, so 120 dp show an hour. */
	private static final long MILLIS_PER_DP = 30 * 1000L;
	/**
	 * Ten minutes in milliseconds, the spacing between ticks.
	 */
	private static final long TICK = 10 * 60 * 1000L;
	private static final long HOUR = 60 * 60 * 1000L;

	private final List<FileInfo> mFileInfoList = new ArrayList<FileInfo>();
	private final Calendar mCurrentTime = Calendar.getInstance();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private final float mDensity;
	private TimePickedCallBack mTimePickedCallBack;
	private OnHandTouchCallback mOnHandTouchCallback;
	private float mDownX;
	private long mDownTime;

	public TimeBar(Context context) {
		this(context, null);
	}

	public TimeBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		// The text is 12 dp high at every screen density.
		mPaint.setTextSize(12 * mDensity);
	}

	public void setCurrentTime(Calendar calendar) {
		// Only the millis are copied, so later changes to the caller's Calendar don't move the
		// bar.
		mCurrentTime.setTimeInMillis(calendar.getTimeInMillis());
		invalidate();
	}

	/** Shows these recordings in place of the ones shown before. */
	public void addFileInfoList(List<FileInfo> fileInfoList) {
		mFileInfoList.clear();
		mFileInfoList.addAll(fileInfoList);
		invalidate();
	}

	public void setTimeBarCallback(TimePickedCallBack callBack) {
		mTimePickedCallBack = callBack;
	}

	public void setOnHandTouchCallback(OnHandTouchCallback callback) {
		mOnHandTouchCallback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The callback sees every event, including ones the switch below ignores.
		if (mOnHandTouchCallback != null) {
			mOnHandTouchCallback.onHandTouchTimebar(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			// A drag is always measured from the time at touch down, so moves don't add up
			// rounding errors.
			mDownTime = mCurrentTime.getTimeInMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			dragTo(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			dragTo(event.getX());
			if (mTimePickedCallBack != null) {
				// A clone is handed out so the receiver cannot change the bar's own time.
				mTimePickedCallBack.onTimePickedCallback((Calendar) mCurrentTime.clone());
			}
			break;
		default:
			break;
		}
		// Returning true is needed to keep receiving the MOVE and UP events after DOWN.
		return true;
	}

	/** Moving the finger right brings earlier times under the middle line. */
	private void dragTo(float x) {
		// For example, a 60 dp drag to the right moves the time 60 × 30 s = 30 min earlier.
		mCurrentTime.setTimeInMillis(mDownTime - (long) ((x - mDownX) / mDensity * MILLIS_PER_DP));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float middle = width / 2;
		// At density 2 this is 2 / 30,000 px per ms, so 240 px show one hour.
		float pxPerMilli = mDensity / MILLIS_PER_DP;
		long now = mCurrentTime.getTimeInMillis();
		canvas.drawColor(Color.rgb(40, 40, 40));

		mPaint.setColor(Color.rgb(60, 150, 230));
		for (FileInfo info : mFileInfoList) {
			float left = middle + (info.getStartTime().getTimeInMillis() - now) * pxPerMilli;
			float right = middle + (info.getEndTime().getTimeInMillis() - now) * pxPerMilli;
			// Bands wholly off screen are skipped; bands partly on screen are clipped to the
			// view's edges.
			if (right >= 0 && left <= width) {
				canvas.drawRect(Math.max(left, 0), height / 3, Math.min(right, width), height, mPaint);
			}
		}

		// Ticks fall on the local ten minutes: the zone offset is added before rounding.
		mPaint.setColor(Color.WHITE);
		// The time at the left edge of the view.
		long first = now - (long) (middle / pxPerMilli);
		long offset = TimeZone.getDefault().getOffset(first);
		// The first tick is the next local ten-minute mark after the left edge. For example, 10:03
		// gives 10:10, and a left edge of exactly 10:00 also gives 10:10.
		for (long t = first + TICK - Math.floorMod(first + offset, TICK); t <= first + (long) (width / pxPerMilli); t += TICK) {
			float x = middle + (t - now) * pxPerMilli;
			// Full hours are tested in local time, using the same offset as the ticks.
			boolean fullHour = Math.floorMod(t + offset, HOUR) == 0;
			canvas.drawLine(x, height, x, height - (fullHour ? height / 3 : height / 6), mPaint);
			if (fullHour) {
				// The hour of the local day, from 00 to 23.
				canvas.drawText(String.format(Locale.US, "%02d:00", Math.floorMod(t + offset, 24 * HOUR) / HOUR),
						x + 2 * mDensity, height / 3 + mPaint.getTextSize(), mPaint);
			}
		}

		mPaint.setColor(Color.RED);
		canvas.drawLine(middle, 0, middle, height, mPaint);
		// The current time is written at the top, just right of the middle line.
		canvas.drawText(mTimeFormat.format(mCurrentTime.getTime()), middle + 4 * mDensity, mPaint.getTextSize(), mPaint);
	}
}
