/*
 * Draws the dial's value readout as text in a rounded frame below the center, plus a dot just
 * outside the rim that flashes after each update. setValue raises the indicator flag and redraws
 * at once. onDraw draws the dot and clears the flag, and the timer task's later redraw then finds
 * the flag down. The constructor casts the context to Activity, which is needed to post that
 * redraw to the UI thread.
 */
package com.talvenia.demo.android.widget.radial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.talvenia.demo.android.theme.Theme;
import com.talvenia.platform.channel.meta.ChannelDescriptor;

import java.util.Timer;
import java.util.TimerTask;

public class RadialDetails extends View {

	private RectF mRectF = new RectF();
	private Paint paint;

	private RadialWidget.Circle circle;
	private String currentValue = "0.0";
	private boolean indicator = false;
	private Activity currentActivity = null;
	private Theme theme = null;
	private ChannelDescriptor descriptor = null;
	private Rect bounds = new Rect();
	// One timer thread serves every dial's delayed redraw.
	private static final Timer timer = new Timer(true);

	public RadialDetails(final Context context) {
		super(context);
	}

	public RadialDetails(final Context context, final RadialWidget.Circle circle,
			final ChannelDescriptor descriptor, final Theme theme) {
		super(context);
		currentActivity = (Activity) context;
		this.descriptor = descriptor;
		this.circle = circle;
		this.paint = new Paint();
		this.theme = theme;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		final float centerX = circle.center.x;
		final float centerY = circle.center.y;
		final int radial = circle.radius;
		
		if (indicator) {
			paint.setColor(theme.pointerColor);
			final int ovalR = (int) (radial * 0.04);
			final float radialO = radial * 1.1f;
			// The dot's center lies 1.1 radii out along 45° up and to the right; for radius 100 it
			// is at (cx + 77, cy - 77) with a dot radius of 4.
			final int x = (this.circle.center.x + (int) (radialO * Math
					.sin(Math.toRadians(45))));
			final int y = (this.circle.center.y - (int) (radialO * Math
					.cos(Math.toRadians(45))));
			final RectF dot = new RectF(x - ovalR, y - ovalR, x + ovalR, y
					+ ovalR);
			canvas.drawOval(dot, paint);
			indicator = false;
		}

		paint.setStrokeWidth(1.0f);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(theme.commonColor);
		paint.setTextSize((int) (0.08 * radial));

		// The frame is measured from the maximum written as a float, such as "200.0", so its size
		// stays fixed while the value changes. The text height is centered within the band that
		// runs 35% of the radius below the center.
		String max = String.valueOf(descriptor.getMaxValue().floatValue());
		paint.getTextBounds(max, 0, max.length(), bounds);
		final int valueX = (int) (centerX - bounds.width() / 2);
		final int valueY = (int) (centerY + bounds.height() + (int) ((0.35 * radial - bounds.height()) / 2));
		canvas.drawText(currentValue, valueX, valueY, paint);

		paint.setStyle(Paint.Style.STROKE);
		final int delX = (int) (0.05 * radial);
		final int delY = (int) (0.025 * radial);
		// Frame padding is 5% of the radius sideways and 2.5% vertically around the measured
		// bounds.
		mRectF.set(valueX - delX, valueY - bounds.height()
				- delY, valueX + bounds.width() + delX, valueY + delY);
		canvas.drawRoundRect(mRectF, (int) (0.025 * radial),
				(int) (0.025 * radial), paint);

	}

	public void setValue(final String value) {

		currentValue = value;
		indicator = true;

		// redraw again after a short delay so the indicator disappears
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// The task runs on the timer's thread, while invalidate belongs on the UI thread.
				currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						invalidate();
					}
				});
			}
		};
		// Each call schedules a task on the shared timer that fires once after 400 ms.
		timer.schedule(timerTask, 400);
		invalidate();
	}

	public void setTheme(final Theme theme) {
		this.theme = theme;
	}

	public void setChannelDescriptor(final ChannelDescriptor descriptor) {
		this.descriptor = descriptor;

	}

}
