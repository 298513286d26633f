/*
 * Wrapper that builds and shows a list dialog of string items; tapping an item cancels the dialog
 * and forwards the click to the caller's listener. Nothing is built until show, and each call to
 * show inflates a fresh view and creates a new SafeDialog, replacing the one held in dialog.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calmetro.evtatia.R;

public class SelectionDialog
{
  private Dialog dialog;
  private Context context;
  private String[] items;
  private String title;
  private AdapterView.OnItemClickListener listener;
  
  public SelectionDialog(String title, String[] items, Context context, AdapterView.OnItemClickListener listener)
  {
    this.context = context;
    this.items = items;
    this.title = title;
    this.listener = listener;
  }
  
  public void show()
  {
    View dialogView = LayoutInflater.from(this.context).inflate(R.layout.selection_list_layout, null);
    ListView listView = (ListView)dialogView.findViewById(R.id.list);
    // Each row uses selector_list_item and writes the string into its name_id view.
    listView.setAdapter(new ArrayAdapter(this.context, R.layout.selector_list_item, R.id.name_id, this.items));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // dialog is assigned further down in show, before any click can happen, so it is set when
        // this runs.
        SelectionDialog.this.dialog.cancel();
        if (SelectionDialog.this.listener != null) {
          SelectionDialog.this.listener.onItemClick(parent, view, position, id);
        }
      }
    });
    this.dialog = new SafeDialog(this.context, R.style.Theme_EvtaTia_Dialog_Other);
    this.dialog.setContentView(dialogView);
    this.dialog.show();
  }
}
