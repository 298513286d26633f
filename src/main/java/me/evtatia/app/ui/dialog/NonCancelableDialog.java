/*
 * Dialog that cannot be cancelled by the back key or an outside touch once shown; both flags are
 * set right after super.show.
 */
package me.evtatia.app.ui.dialog;

import android.content.Context;

public class NonCancelableDialog
  extends SafeDialog
{
  public NonCancelableDialog(Context context, int theme)
  {
    super(context, theme);
  }
  
  @Override
public void show()
  {
    super.show();
    setCancelable(false);
    setCanceledOnTouchOutside(false);
  }
}
