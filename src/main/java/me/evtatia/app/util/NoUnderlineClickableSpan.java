/*
 * Clickable span that draws its text in the paint's link color without an underline.
 */
package me.evtatia.app.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {
  @Override
  public void updateDrawState(TextPaint ds) {
    ds.setColor(ds.linkColor);
    ds.setUnderlineText(false);
  }
}
