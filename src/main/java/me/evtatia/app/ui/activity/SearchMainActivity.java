/*
 * Builds a search box over a fragment container in code and hands every non-empty query to the
 * fragment's search. The fragment is added only once and is found again by its container id after
 * re-creation.
 */
package me.evtatia.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.fragment.SearchFragment;

/**
 * The discover page's search: a search box over the feeds that carry the typed tag (SearchFragment).
 */
public class SearchMainActivity extends BaseFragmentActivity {

    SearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        // Fixed ids let the framework save and restore the box's text and locate the fragment's
        // container.
        input.setId(R.id.editor);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        root.addView(input);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // After re-creation the fragment manager has already restored the fragment into the
        // container. Looking it up first avoids adding a second copy.
        fragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new SearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
        // Every editor action is consumed, even with empty text, so an empty search does nothing.
        input.setOnEditorActionListener((v, actionId, event) -> {
            String text = input.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                fragment.search(text);
            }
            return true;
        });
    }
}
