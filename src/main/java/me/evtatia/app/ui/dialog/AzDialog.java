/*
 * Shows the LETTERS array in a single-choice grid and forwards every tap to onGridItemClick, whose
 * default only moves the check to the tapped cell. The grid position is the index into LETTERS, so
 * 0 is the first entry and 27 the last.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.calmetro.evtatia.R;

/**
 * A grid of first letters to filter a song list by: "全部" (no filter), then A to Z and "#". The
 * chosen cell stays checked while the dialog is kept for the next opening. Callers override
 * onGridItemClick to apply the letter.
 */
public class AzDialog extends Dialog implements AdapterView.OnItemClickListener {

    static final String[] LETTERS = {"全部", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    protected final GridView grid;

    public AzDialog(Context context) {
        super(context, R.style.Theme_EvtaTia_Dialog);
        setContentView(R.layout.dialog_az);
        grid = (GridView) findViewById(R.id.grid);
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.az, LETTERS));
        // The dialog opens with position 0, the first entry, checked.
        grid.setItemChecked(0, true);
        grid.setOnItemClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // onItemClick is final, so subclasses hook in through onGridItemClick. An override that
        // does not call super must check the cell itself.
        onGridItemClick(parent, view, position, id);
    }

    /**
     * Marks the tapped letter as the current one.
     */
    public void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        grid.setItemChecked(position, true);
    }
}
