/*
 * Draws the static face of a radial gauge: a 220° track, colored overlays for the descriptor's
 * display ranges, labeled major ticks, minor ticks at tenths of a step, and the channel name with
 * its unit above the center. All geometry comes from the dial circle and from the descriptor's
 * min, max, precision and major tick values, truncated to int. It is recomputed on every draw.
 */
package com.talvenia.demo.android.widget.radial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.talvenia.demo.android.theme.Theme;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.meta.DisplayRange;

import java.util.List;

public class RadialView extends View {
	private RectF rect;
	private Paint paint;
	private Path path;

	private Theme theme = null;
	private ChannelDescriptor descriptor = null;
	private Rect bounds = new Rect();
	private RadialWidget.Circle circle;

	public RadialView(final Context context) {
		super(context);
	}

	public RadialView(final Context context, final RadialWidget.Circle circle,
			final ChannelDescriptor descriptor, final Theme theme) {
		super(context);
		this.descriptor = descriptor;
		this.circle = circle;
		this.paint = new Paint();
		this.rect = new RectF();
		this.path = new Path();
		this.theme = theme;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		path.reset();

		final float centerX = circle.center.x;
		final float centerY = circle.center.y;
		final int radial = circle.radius;

		
		// Tick lines start 10% of the way in from the rim and end at 20% for major ticks or 15%
		// for minor ones.
		final int A_INDENT = -20;
		final float TICK_START_SCALE = 0.1f;
		final float MAJOR_TICK_END_SCALE = 0.2f;
		final float MINOR_TICK_END_SCALE = 0.15f;

		final int maxValue = descriptor.getMaxValue().intValue();
		final int minValue = descriptor.getMinValue().intValue();
		// Major step is precision times majorTickValue. When that is not positive, it falls back
		// to a tenth of max - min, and to 1 when that tenth is below 1.
		int majorStep = descriptor.getPrecision() * descriptor.getMajorTickValue().intValue();
		final int valueSpan = maxValue - minValue;
		if (majorStep <= 0) {
			majorStep = Math.max(valueSpan / 10, 1);
		}
		// Degrees per major step, using integer division of the span: a span of 200 with step 20
		// gives 10 steps of 22° each.
		final int arrowRange = 220;
		final float stepAngle = (arrowRange * 1.0f)
				/ ((valueSpan) / (majorStep));

		// Stroke width is 7.5% of the radius. The arc rect is inset by half of it so the stroke's
		// outer edge stays on the radius, e.g. stroke 7 and inset 3 for radius 100.
		paint.setStrokeWidth((int) (0.075 * radial));
		final int corner = ((int) (paint.getStrokeWidth() / 2));
		rect.set(centerX - radial + corner, centerY - radial + corner, radial
				+ centerX - corner, radial + centerY - corner);

		final List<DisplayRange> displayRanges = descriptor.getDisplayRanges();
		paint.setColor(theme.defaultRangeColor);
		// Canvas angles put 0° at three o'clock and run clockwise, so -200° sweeping 220° ends at
		// 20° and leaves the gap at the bottom. The full track is drawn first so the range arcs
		// paint over it.
		path.addArc(rect, -200, arrowRange);
		canvas.drawPath(path, paint);

		if (displayRanges != null && displayRanges.size() > 0) {
			for (int i = 0; i < displayRanges.size(); i++) {
				final DisplayRange ran = displayRanges.get(i);
				final int low = ran.getMinValue().intValue();
				final int high = ran.getMaxValue().intValue();
				
				// Angles scale low and high less minValue against the span, as the tick labels do.
				// -180 + A_INDENT equals the arc start -200. Range 160..200 on a 0..200 span gives
				// a start of -24° and a sweep of 44°.
				final float lowValue = ((low - minValue) * 1.0f / valueSpan)
						* arrowRange;
				final float highValue = ((high - minValue) * 1.0f / valueSpan)
						* arrowRange;
				// Only HIGH ranges set a color; any other range keeps the color already on the
				// paint.
				if (ran.getDisplayType() == DisplayRange.Type.HIGH) {
					paint.setColor(theme.hightRangeColor);
				}
				path.reset();
				path.addArc(rect, -180.0f + lowValue + A_INDENT,
						Math.abs(highValue - lowValue));
				canvas.drawPath(path, paint);
			}
		}
		paint.setStrokeWidth(1.0f);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(theme.commonColor);
		// Label size is the arc length per major step divided by the digit count of the maximum,
		// times 0.9. Radius 100, 10 steps and maximum 200 give 100 * 3.84 / 10 / 3 * 0.9, about
		// 11.
		double textSize = radial * Math.toRadians(arrowRange)
				/ ((descriptor.getMaxValue().intValue() - descriptor
						.getMinValue().intValue()) * 1.0f / majorStep);
		textSize = textSize / String.valueOf(
				descriptor.getMaxValue().intValue()).length() * 0.9;

		paint.setTextSize((int) textSize);
		paint.getTextBounds(String.valueOf(maxValue), 0, String
				.valueOf(maxValue).length(), bounds);
		// Every label is centered using the width of the maximum's label rather than its own
		// width.
		float textW = bounds.width();

		for (int i = 0; i <= valueSpan / majorStep; i++) {
			float angle = -200 + i * stepAngle;
			float startX = (float) (centerX + Math.cos(Math.toRadians(angle))
					* radial);
			float startY = (float) (centerY + Math.sin(Math.toRadians(angle))
					* radial);

			float endX = startX + (centerX - startX) * TICK_START_SCALE;
			float endY = startY + (centerY - startY) * TICK_START_SCALE;

			float secondEndX = startX + (centerX - startX) * MAJOR_TICK_END_SCALE;
			float secondEndY = startY + (centerY - startY) * MAJOR_TICK_END_SCALE;

			canvas.drawLine(endX, endY, secondEndX, secondEndY, paint);

			String scaleName = String.valueOf((i * majorStep + minValue));
			paint.getTextBounds(scaleName, 0, scaleName.length(), bounds);
			// Labels sit 35% of the way from the rim toward the center. The baseline is half the
			// label's height below that point so the text centers on it.
			startX = startX + (centerX - startX) * 0.35f;
			startY = startY + (centerY - startY) * 0.35f;

			canvas.drawText(scaleName,
					(float) (startX - (textW / 2)),
					(float) ((startY) + bounds.height() / 2), paint);
		}

		// Draws ten minor ticks per major step at every tenth, including positions that coincide
		// with major ticks; 10 major steps give 101 minor ticks.
		for (int i = 0; i <= valueSpan / majorStep * 10; i++) {
			final float angle = -200 + i
					* stepAngle / 10.0f;
			final float startX = (float) (centerX + Math.cos(angle * Math.PI
					/ 180)
					* radial);
			final float startY = (float) (centerY + Math.sin(angle * Math.PI
					/ 180)
					* radial);

			final float endX = startX + (centerX - startX) * TICK_START_SCALE;
			final float endY = startY + (centerY - startY) * TICK_START_SCALE;

			final float secondEndX = startX + (centerX - startX)
					* MINOR_TICK_END_SCALE;
			final float secondEndY = startY + (centerY - startY)
					* MINOR_TICK_END_SCALE;
			canvas.drawLine(endX, endY, secondEndX, secondEndY, paint);
		}

		paint.setColor(theme.commonColor);
		paint.setTextSize((int) (0.12 * radial));
		
		String text = descriptor.getDisplayName();
		paint.getTextBounds(text, 0, text.length(), bounds);

		// The name is centered horizontally with its baseline 15% of the radius above the center.
		int nameX = (int) (centerX - bounds.width() / 2);
		int nameY = (int) (centerY - (int) (0.15 * radial));

		int nameWidth = bounds.width();
		canvas.drawText(text, nameX, nameY, paint);

		paint.setTextSize((int) (0.08 * radial));
		String unit = descriptor.getDefaultUnit().getName();

		paint.getTextBounds(unit, 0, unit.length(), bounds);
		// The unit follows the name's right edge in smaller text, with its baseline lowered by the
		// unit's own text height.
		canvas.drawText(unit, nameX + nameWidth, nameY + bounds.height(), paint);
	}

	public void setTheme(final Theme theme) {
		this.theme = theme;
	}

	public void setChannelDescriptor(final ChannelDescriptor descriptor) {
		this.descriptor = descriptor;

	}

}
