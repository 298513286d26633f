/*
 * Progress dialog with an optional text label, using a full-screen theme on request and never
 * closing on an outside touch.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.util.LogUtil;

public class LoadingDialog
  extends Dialog
{
  private TextView label;
  
  public LoadingDialog(Context context)
  {
    this(context, false);
  }
  
  public LoadingDialog(Context context, boolean fullScreen)
  {
    super(context, fullScreen ? R.style.Theme_EvtaTia_Dialog_FullScreen : R.style.Theme_EvtaTia_Dialog);
    setCanceledOnTouchOutside(false);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_progress);
    this.label = ((TextView)findViewById(R.id.label));
  }
  
  public void setMessage(String message)
  {
    // setMessage may be called before onCreate, so it tries the lookup itself; if no label is
    // found the text is dropped without error.
    if (this.label == null) {
      this.label = ((TextView)findViewById(R.id.label));
    }
    if (this.label != null) {
      this.label.setText(message);
    }
  }
  
  @Override
public void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Dismisses if still showing on detach, and logs any exception instead of throwing it.
    try
    {
      if ((getWindow() != null) && (isShowing())) {
        dismiss();
      }
    }
    catch (Exception e)
    {
      LogUtil.logError(e.getMessage());
    }
  }
}
