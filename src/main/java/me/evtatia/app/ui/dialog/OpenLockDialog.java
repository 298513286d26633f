/*
 * Centred, content-sized dialog with a single confirm button that closes it; touching outside also
 * closes it.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmetro.evtatia.R;

public class OpenLockDialog
  extends Dialog
  implements View.OnClickListener
{
  private TextView confirmButton;
  
  public OpenLockDialog(Context context, int theme)
  {
    super(context, theme);
    // Content is set in the constructor, so the button can be found and wired immediately.
    setContentView(R.layout.dialog_open_lock);
    
    this.confirmButton = ((TextView)findViewById(R.id.btn_sure));
    this.confirmButton.setOnClickListener(this);
    
    setCanceledOnTouchOutside(true);
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // The dialog is content-sized and centred.
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.CENTER;
    window.setAttributes(params);
  }
  
  public OpenLockDialog(Context context)
  {
    this(context, R.style.Theme_EvtaTia_Dialog);
  }
  
  @Override
public void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Closes the dialog if it is still showing when its window is detached.
    if ((getWindow() != null) && (isShowing())) {
      dismiss();
    }
  }
  
  @Override
public void onClick(View v)
  {
    // The isShowing check keeps a repeated click from dismissing twice.
    if (isShowing()) {
      dismiss();
    }
  }
}
