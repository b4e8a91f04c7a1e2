/*
 * Image view that tints its drawable with a colour filter while pressed and turns a press into a
 * click or a long click itself. Action 0 posts a runnable to ActivityMain.handler that calls
 * performLongClick after two seconds. Release, cancel or a later move outside the view removes
 * that runnable. Release performs a click only if the long press did not fire and the finger never
 * left the view's bounds.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickEffectImageView
  extends ImageView
{
  private final Rect bounds = new Rect();
  private final float density;
  /**
   * Set by the runnable so that the following release skips performClick.
   */
  private boolean longPressed;
  private final Runnable longPressRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      Log.e("test", "LONG");
      ClickEffectImageView.this.longPressed = true;
      ClickEffectImageView.this.performLongClick();
    }
  };
  /**
   * True once a move leaves the bounds; reset on each new press.
   */
  private boolean moved = false;
  private boolean touchable;
  
  public ClickEffectImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setTouchable(true);
    setSoundEffectsEnabled(true);
    this.density = getResources().getDisplayMetrics().density;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    // When not touchable or without a drawable, the event is not consumed and no tint is shown.
    if (this.touchable && getDrawable() != null) {
      switch (event.getAction())
      {
      case 0: 
        getDrawable().setColorFilter(805306368, PorterDuff.Mode.SRC_ATOP);
        invalidate();
        // Bounds are in parent coordinates, so move positions are shifted by getLeft and getTop
        // before testing.
        this.bounds.set(getLeft(), getTop(), getRight(), getBottom());
        this.moved = false;
        this.longPressed = false;
        // Long press fires after two seconds unless the touch ends first
        ActivityMain.handler.postDelayed(this.longPressRunnable, 2000L);
        handled = true;
        break;
      case 1: 
        getDrawable().clearColorFilter();
        invalidate();
        ActivityMain.handler.removeCallbacks(this.longPressRunnable);
        if (!this.longPressed && !this.moved) {
          performClick();
        }
        handled = true;
        break;
      case 2: 
        // The first move outside clears the tint but leaves the long press pending. Later moves
        // only cancel it and are not reported as handled.
        if (this.moved) {
          ActivityMain.handler.removeCallbacks(this.longPressRunnable);
          break;
        }
        if (!this.bounds.contains(getLeft() + (int)event.getX(), getTop() + (int)event.getY())) {
          getDrawable().clearColorFilter();
          invalidate();
          this.moved = true;
        }
        handled = true;
        break;
      case 3: 
        getDrawable().clearColorFilter();
        invalidate();
        ActivityMain.handler.removeCallbacks(this.longPressRunnable);
        handled = true;
        break;
      default: 
        break;
      }
    }
    return handled;
  }
  
  public void setTouchable(boolean touchable)
  {
    this.touchable = touchable;
  }
}
