/*
 * Checks the load-more behaviour of FooterViewHolder inside a real RecyclerView. The adapter has
 * 20 plain rows of 100 px and a footer at position 20. The list is laid out at 400 by 500 px, so
 * only five rows fit at first. The holder's listener counts onLoad calls, and the test follows the
 * footer's label and the load count as the end of the list comes into view, a page finishes and
 * all pages finish.
 */
package me.evtatia.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.evtatia.app.ui.adapter.holder.FooterViewHolder;
import me.evtatia.app.widget.refresh.OnRefreshListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FooterForRecyclerTest {
    /**
     * Counts onLoad calls made by the footer.
     */
    private int loads;
    /**
     * Set when the adapter creates the footer's holder, so it is filled only once position 20 has
     * been laid out.
     */
    private FooterViewHolder footerHolder;

    @Test
    public void footerShowsLoadMoreAndLoadsWhenTheListEndComesIntoView() {
        Application app = RuntimeEnvironment.getApplication();
        final RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        final OnRefreshListener listener = new OnRefreshListener() {
            @Override public void onRefresh() { }
            @Override public void onLoad() { loads++; }
        };
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public int getItemCount() { return 21; }
            @Override public int getItemViewType(int position) { return position == 20 ? 1 : 0; }
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                if (type == 1) {
                    View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_footer_view, parent, false);
                    return footerHolder = new FooterViewHolder(footer, list, listener);
                }
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
        });
        // Five rows of 100 px fill the 500 px list, so the footer at position 20 is not created
        // and nothing loads.
        layout(list);
        assertEquals(0, loads);

        list.scrollToPosition(20);
        layout(list);
        // Bringing position 20 into view binds the footer, which asks for the next page once and
        // shows the loading label.
        assertEquals(1, loads);
        TextView label = (TextView) footerHolder.itemView.findViewById(R.id.label);
        assertEquals("正在加载...", label.getText().toString());

        // the page came in: the footer offers "load more" again
        footerHolder.footer.finish();
        // finish returns the label to load more, ready for the next page.
        assertEquals("加载更多", label.getText().toString());
        footerHolder.footer.finishAll();
        layout(list);
        // After finishAll, laying out the list with the footer still visible starts no new load,
        // so the count stays at 1.
        assertEquals(1, loads);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);
    }
}
