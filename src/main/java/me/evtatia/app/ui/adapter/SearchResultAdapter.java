/*
 * Shows either the search history or search results in a RecyclerView, and picks the row layout
 * from the current SearchType. The type gives every data row one view type and says whether a
 * footer row follows the data. History rows either copy their text into the search box and fire a
 * search, or clear the stored history. Result rows bind each SearchScore to a course or score
 * layout inside a ViewAnimator; a tap can add the item to the user's scores through Api or open
 * DetailsActivity. The footer holder exists only once its row has been created, and getFooter and
 * resetFooter give the caller access to it.
 */
package me.evtatia.app.ui.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.ScoreOfMineChangeEvent;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.Classis;
import me.evtatia.app.model.ScoreListItem;
import me.evtatia.app.model.SearchHistory;
import me.evtatia.app.model.SearchScore;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.DetailsActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.widget.RoundStrockTextView;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.AsyncImageView;
import me.evtatia.app.widget.FooterForRecycler;
import me.evtatia.app.widget.IFooter;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds Strings in History mode and SearchScore objects in the result modes; null means there
     * are no rows at all.
     */
    private List<?> items;
    private SearchHistory history;
    private SearchType searchType = SearchType.History;
    private BaseFragmentActivity activity;
    /**
     * Stays null until the footer row's holder is first created, which is why getFooter and
     * resetFooter check it.
     */
    private FooterHolder footerHolder = null;
    private LoadingDialog helper;
    private RecyclerView recyclerView;
    /**
     * Read only when a FooterHolder is constructed, so it should be set before the footer row is
     * first created.
     */
    private OnRefreshListener refreshListener;
    private EditText searchInput;
    private int padding;

    public SearchResultAdapter(SearchType searchType, SearchHistory history, BaseFragmentActivity activity,
                               RecyclerView recyclerView, EditText searchInput){
        this.searchType = searchType;
        this.history = history;
        this.activity = activity;
        helper = new LoadingDialog(activity);
        this.recyclerView = recyclerView;
        this.searchInput = searchInput;
        // 8 dp converted to pixels and truncated by the cast; at a density of 2.0 this gives 16
        // px, used as the left padding of ordinary history rows.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, recyclerView.getResources().getDisplayMetrics());
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public IFooter getFooter(){
        return footerHolder != null ? footerHolder.footer : null;
    }

    public void resetFooter(){
        if (footerHolder != null && footerHolder.footer != null){
            footerHolder.footer.reset();
        }
    }

    /**
     * Drops the current items because rows built for the old type would be bound with the new view
     * type; the count becomes 0 until new items arrive.
     */
    public void setSearchType(SearchType searchType){
        this.searchType = searchType;
        this.items = null;
        notifyDataSetChanged();
    }

    public SearchType getSearchType(){
        return searchType;
    }

    /**
     * Resets the footer so that load-more state starts over with the new list.
     */
    public void setItems(List<?> items){
        this.items = items;
        resetFooter();
        notifyDataSetChanged();
    }

    /**
     * Appends in place, so a list passed to setItems earlier must accept addAll. With no current
     * list the caller's list is taken as is, and the footer is not reset.
     */
    public void addItems(List items){
        if (this.items != null) {
            this.items.addAll(items);
        }else{
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null){
            return 0;
        }else {
            // With a footer there is one more row than there are items: 10 items give 11 rows, and
            // the footer sits at position 10.
            return searchType.hasFooter ? items.size() + 1 : items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row just past the data gets -1, and only for types with a footer;
        // onCreateViewHolder's final branch turns -1 into the footer.
        if (position == items.size() && searchType.hasFooter){
            return -1;
        }else{
            return searchType.viewType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        // History is 3, Course and Song are 0 and 1, ALL is 2; any other value, -1 in practice,
        // builds the footer.
        if (viewType == SearchType.History.viewType){
            result = new HistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_history, parent, false));
        }else if (viewType == SearchType.Course.viewType || viewType == SearchType.Song.viewType){
            // Course and Song use the two-argument constructor, which builds only the child holder
            // matching that type.
            result = new ScoreGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_labels_all, parent, false), viewType);
        }else if (viewType == SearchType.ALL.viewType) {
            // ALL builds both child holders, because in this mode each result picks its layout
            // from its own type during bind.
            result = new ScoreGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_labels_all, parent, false));
        }else{
            result = footerHolder = new FooterHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.z_footer_view, parent, false));
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A recycled history view may have shown either kind of entry, so gravity and padding are
        // set in both branches.
        if (holder instanceof HistoryHolder){
            ((HistoryHolder) holder).label.setText((String) items.get(position));
            if (searchType == SearchType.History){
                // The two fixed marker entries are centred with no padding; real history entries
                // are left-aligned with the 8 dp padding.
                if ("无记录".equals((String) items.get(position)) || "清除历史".equals((String) items.get(position))){
                    ((HistoryHolder) holder).label.setGravity(Gravity.CENTER);
                    ((HistoryHolder) holder).label.setPadding(0, 0,0,0);
                }else{
                    ((HistoryHolder) holder).label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    ((HistoryHolder) holder).label.setPadding(padding, 0,0,0);
                }
                ((HistoryHolder) holder).divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }
        }else if (holder instanceof ScoreGroupHolder){
            // A result of type 0 shows animator child 0 with the course layout; any other type
            // shows child 1 with the score layout.
            SearchScore item = (SearchScore) items.get(position);
            if (item.getType() == 0){
                ((ScoreGroupHolder) holder).animator.setDisplayedChild(0);
                ((ScoreGroupHolder) holder).courseHolder.bind(position, item);
                ((ScoreGroupHolder) holder).courseHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }else{
                ((ScoreGroupHolder) holder).animator.setDisplayedChild(1);
                ((ScoreGroupHolder) holder).scoreHolder.bind(position, item);
                ((ScoreGroupHolder) holder).scoreHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

        }
    }

    /**
     * Each constant fixes one row view type and whether a footer follows the data; only History
     * has no footer.
     */
    public enum SearchType{
        Course(0,true), Song(1, true), ALL(2, true), History(3, false);

        public int viewType;
        public boolean hasFooter;
        private SearchType(int viewType, boolean hasFooter){
            this.viewType = viewType;
            this.hasFooter = hasFooter;
        }

    }

    /**
     * A tap acts on the label's current text, so the same holder behaves correctly after being
     * rebound to another entry.
     */
    final class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView label;
        View divider;
        HistoryHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The clear-history entry removes all stored entries, then reloads whatever
            // history.get() returns through setItems, which resets the footer and redraws.
            if ("清除历史".equals(label.getText())){
                history.reamoveAll();
                items = null;
                setItems(history.get());
            }else if (!"无记录".equals(label.getText())){
                // Any other entry, except the marker that does nothing, is copied into the input,
                // and IME_ACTION_SEARCH is fired on it, so the input's editor-action listener runs
                // the search as if the search key had been pressed.
                searchInput.setText(label.getText());
                searchInput.requestFocus();
                searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
        }
    }

    /**
     * The footer reads recyclerView and refreshListener from the adapter at construction time.
     */
    private final class FooterHolder extends RecyclerView.ViewHolder{
        FooterForRecycler footer;
        public FooterHolder(View view) {
            super(view);
            footer = new FooterForRecycler(recyclerView, view);
            footer.setOnRefreshListener(refreshListener);
        }
    }

    /**
     * Wraps the ViewAnimator that holds both result layouts: child 0 for courses and child 1 for
     * scores.
     */
    private final class ScoreGroupHolder extends RecyclerView.ViewHolder{
        ViewAnimator animator;
        CourseItemHolder courseHolder;
        ScoreItemHolder scoreHolder;

        public ScoreGroupHolder(View view) {
            super(view);
            animator = (ViewAnimator) view.findViewById(R.id.viewanimator);
            courseHolder = new CourseItemHolder(animator.getChildAt(0));
            scoreHolder = new ScoreItemHolder(animator.getChildAt(1));
        }

        /**
         * Switches the animator to the matching child once, then wraps that child as the only
         * holder; the other holder stays null.
         */
        public ScoreGroupHolder(View view, int viewType){
            super(view);
            animator = (ViewAnimator) view.findViewById(R.id.viewanimator);
            if (viewType == SearchType.Course.viewType){
                animator.setDisplayedChild(0);
                courseHolder = new CourseItemHolder(animator.getCurrentView());
            }else{
                animator.setDisplayedChild(1);
                scoreHolder = new ScoreItemHolder(animator.getCurrentView());
            }
        }
    }

    /**
     * Not a ViewHolder itself; it wraps child 1 of the animator and is rebound on every bind.
     */
    private final class ScoreItemHolder implements View.OnClickListener {
        View itemView;
        AsyncImageView cover;
        TextView title;
        TextView subtitle;
        TextView popularity;
        RatingBar ratingBar;
        ImageView options;
        View divider;
        RoundStrockTextView label;

        public ScoreItemHolder(View itemView) {
            this.itemView = itemView;
            divider = itemView.findViewById(R.id.divider);
            cover = (AsyncImageView) itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.title1);
            subtitle = (TextView) itemView.findViewById(R.id.title2);
            popularity = (TextView) itemView.findViewById(R.id.popularity);
            ratingBar = (RatingBar) itemView.findViewById(R.id.level);
            options = (ImageView) itemView.findViewById(R.id.options);
            label = (RoundStrockTextView) itemView.findViewById(R.id.label4);
            label.setVisibility(View.VISIBLE);
        }

        void bind(int position, SearchScore score) {
            cover.load(score.getImageUrl(), R.drawable.evtatia_placeholder);
            title.setText(score.getScoreName());
            subtitle.setText(score.getSinger());
            popularity.setText("人气:" + score.getHot());
            // The options icon is selected for type 0, for a score marked as favourite, or for one
            // already in the local scores; a selected icon makes a click send no request.
            options.setSelected(score.getType() == 0 || score.is_favor() ||
                    DataRepository.getInstance().getScores().contains(ScoreListItem.newInstance(score)));
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // The item is stored on the views because the holder is reused, and onClick reads it
            // back from the tag.
            options.setTag(ScoreListItem.newInstance(score));
            itemView.setTag(ScoreListItem.newInstance(score));
            options.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // The label is selected only for type 3.
            label.setSelected(score.getType() == 3);
            label.setText(score.getType_text());
        }

        @Override
        public void onClick(final View v) {
            // The options icon adds the item to the user's scores; a tap anywhere else on the row
            // opens the details screen.
            if (v.equals(options)) {
                // Nothing else happens unless both the network check and the login check pass.
                if (!activity.checkNetwork(true) || !activity.checkLoginAndRedirect()) return;
                // Only an icon that is not yet selected, and that carries a ScoreListItem tag,
                // sends an add request.
                if (v.getTag() instanceof ScoreListItem && !v.isSelected()) {
                    final ScoreListItem item = (ScoreListItem) v.getTag();
                    Api.getInstance().requestAddScore(item.getMid(), MessageObj.obtain(new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The reply arrives as a Message on this handler and is parsed as
                            // APIData; a null result or any result other than 1 leaves everything
                            // unchanged.
                            APIData data = (APIData) Api.isHttpResponseSuccess(new TypeToken<APIData>(){}.getType(), msg);
                            if (data == null || data.result != 1) return ;

                            // On success the item goes to the front of the local scores and a
                            // change event is posted. The redraw then makes bind select the icon,
                            // so a second tap sends nothing.
                            DataRepository.getInstance().getScores().addFirst(item);
                            EvtaTiaApplication.getEventBus().post(new ScoreOfMineChangeEvent(item.getMid(), true));
                            notifyDataSetChanged();
                        }
                    }, 1, 0));
                }
            } else if (options.getTag() instanceof ScoreListItem) {
                // The mid is read from the options tag, which bind set to this same item. Score
                // rows pass false with request code 1021, while course rows pass true with 1020,
                // so the caller can tell the results apart.
                activity.startActivityForResult(DetailsActivity.createIntent(activity, ((ScoreListItem) options.getTag()).getMid(),
                        false), 1021);
            }
        }
    }

    /**
     * Wraps child 0 of the animator and mirrors the score holder, but it shows the part count and
     * a class label.
     */
    private final class CourseItemHolder implements View.OnClickListener{
        View itemView;
        AsyncImageView cover;
        TextView title;
        TextView subtitle;
        TextView label;
        TextView popularity;
        ImageView options;
        View divider;

        public CourseItemHolder(View itemView) {
            this.itemView = itemView;
            divider = itemView.findViewById(R.id.divider);
            cover = (AsyncImageView) itemView.findViewById(R.id.cover);
            title = (TextView) itemView.findViewById(R.id.title1);
            subtitle = (TextView) itemView.findViewById(R.id.title2);
            label = (TextView) itemView.findViewById(R.id.label3);
            popularity = (TextView) itemView.findViewById(R.id.popularity);
            options = (ImageView) itemView.findViewById(R.id.options);
            label.setVisibility(View.VISIBLE);
        }

        void bind(int position, SearchScore item) {
            cover.load(item.getImageUrl(), R.drawable.bg_cover_course);
            title.setText(item.getScoreName());
            // The subtitle shows the number of parts.
            subtitle.setText("共" + item.getParts() + "关");
            popularity.setText("人气:" + item.getHot());
            // The class is looked up by label3; when there is no match the label text is empty and
            // the colour is transparent, so nothing shows.
            Classis classis = Classis.sValues.get(item.getLabel3());
            label.setText(classis != null ? classis.getName() : "");
            label.setTextColor(classis != null ? classis.colorResId : activity.getResources().getColor(R.color.transparent));
            // Uses the same selection rule as score rows, so an already added course also sends no
            // request on click.
            options.setSelected(item.getType() == 0 || item.is_favor() ||
                    DataRepository.getInstance().getScores().contains(ScoreListItem.newInstance(item)));
            options.setTag(ScoreListItem.newInstance(item));
            itemView.setTag(ScoreListItem.newInstance(item));
            options.setOnClickListener(this);
            itemView.setOnClickListener(this);
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(final View v) {
            if (v.equals(options)) {
                if (!activity.checkNetwork(true) || !activity.checkLoginAndRedirect()) return;
                if (v.getTag() instanceof ScoreListItem && !v.isSelected()) {
                    final ScoreListItem item = (ScoreListItem) v.getTag();
                    Api.getInstance().requestAddScore(item.getMid(), MessageObj.obtain(new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            APIData data = (APIData) Api.isHttpResponseSuccess(new TypeToken<APIData>(){}.getType(), msg);
                            if (data == null || data.result != 1) return ;

                            DataRepository.getInstance().getScores().addFirst(item);
                            EvtaTiaApplication.getEventBus().post(new ScoreOfMineChangeEvent(item.getMid(), true));
                            // Redrawing lets the next bind see the newly stored item and select
                            // its options icon; the score holder's handler does the same.
                            notifyDataSetChanged();
                        }
                    }, 1, 0));
                }
            } else if (options.getTag() instanceof ScoreListItem) {
                activity.startActivityForResult(DetailsActivity.createIntent(activity, ((ScoreListItem) options.getTag()).getMid(),
                        true), 1020);
            }
        }
    }
}
