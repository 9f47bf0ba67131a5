/*
 * Horizontal Gallery that draws the selected child after the others so it appears on top, and
 * wraps each child's drawing in a matrix taken from a Camera and applied around the child's
 * centre. Held keys shorten the scroll animation and sound effects are suppressed. Layout and
 * measure refresh the cached centre of the content area.
 */
package com.norveto.pengyun_domybox.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;

import com.norveto.pengyun_domybox.utils.ScreenUtils;

public class GameFancyCoverFlow extends Gallery {

	private static final String TAG = "FancyCoverFlow";	
	@SuppressWarnings("unused")
	private Resources resources;	
	private Context context;
	private int mCoverflowCenter;
	private Camera mCamera = new Camera();
	private final int SCALE = 0;
	private Matrix mMatrix = new Matrix();
		
	/*****************************************************/
	// constructors and initializers.
	
	public GameFancyCoverFlow(Context context) {
		super(context);
		init(context);
	}

	public GameFancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GameFancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	private void init(Context context) {
		this.context = context;
		this.resources = getResources();
		setStaticTransformationsEnabled(true); // Enable getChildStaticTransformation
	}
	
	/**
	 * Change the drawing order of child views of Gallery, make the selected view the last child.
	 * Then the selected View will be drawn after all other views were drawn, so it can be shown atop all other views.
	 * 
	 */
	@Override
    protected int getChildDrawingOrder(int childCount, int i) {
		// Index of the selected child among the visible ones; negative when nothing is selected or
		// it lies left of the first visible child, in which case the natural order is kept.
		int selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();
		if (selectedIndex < 0) {
			return i;
		} else {
			if (i == selectedIndex) {
				return childCount - 1;
			}
		} 
		// Example with 5 children and selected index 2: i = 0..4 map to 0, 1, 4, 3, 2, so children
		// right of the selection draw in reverse and the selected one draws last.
		if (i >= selectedIndex) {
			return childCount - 1 - i + selectedIndex;
		}
		return i;
	}
	
	// Horizontal center of the content area, excluding padding
    protected int getCenterOfCoverflow()
    {
        return ((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1) + getPaddingLeft();
    }
    
    protected int getCenterOfView(View view)
    {
        return view.getLeft() + view.getWidth() / 2;
    }
    
    protected float calculateOffsetOfCenter(View view)
    {
        int pCenter = getCenterOfCoverflow();
        int cCenter = getCenterOfView(view);
        // Signed distance of the child's centre from the content centre as a fraction of that
        // centre, clamped to [-1, 1]; e.g. centres 750 and 500 give 0.5, while 1200 gives 1.4,
        // clamped to 1.
        float offset = (float)(cCenter - pCenter) / (float) pCenter;
        offset = Math.max(Math.min(offset, 1.0f), -1.0f);
        return offset;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A held key (repeat count 2 or more) scrolls with 230 ms animations, a single press with
        // 600 ms.
        if (event.getRepeatCount() >= 2) {
            setAnimationDuration(230);
        } else {
            setAnimationDuration(600);
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Empty override, so no sound plays for any soundId.
     */
    @Override
    public void playSoundEffect(int soundId){

    }

    @Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    	boolean ret;
    	float centerOffset = calculateOffsetOfCenter(child);
    	
    		getTransformationMatrix(child, centerOffset);
    		child.setAlpha(1.0f);
    	
        // Saving and restoring around the concat keeps this child's matrix from affecting the next
        // child.
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        ret = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return ret;
	}
	private void getTransformationMatrix(View view, float offset){
    	int centerX = view.getLeft() + (view.getMeasuredWidth() / 2);
    	int centerY = view.getMeasuredHeight() / 2;

        ScreenUtils.getInstance().getScreenDensity((Activity) context);
	   	mCamera.save();
    	mCamera.getMatrix(mMatrix);
        mCamera.restore();

        // The pre and post translations make the camera matrix act around the child's centre
        // instead of the canvas origin.
        mMatrix.preTranslate(-centerX,-centerY);
        mMatrix.postTranslate(centerX,centerY);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Recomputed here and in onMeasure because it depends on the current width and padding.
		mCoverflowCenter = getCenterOfCoverflow();
		Log.d(TAG, "onLayout, mGalleryFlowCenterX = " + mCoverflowCenter);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mCoverflowCenter = getCenterOfCoverflow();		
	}
}
