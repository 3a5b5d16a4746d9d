/*
 * Makes a standard SeekBar vertical. Width and height are swapped when it is measured and when its
 * size changes, and the canvas is rotated by -90 degrees before drawing. Touch Y is mapped to
 * progress so that the top edge gives the maximum.
 */
package com.torsaria.rgblightscamera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** Vertical SeekBar sub-class of SeekBar */
public class VerticalSeekBar extends SeekBar
{
	public VerticalSeekBar(Context context)
	{
		super(context);
	}
	
	public VerticalSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
    @Override
	protected void onDraw(Canvas c) 
	{
        // Rotating by -90 degrees moves the horizontal track above the origin. Translating by
        // -height brings it back into view, running from bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }
	
	@Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Measures as if horizontal by passing the specs swapped, then swaps the measured size
		// back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());       
    }
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
        super.onSizeChanged(h, w, oldh, oldw);
    }

	@Override 
	public boolean onTouchEvent(MotionEvent event) 
	{
        if(!isEnabled()) 
        	return false;

        switch(event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // With max 10, height 200 and touch y 50: 10*50/200 = 2.5 truncates to 2, so
                // progress becomes 8.
                setProgress(getMax() - (int)(getMax() * event.getY() / getHeight()));
                // Re-reports the size so the superclass recomputes its drawable bounds with
                // swapped dimensions after the progress changes.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            default:
                break;
        }
        return true;
    }
}
