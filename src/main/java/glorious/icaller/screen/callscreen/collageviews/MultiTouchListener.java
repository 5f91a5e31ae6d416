package glorious.icaller.screen.callscreen.collageviews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drag with one finger and pinch-zoom with two. The view itself is translated and scaled, so its
 * parent draws it where it was put, also when the parent is captured into a bitmap.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * The touch point in the view's own coordinates. As the view follows the finger, the finger
     * stays over this point.
     */
    private float downX, downY;
    private float lastSpacing;

    public MultiTouchListener() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event) * view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays down.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                downX = event.getX(keep);
                downY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // In the parent's units, so that the scale set on the last move is undone.
                    float spacing = spacing(event) * view.getScaleX();
                    if (lastSpacing > 0 && spacing > 0) {
                        float scale = view.getScaleX() * spacing / lastSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    lastSpacing = spacing;
                } else {
                    // Local distances are scaled up to the parent's units.
                    view.setTranslationX(view.getTranslationX() + (event.getX() - downX) * view.getScaleX());
                    view.setTranslationY(view.getTranslationY() + (event.getY() - downY) * view.getScaleY());
                }
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
