package com.renrilin.advantage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Layout that reports a horizontal fling to its listener and passes every touch on to its
 * children; it never takes a touch away from them.
 */
public class SwipeView
  extends FrameLayout
{
  public interface PageChangeListener
  {
    void onSwipeLeft();

    void onSwipeRight();
  }

  private final GestureDetector detector;
  private final float minDistance;
  private PageChangeListener listener;

  public SwipeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // 60 dp in pixels: on a density 2.0 screen a swipe must cover 120 px.
    this.minDistance = 60 * getResources().getDisplayMetrics().density;
    this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
    {
      @Override
      public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
      {
        // start can be null when the detector did not see the down event.
        if (start == null || SwipeView.this.listener == null) {
          return false;
        }
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        // Only a mainly horizontal fling over the minimum distance counts as a swipe.
        if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < SwipeView.this.minDistance) {
          return false;
        }
        // A finger moving left gives a negative dx.
        if (dx < 0) {
          SwipeView.this.listener.onSwipeLeft();
        } else {
          SwipeView.this.listener.onSwipeRight();
        }
        return true;
      }
    });
  }

  public void setPageChangeListener(PageChangeListener listener)
  {
    this.listener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Every event is watched here; returning false leaves the event with the child.
    this.detector.onTouchEvent(event);
    return false;
  }

  /**
   * Receives a gesture only when no child took it; the down event was already given to the
   * detector by onInterceptTouchEvent.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Feeding the down event a second time would restart the gesture. Returning true keeps the
    // rest of the gesture coming here.
    if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
      this.detector.onTouchEvent(event);
    }
    return true;
  }
}
