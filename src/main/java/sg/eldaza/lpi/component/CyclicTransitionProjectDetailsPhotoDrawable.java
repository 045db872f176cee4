/*
 * Cross-fades endlessly through its layers: each layer is held for pauseDuration ms, then fades
 * out while the next fades in over duration ms, after which the next becomes current and the
 * fragment is told which thumbnail to select. The state lives in transitionStatus, startTimeMillis
 * and currentDrawableIndex, and draw advances it from the uptime clock, then calls invalidateSelf
 * so another frame follows. startTransition must run before the first draw, since transitionStatus
 * is null until then and the switch would throw. changeImage jumps straight to a chosen layer.
 */
package sg.eldaza.lpi.component;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.Callback;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;

import sg.eldaza.lpi.fragment.ProjectDetailsFragment;

public class CyclicTransitionProjectDetailsPhotoDrawable extends TransitionDrawable implements Callback {
    protected enum TransitionState { STARTING, PAUSED, RUNNING };
    /**
     * Fade level 0 to 255 of the incoming layer; the outgoing layer is drawn at 255 minus this.
     */
    protected int alpha = 0;
    protected int fromAlpha;
    protected int toAlpha;
    protected int nextDrawableIndex;
    protected int currentDrawableIndex;
    protected long duration;
    protected long pauseDuration;
    /**
     * Uptime at which the current pause or fade began.
     */
    protected long startTimeMillis;
    protected TransitionState transitionStatus;
    protected Drawable[] drawables;
    protected ProjectDetailsFragment projectDetailsFrag;
     
    public CyclicTransitionProjectDetailsPhotoDrawable(Drawable[] layers, ProjectDetailsFragment projectDetailsFrag) {
        super(layers);
        this.drawables = layers;
        this.projectDetailsFrag = projectDetailsFrag;
    }

    public void startTransition(int durationMillis, int pauseTimeMillis) {
        this.fromAlpha = 0;
        this.toAlpha = 255;
        this.duration = durationMillis;
        this.pauseDuration = pauseTimeMillis;
        this.startTimeMillis = SystemClock.uptimeMillis();
        // Starts paused, so layer 0 is shown for pauseTimeMillis before the first fade.
        this.transitionStatus = TransitionState.PAUSED;
        this.currentDrawableIndex = 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        boolean done = true;

        switch (transitionStatus) {
            case STARTING:
                done = false;
                transitionStatus = TransitionState.RUNNING;
                break;
            case PAUSED:
                if (SystemClock.uptimeMillis() - startTimeMillis >= pauseDuration) {
                    done = false;
                    // The clock restarts here so the fade is measured from the end of the pause.
                    startTimeMillis = SystemClock.uptimeMillis(); // going from paused to running
                    transitionStatus = TransitionState.RUNNING;
                }
                break;
        }

        if (startTimeMillis >= 0) {
            // Example: duration 1000 and 250 ms into the fade give 0.25, so alpha is 255 * 0.25 =
            // 63.75, truncated to 63.
            float normalized = (float) (SystemClock.uptimeMillis() - startTimeMillis) / duration;
            done = normalized >= 1.0f;

            normalized = Math.min(normalized, 1.0f);
            alpha = (int) (fromAlpha + (toAlpha - fromAlpha) * normalized);
        }

        if (transitionStatus == TransitionState.RUNNING) {
            // Wraps past the last layer: with 3 layers, current 2 gives next 0.
            int nextDrawableIndex1 = (currentDrawableIndex + 1 < drawables.length) ? currentDrawableIndex + 1 : 0;
            // A current index of -1, left by changeImage(0), becomes the last layer; next was
            // computed first and is still 0.
            if (currentDrawableIndex < 0) currentDrawableIndex = drawables.length - 1;
            
            Drawable currentDrawable = getDrawable(currentDrawableIndex);
            Drawable nextDrawable = getDrawable(nextDrawableIndex1);

            currentDrawable.setAlpha(255 - alpha);
            currentDrawable.draw(canvas);
            // Alpha is put back to 255 so the layer is left opaque for any other drawing of it.
            currentDrawable.setAlpha(255);

            if (alpha > 0) {
                nextDrawable.setAlpha(alpha);
                nextDrawable.draw(canvas);
                nextDrawable.setAlpha(255);
            }

            // Fade finished: the incoming layer becomes current and the next pause starts now.
            if (done) {
            	projectDetailsFrag.updateSelectedThumbnail(nextDrawableIndex1);
            	currentDrawableIndex = nextDrawableIndex1;
                startTimeMillis = SystemClock.uptimeMillis();
                transitionStatus = TransitionState.PAUSED;
            }
        } else {
            // While paused only the current layer is drawn, at its own alpha.
            getDrawable(currentDrawableIndex).draw(canvas);
        }
        // A new frame is requested every time, so the clock keeps being checked even during a
        // pause.
        invalidateSelf();
    }

    /**
     * Setting start to 0 makes the next draw see the fade as complete: with selectedIdx 2, current
     * becomes 1, next is 2 at full alpha, the fragment is told 2, current becomes 2, and a fresh
     * pause begins.
     */
    public void changeImage(int selectedIdx) {
        startTimeMillis = 0;
        transitionStatus = TransitionState.PAUSED;
        currentDrawableIndex = selectedIdx-1;
        transitionStatus = TransitionState.RUNNING;
    }
    
	public int getNextDrawableIndex() {
		return nextDrawableIndex;
	}
	
	public void setNextDrawableIndex(int nextDrawableIndex) {
		this.nextDrawableIndex = nextDrawableIndex;
	}
	
	public int getCurrentDrawableIndex() {
		return currentDrawableIndex;
	}
	
	public void setCurrentDrawableIndex(int currentDrawableIndex) {
		this.currentDrawableIndex = currentDrawableIndex;
	}

}
