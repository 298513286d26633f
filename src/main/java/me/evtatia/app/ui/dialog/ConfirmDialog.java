/*
 * Centred, full-width confirmation dialog whose layout is set up in the constructor. Its title,
 * cancel and confirm views are handed to callers to fill and wire. Because the content is set and
 * the views looked up through the window at once, the getters return them before show is called.
 * An optional info line appears through setRemindInfo, and a caller-supplied item list is only
 * held for later retrieval.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

public class ConfirmDialog
  extends Dialog
{
  private TextView titleView;
  private TextView remindInfoView;
  private TextView cancelButton;
  private TextView sureButton;
  private List<Object> items;
  
  public ConfirmDialog(Context context)
  {
    super(context, R.style.Theme_EvtaTia_Dialog);
    
    setupWindow(context);
  }
  
  private void setupWindow(Context context)
  {
    Window window = getWindow();
    window.setContentView(R.layout.dialog_remind);
    WindowManager.LayoutParams params = window.getAttributes();
    // A full-width centred dialog.
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.CENTER;
    window.setAttributes(params);
    
    // findViewById returns null for an id missing from the layout; setRemindInfo checks for that,
    // but the getters return whatever was found.
    this.titleView = ((TextView)window.findViewById(R.id.title));
    this.remindInfoView = ((TextView)window.findViewById(R.id.remind_info));
    this.sureButton = ((TextView)window.findViewById(R.id.sure_btn));
    this.cancelButton = ((TextView)window.findViewById(R.id.cancle_btn));
    setCanceledOnTouchOutside(true);
  }
  
  public TextView getTitleView()
  {
    return this.titleView;
  }
  
  public void setRemindInfo(String info)
  {
    // The info view is revealed only for non-empty text. Passing empty text
    // later does not hide it again.
    if ((!TextUtils.isEmpty(info)) && (this.remindInfoView != null))
    {
      this.remindInfoView.setText(info);
      this.remindInfoView.setVisibility(View.VISIBLE);
    }
  }
  
  public TextView getCancelButton()
  {
    return this.cancelButton;
  }
  
  public List<Object> getItems()
  {
    return this.items;
  }
  
  public void setItems(List<Object> items)
  {
    this.items = items;
  }
  
  public TextView getSureButton()
  {
    return this.sureButton;
  }
}
