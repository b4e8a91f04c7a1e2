package com.renrilin.advantage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent touch area whose click is passed on as a click on the adjust view it was given.
 */
public class TextAreaClickView
  extends View
{
  private View adjustView;

  public TextAreaClickView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setClickable(true);
    setSoundEffectsEnabled(false);
  }

  public void setAdjustView(View view)
  {
    this.adjustView = view;
  }

  @Override
  public boolean performClick()
  {
    // Sound effects are off, so this plays no sound but still runs this view's own listener.
    super.performClick();
    // False when no adjust view is set or its click had no handler.
    return this.adjustView != null && this.adjustView.performClick();
  }
}
