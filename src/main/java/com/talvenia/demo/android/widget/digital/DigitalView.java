/*
 * Draws the fixed labels of a digital widget: the channel's display name across the top, shrunk to
 * fit inside the padding, and the unit name starting at three quarters of the width near the
 * bottom. Unit text is split on '^' into a base and a smaller, raised exponent. A long unit that
 * contains '/' is broken after the slash onto two lines. Everything is recomputed on each draw
 * from the widget layout and the descriptor, so setDescriptor and setTheme take effect on the next
 * invalidate.
 */
package com.talvenia.demo.android.widget.digital;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.theme.Theme;
import com.talvenia.demo.android.widget.WidgetLayout;
import com.talvenia.platform.channel.meta.ChannelDescriptor;

public class DigitalView extends View {

	private ChannelDescriptor descriptor = null;
	private WidgetLayout widgetLayout = null;

	private int unitX = 0;
	private int corner = 0;
	private RectF mRectF = new RectF();

	private Paint paint;
	private Theme theme;

	public DigitalView(final Context context, final WidgetLayout widgetLayout,
			final ChannelDescriptor descriptor, final Theme theme) {
		super(context);
		this.descriptor = descriptor;
		this.widgetLayout = widgetLayout;
		this.paint = new Paint();
		this.theme = theme;
		final Typeface myTypeface = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/roboto-light.ttf");
		final Typeface myTypefaceStyle = Typeface.create(myTypeface,
				Typeface.NORMAL);
		paint.setTypeface(myTypefaceStyle);
		setBackgroundResource(R.drawable.background_one_150_alpha);

	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		final int x = 0;
		final int y = 0;
		final int width = widgetLayout.getWidth();
		final int height = widgetLayout.getHeight();
		// Padding is 15% of the height; with width 200 and height 100 the name must fit in 200 - 2
		// * 15 = 170 px.
		corner = ((int) (0.15 * height));

		paint.setStyle(Paint.Style.FILL);

		paint.setColor(theme.digitalUnitColor);
		paint.setStrokeWidth(1.0f);

		int textSize = ((int) (0.25 * height));
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		paint.setTextSize(textSize);
		String name = descriptor.getDisplayName();
		int nameWidth = ((int) paint.measureText(name));
		while (nameWidth > width - corner * 2) {
			textSize = textSize - 1;
			paint.setTextSize(textSize);
			nameWidth = ((int) paint.measureText(name));
		}
		// The name's baseline sits at 30% of the height, indented by the padding.
		canvas.drawText(descriptor.getDisplayName(), x + corner, (int) (0.30 * height)
				+ y, paint);

		paint.setTextSize((int) (0.20 * height));
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setStyle(Paint.Style.FILL);

		String text = descriptor.getDefaultUnit().getName();
		int unitWidth = (int) paint.measureText(text);

		unitX = width * 75 / 100;
		// A caret splits the unit even when it also contains '/': "m/s^2" draws "m/s" at size 20%
		// on the 85% baseline, then "2" at size 10% just after it on the raised 80% baseline.
		if (text.contains("^")) {

			canvas.drawText(text.substring(0, text.indexOf("^")), unitX,
					(int) (0.85 * height) + y, paint);
			unitX = unitX
					+ ((int) paint.measureText(text.substring(0,
							text.indexOf("^"))));

			paint.setTextSize((int) (0.10 * height));
			canvas.drawText(text.substring(text.indexOf("^") + 1), unitX,
					(int) (0.80 * height) + y, paint);

		} else {

			// The split threshold is 20% of the width plus half the padding, which is 47 px for
			// width 200 and height 100. The part up to and including the slash goes on the 65%
			// baseline and the rest on the 85% baseline.
			if ((unitWidth > width * 20 / 100 + corner / 2) && text.contains("/")) {
				canvas.drawText(text.substring(0, text.indexOf("/") + 1),
						unitX, (int) (0.65 * height) + y, paint);
				String strLine2 = text.substring(text.indexOf("/") + 1);
				if (strLine2.contains("^")) {
					canvas.drawText(
							strLine2.substring(0, strLine2.indexOf("^")), unitX,
							(int) (0.85 * height) + y, paint);
					unitX = unitX
							+ ((int) paint.measureText(strLine2.substring(0,
									strLine2.indexOf("^"))));

					paint.setTextSize((int) (0.10 * height));
					canvas.drawText(strLine2.substring(strLine2.indexOf("^") + 1), unitX,
							(int) (0.80 * height) + y, paint);

				} else {
					canvas.drawText(strLine2, unitX,
							(int) (0.85 * height) + y, paint);
				}

			} else {
				canvas.drawText(text, unitX, (int) (0.85 * height) + y, paint);
			}

		}

	}

	public void setTheme(final Theme theme) {
		this.theme = theme;
	}

	public ChannelDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(final ChannelDescriptor descriptor) {
		this.descriptor = descriptor;
	}

}
