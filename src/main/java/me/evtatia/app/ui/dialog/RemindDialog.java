/*
 * Two-button reminder dialog whose title, info and button texts can be set before or after it is
 * created. Each setter saves its text in a field and writes it to the view only when the view
 * exists and StringUtil.isEmpty is false. onCreate replays the saved texts, so values set early
 * still appear. Both buttons dismiss the dialog through DialogUtil before calling the caller's
 * listener, if one is set.
 */
package me.evtatia.app.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.util.DialogUtil;
import me.evtatia.app.utils.StringUtil;

public class RemindDialog
  extends BaseDialog
{
  private String rightText;
  private String leftText;
  private String titleText;
  private String infoText;
  private android.view.View.OnClickListener rightClickListener;
  private android.view.View.OnClickListener leftClickListener;
  private TextView rightButton;
  private TextView leftButton;
  private TextView titleView;
  private TextView infoView;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_remind2);
    this.titleView = ((TextView)findViewById(R.id.title));
    this.infoView = ((TextView)findViewById(R.id.remind_info));
    this.rightButton = ((TextView)findViewById(R.id.btn_right));
    this.leftButton = ((TextView)findViewById(R.id.btn_left));
    // Replays values set before creation; a null or empty value keeps whatever text the layout
    // already has.
    setTitleText(this.titleText);
    setRightText(this.rightText);
    setLeftText(this.leftText);
    setInfoText(this.infoText);
    this.leftButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
	public void onClick(View v)
      {
        // Dismissal happens before the listener runs, so the listener sees the dialog already
        // closing.
        DialogUtil.dismissDialog(RemindDialog.this);
        if (RemindDialog.this.leftClickListener != null) {
          RemindDialog.this.leftClickListener.onClick(v);
        }
      }
    });
    this.rightButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
	public void onClick(View v)
      {
        // Same order as the left button: dismiss first, then the optional listener.
        DialogUtil.dismissDialog(RemindDialog.this);
        if (RemindDialog.this.rightClickListener != null) {
          RemindDialog.this.rightClickListener.onClick(v);
        }
      }
    });
  }
  
  public RemindDialog(Activity context)
  {
    super(context);
  }
  
  public void setTitleText(String string)
  {
    this.titleText = string;
    // The text is kept even when the view is missing, so onCreate can apply it later.
    if ((!StringUtil.isEmpty(string)) && (this.titleView != null)) {
      this.titleView.setText(this.titleText);
    }
  }
  
  public void setRightText(String string)
  {
    this.rightText = string;
    if ((!StringUtil.isEmpty(string)) && (this.rightButton != null)) {
      this.rightButton.setText(this.rightText);
    }
  }
  
  public void setLeftText(String string)
  {
    this.leftText = string;
    if ((!StringUtil.isEmpty(string)) && (this.leftButton != null)) {
      this.leftButton.setText(this.leftText);
    }
  }
  
  public void setInfoText(String info)
  {
    this.infoText = info;
    if ((!StringUtil.isEmpty(info)) && (this.infoView != null)) {
      this.infoView.setText(this.infoText);
    }
  }
  
  public void setRightClickListener(android.view.View.OnClickListener _l)
  {
    this.rightClickListener = _l;
  }
}
