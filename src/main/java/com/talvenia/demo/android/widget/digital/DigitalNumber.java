/*
 * Draws the channel's current value as bold text whose right edge is held at a fixed point, and
 * re-fits the text size only when the string is longer than any drawn since the last reset.
 * Placement values are cached in fields on the first draw. resetProp, which setDescriptor also
 * calls, clears them so the next draw recomputes them. setValue stores the string and requests a
 * redraw.
 */
package com.talvenia.demo.android.widget.digital;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.talvenia.demo.android.theme.Theme;
import com.talvenia.demo.android.widget.WidgetLayout;
import com.talvenia.platform.channel.meta.ChannelDescriptor;

public class DigitalNumber extends View {

	private WidgetLayout widgetLayout = null;
	private String currentValue = "0.0";

	private int unitX = 0;
	private int corner = 0;
	private int valueX = 0;
	private int currentDigitNum = 0;
	private int currentTextSize = 0;

	private ChannelDescriptor descriptor = null;
	private Paint paint;
	private Theme theme;

	public DigitalNumber(final Context context) {
		super(context);
	}

	public DigitalNumber(final Context context,
			final WidgetLayout widgetLayout,
			final ChannelDescriptor descriptor,
			final Theme theme) {
		super(context);
		this.descriptor = descriptor;
		this.widgetLayout = widgetLayout;
		this.paint = new Paint();
		this.theme = theme;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		final int y = 0;
		final int width = widgetLayout.getWidth();
		final int height = widgetLayout.getHeight();

		paint.setStyle(Paint.Style.FILL);

		// A unitX of 0 marks the cached geometry as unset. Width 200 and height 100 give corner 20
		// and unitX 158, so the text ends at x 138.
		if (unitX == 0) {
			corner = (int) (0.2 * height);
			paint.setTextSize((int) (0.17 * height));
			paint.getTypeface();
			paint.setTypeface(Typeface.DEFAULT_BOLD);

			descriptor.getDefaultUnit().getName();
			unitX = width * 79 / 100;
		}

		String text = String.valueOf(currentValue);
		paint.setColor(theme.digitalValueColor);
		paint.setStrokeWidth(2.0f);
		int textWidth = 0;
		// The first draw after a reset, or a longer string such as "10.5" after "9.5", refits the
		// text. The size starts at 45% of the height and drops one step at a time until the left
		// edge clears a tenth of the width. Shorter strings drawn later keep the reduced size.
		if (text.length() > currentDigitNum) {
			currentTextSize = ((int) (0.45 * widgetLayout.getHeight()));
			paint.setTextSize(currentTextSize);
			textWidth = (int) paint.measureText(text);
			currentDigitNum = text.length();
			valueX = unitX - textWidth - corner;
			// shrink the text until it keeps a left margin of a tenth of the width
			final float minLeft = width / 10;
			while (valueX < minLeft) {
				currentTextSize--;
				paint.setTextSize(currentTextSize);
				textWidth = (int) paint.measureText(text);
				valueX = unitX - textWidth - corner;
			}
		} else {
			textWidth = (int) paint.measureText(text);
			valueX = unitX - textWidth - corner;
		}

		// The baseline sits at 85% of the height.
		canvas.drawText(text, valueX, (int) (0.85 * height) + y, paint);
	}

	protected void setValue(final String value) {

		currentValue = value;
		invalidate();

	}

	public void setTheme(final Theme theme) {
		this.theme = theme;
	}

	public ChannelDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(final ChannelDescriptor descriptor) {
		this.descriptor = descriptor;
		resetProp();
	}

	public void resetProp() {
		unitX = 0;
		currentDigitNum = 0;
	}

}
