/*
 * Draws a gauge needle as a thin triangle that ends in a round cap. The view is sized and placed
 * from the dial circle so the cap sits on the circle's center and the tip points left. Only the
 * theme's pointer color is read at draw time, and nothing in this class rotates the view.
 */
package com.talvenia.demo.android.widget.radial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.talvenia.demo.android.theme.Theme;

public class PointerView extends View {
    private Paint paint;
    private Path path;
    private Point start = new Point();
    private Point end = new Point();
    private Theme theme;

    public PointerView(final Context context) {
        super(context);
    }

    public PointerView(final Context context, final RadialWidget.Circle circle, final Theme theme) {
        super(context);
        paint = new Paint();
        path = new Path();
        this.theme = theme;

        // Length is 90% and thickness 7% of the radius. For radius 100 this gives width 90, height
        // 7 and margins (cx - 87, cy - 3), so the cap centered at local (87, 3) lands on (cx, cy).
        final int width = (int)(0.9 * circle.radius);
        final int height = (int)(0.07 * circle.radius);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(circle.center.x - width + height / 2, circle.center.y - height / 2, 0, 0);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        setLayoutParams(params);
    }
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(theme.pointerColor);

        final int width = getLayoutParams().width;
        final int height = getLayoutParams().height;

        final int rc = (height / 2);
        canvas.drawCircle(width - rc, rc, rc, paint);

        start.set(0, rc);
        end.set(width - rc, rc);
        // The triangle runs from the left tip to the cap center with a half-height of 60% of the
        // cap radius, which is 1 px for a cap radius of 3.
        path = getTriangleLight(start, end, (int)(0.6 * rc));

        canvas.drawPath(path, paint);
    }

    private Path getTriangleLight(final Point start, final Point end, final int height) {
        final Path path = new Path();

        path.moveTo(start.x, start.y);
        path.lineTo(end.x, end.y - height);
        path.lineTo(end.x, end.y + height);
        path.lineTo(start.x, start.y);

        return path;
    }

    public void setTheme(final Theme theme) {
        this.theme = theme;
    }
}
