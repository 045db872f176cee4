/*
 * A tab that slides sideways with a bounce when pressed and slides back on moveIn, keeping its
 * delegate informed. Each move flips selected and sets isAnimating before its animation starts, so
 * a second move is ignored until the first ends. onAnimationStart calls stateWillChange;
 * onAnimationEnd clears isAnimating and calls turnOn with the pressed image or turnOff with the
 * normal image. The delegate is the Context itself, so the hosting context must implement
 * BoucingTabDelegate.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import sg.eldaza.lpi.R;

public class BouncingTabView extends RelativeLayout implements View.OnTouchListener, Animation.AnimationListener {
	public boolean selected = false;
	BoucingTabDelegate delegate = null;
	/**
	 * True for the length of a slide; both move methods refuse to start while it is set.
	 */
	boolean isAnimating = false;
	/**
	 * Slide distance in dp from the tabmovement string resource, multiplied by screen density to
	 * get pixels.
	 */
	public int moveVariable = 0;
	private BouncingTabView tabView = this;
	
	private int onClickImageRes;
	private int originalImageRes;

	public BouncingTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		// Throws ClassCastException unless the context implements the delegate interface.
		delegate = (BoucingTabDelegate) context; 
		// Throws NumberFormatException if the resource is not a plain integer string.
		moveVariable = Integer.parseInt(context.getString(R.string.tabmovement));
		
	    TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.BouncingTabWidget);     
	    // index 0: pressed image, index 1: normal image
	    onClickImageRes = a.getResourceId(0, 0);
	    originalImageRes = a.getResourceId(1, 0);	    
	    setBackgroundResource(originalImageRes);
	    
	    a.recycle();
	}

	public BouncingTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BouncingTabView(Context context) {
		this(context, null);
	}

	public boolean onTouch(View arg0, MotionEvent arg1) {
	     switch (arg1.getAction() & MotionEvent.ACTION_MASK) {
	         case MotionEvent.ACTION_DOWN:
	        	if (!selected) {
	        		moveOut();
	        	}
	            break;
	         case MotionEvent.ACTION_HOVER_ENTER:
	        	 moveIn();
	       }
	    // Always consumes the event, so this view's own click handling never sees it.
	    return true;
	}
	
	public void moveOut() {
		if (!selected && !isAnimating) {
       		delegate.showSpinningCircleDialog(true);
       		// The spinner and touch disabling come before the slide starts; the delegate is
       		// expected to re-enable touches in its turnOn or turnOff.
       		delegate.disableTouches(this);
       		isAnimating = true;
       		selected = true;
       		final float densityMultiplier  = this.getContext().getResources().getDisplayMetrics().density;        
	        // Example: tabmovement 20 on a density-2 screen slides 40 px to the right over 300 ms.
	        TranslateAnimation move = new TranslateAnimation(0,moveVariable*densityMultiplier, 0, 0);      
			move.setInterpolator(new BounceInterpolator());
	        move.setDuration(300);
	        move.setFillEnabled(true);
	        move.setAnimationListener(this);
	        this.startAnimation(move);
		}
	}
	
	public void moveIn() {
		if (selected && !isAnimating) {
       		delegate.disableTouches(this);
       		isAnimating = true;
       		selected = false;
       		final float densityMultiplier  = this.getContext().getResources().getDisplayMetrics().density;        
	        // Same distance in the opposite direction, over 500 ms instead of 300.
	        TranslateAnimation move = new TranslateAnimation(0,moveVariable*-1*densityMultiplier, 0, 0);      
			move.setInterpolator(new BounceInterpolator());
	        move.setDuration(500);
	        move.setFillEnabled(true);
	        move.setAnimationListener(this);
	        this.startAnimation(move);
		}
	}

	public void onAnimationEnd(Animation arg0) {
		isAnimating = false;
		// selected was already flipped when the slide began, so it tells which way this animation
		// went.
		if (selected) {
			delegate.turnOn(this, onClickImageRes);
		} else {
			delegate.turnOff(this, originalImageRes);
		}
	}

	public void onAnimationRepeat(Animation arg0) {
	}

	public void onAnimationStart(Animation arg0) {
		delegate.stateWillChange(this);
	}

	public int getOnClickImageRes() {
		return onClickImageRes;
	}

}
