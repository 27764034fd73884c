/*
 * Draws a radial gauge as three stacked child views (dial background, needle and details) that
 * share one Circle, computed from the layout size and the arc's start and end angles. The
 * constructor runs buildWiget, which sizes the circle once through prepare before it creates the
 * children, so the children exist before any setter uses them. setValue maps a channel value
 * linearly onto the arc and rotates the needle, keeping the angle for the next call; setTheme and
 * setChannelDescriptor pass their argument to the child views that take it and redraw them.
 */
package com.talvenia.demo.android.widget.radial;

import android.content.Context;
import android.graphics.Point;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.theme.Theme;
import com.talvenia.demo.android.widget.WidgetLayout;
import com.talvenia.demo.android.widget.WidgetView;
import com.talvenia.demo.android.widget.WidgetViewHandler;
import com.talvenia.droid.client.layout.LayoutItem;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class RadialWidget extends WidgetView  implements WidgetViewHandler{

	private RadialView background;
	private PointerView needle;
	private RadialDetails details;
	private Circle circle = null;

	/**
	 * Arc limits in the widget's own degrees, where 0 is the left side, 90 the top and 180 the
	 * right; the default -20..200 spans 220 degrees and dips below the horizontal at both ends.
	 */
	private int startAngle = -20;
	private int endAngle = 200;
	
	/**
	 * Needle rotation set by the last setValue; the next animation starts from here.
	 */
	private float currentAngle = 0;
	
	private Context context;
	
	public RadialWidget(Context context, ChannelDescriptor cd, WidgetLayout wl, LayoutItem li, Theme theme) {
		super(context, cd, wl, li);
		this.descriptor = cd;
		this.theme = theme;
		this.context = context;
		buildWiget();
	}

	@Override
	public void buildWiget() {
		if(!prepared) {
			prepare();
			prepared = true;
		}
		// All three children get the same Circle, so prepare must have run first; later addView
		// calls stack the needle over the background and the details on top.
		background = new RadialView(getContext(), circle,descriptor, theme);
		addView(background);
		needle = new PointerView(getContext(), circle, theme);
		addView(needle);
		details = new RadialDetails(getContext(), circle, descriptor, theme);
		addView(details);
	}
	
	@Override
	public void prepare() {
		//centrowanie
		 int mWidth = widgetLayout.getWidth();
	     int mHeight = widgetLayout.getHeight();
	     int cx;
	     int cy;
	     int radius;
	    
        boolean c0 = false;
        boolean c90 = false;
        boolean c180 = false;
        boolean c270 = false;
        
        if( startAngle <= 0 && 0 <= endAngle) c0 = true;
        if( startAngle <= 90 && 90 <= endAngle) c90 =  true;
        if( startAngle <= 180 && 180 <= endAngle) c180 = true;
        if( startAngle == -90 || endAngle ==270) c270 = true;
        
        // Screen angles make sin the height above the centre and cos the horizontal offset; the
        // defaults become 200 and -20, with sines of about -0.34 and cosines of about -0.94 and
        // 0.94.
        int startAX = changeAngleSystem(startAngle);
        int endAX = changeAngleSystem(endAngle);
        
        
        //siny
        double siStart = Math.sin(Math.toRadians(startAX));
        double siEnd = Math.sin(Math.toRadians(endAX));
        double coStart = Math.cos(Math.toRadians(startAX));
        double coEnd = Math.cos(Math.toRadians(endAX));
        // When both ends are at or above the horizontal, 30% of the height is reserved below; a
        // dip of less than 0.3 shrinks the reserve (minSin -0.1 leaves 20%); the defaults, at
        // about -0.34, use the full height.
        double minSin = Math.min(siStart, siEnd);
        if (minSin < 0.0)
        {
            if (minSin > -0.3) mHeight = (int) (mHeight - (0.3 + minSin) * mHeight); 
        }
        else mHeight = (int) (mHeight - 0.3 * mHeight); // 30% of the height is reserved below the arc
        
        //height
        float heightValue = 0.0f;
        // heightValue counts the arc's height in radii, from the top (heightValueTop) to the
        // lowest point; the defaults give 1 + 0.34 = 1.34.
        if (c90) // if the arc reaches the top
            heightValue += 1.0f;
        else            
            heightValue += (float) ( Math.max(siStart, siEnd) > 0.0f ? Math.max(siStart, siEnd) : 0.0f);       
        
        float heightValueTop = heightValue;
        
        if (c270) // if the arc reaches the bottom
        	heightValue += 1.0f;
        else
            heightValue += (float) ( Math.min(siStart, siEnd) < 0.0f ? -Math.min(siStart, siEnd) : 0.0f);
            
        //width
        float widthValue = 0.0f;
        // widthValue counts radii left (widthValueLeft) and right of the centre; the defaults
        // reach both sides, giving 2.
        if (c0) // if the arc reaches the left side
            widthValue += 1.0f;
        else            
            widthValue += (float) ( Math.min(coStart, coEnd) < 0.0f ? -Math.min(coStart, coEnd) : 0.0f);
        
        float widthValueLeft = widthValue;
        
        if (c180) // if the arc reaches the right side
        	widthValue += 1.0f;
        else
            widthValue += (float) ( Math.max(coStart, coEnd) > 0.0f ? Math.max(coStart, coEnd) : 0.0f);
        
        // Largest radius that fits both ways; a 400x300 layout with the defaults gives min(400/2,
        // 300/1.34) = 200.
        radius = (int) Math.min(mWidth/widthValue, mHeight/heightValue);
        
        // Centres the arc's bounding box, then moves in by its left and top extent; for 400x300
        // this yields cx = 200 and cy = 15.8 + 200, truncated to 215.
        cx = (int) ((mWidth - radius*widthValue)/2.0f + radius*widthValueLeft);
        cy = (int) ((mHeight - radius*heightValue)/2.0f + radius*heightValueTop);
        
        circle = new Circle(cx,cy,radius);
	}
	
	// converts the widget angle into the screen coordinate system
	private int  changeAngleSystem(int angle) {
		return 180 - angle;
	}
	
	@Override
	public void setValue(String value) {
		
	}
	
	@Override
	public void setValue(float value) {
		// With min 0, max 100 and the 220-degree span, value 50 gives -20 + 50 * 220 / 100 = 90;
		// values outside min..max turn the needle past the arc ends.
		float alpha = startAngle+(value-descriptor.getMinValue().intValue())*Math.abs(endAngle-startAngle)*1.0f/(descriptor.getMaxValue().intValue()-descriptor.getMinValue().intValue());	
		
		// The pivot is half the needle's height in from its right end and vertically centred, and
		// it is taken from the needle's current size on each call.
		ViewHelper.setPivotX(needle, needle.getWidth() - needle.getHeight()/2);
		ViewHelper.setPivotY(needle, needle.getHeight()/2.0f);
		
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new LinearInterpolator());
		// With zero duration the needle lands at alpha at once.
		ObjectAnimator animator = ObjectAnimator.ofFloat(needle, "rotation", currentAngle, alpha);	
		set.play(animator);
		set.setDuration(0).start();
		
		currentAngle = alpha;
		details.setValue(String.valueOf(value));
	}

	@Override
	public void setTheme(Theme theme) {
		super.setTheme(theme);
		background.setTheme(theme);
		background.invalidate();
		needle.setTheme(theme);
		needle.invalidate();
		details.setTheme(theme);
		details.invalidate();	
	}
	
	@Override
	public void setChannelDescriptor(ChannelDescriptor descriptor) {
		// A null descriptor, or one whose integer max is not above min, would make the span in
		// setValue zero or negative; it shows a toast and keeps the previous descriptor.
		if(descriptor == null || descriptor.getMaxValue().intValue()-descriptor.getMinValue().intValue()<=0 ) {
			Toast.makeText(context, context.getString(R.string.msg_widget_minmax_error), Toast.LENGTH_SHORT).show();
		} else {
			super.setChannelDescriptor(descriptor);
			background.setChannelDescriptor(descriptor);
			background.invalidate();
			details.setChannelDescriptor(descriptor);
			details.invalidate();	
		}
	}
	
	public class Circle {
		public Point center;
		public int radius;
		
		public Circle(int cx, int cy, int radius) {
			this.center = new Point(cx, cy);
			this.radius = radius;
		}
	}

}
