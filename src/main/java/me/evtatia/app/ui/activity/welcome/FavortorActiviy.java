/*
 * Hosts the favourites list fragment under a title bar and refreshes it whenever a FavorteEvent
 * arrives on the bus. onCreate builds the bar, then either adds a new fragment or recovers the
 * restored one, and then registers the receiver, which onDestroy removes.
 */
package me.evtatia.app.ui.activity.welcome;

import android.os.Bundle;
import android.view.View;

import com.calmetro.evtatia.R;

import me.evtatia.app.event.BusEvent;
import me.evtatia.app.event.BusMessager;
import me.evtatia.app.event.FavorteEvent;
import me.evtatia.app.event.IReceiver;
import me.evtatia.app.event.ReceiverImpl;
import me.evtatia.app.ui.activity.BaseFragmentActivity;
import me.evtatia.app.ui.fragment.FavoriteFragment;
import me.evtatia.app.ui.fragment.FragmentFactory;
import me.evtatia.app.ui.widget.ActionBarHolder;

public class FavortorActiviy extends BaseFragmentActivity implements
        View.OnClickListener, IReceiver {

    private ActionBarHolder titleBar;
    /**
     * Set in onCreate to either the newly added fragment or the one the manager restored; event
     * handling calls it directly.
     */
    private FavoriteFragment favoriteFragment;

    private ReceiverImpl<FavorteEvent> receiver;

    @Override
    public void onEvent(BusEvent obj) {
        // The receiver is created with only the FavorteEvent type name, so this cast matches what
        // it delivers.
        handleFavorteEvent((FavorteEvent) obj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        titleBar = new ActionBarHolder(this);
        titleBar.titleText.setText("我的收藏");
        // The left container serves as back; onClick checks its id before finishing.
        titleBar.leftContainer.setOnClickListener(this);
        if (savedInstanceState == null) {
            favoriteFragment = FragmentFactory.createFavoriteFragment();
            // The fragment is added only on first create; after a configuration change the restored one is reused.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragments_container, favoriteFragment).commit();
        } else {
            // The lookup must use the same container id that the add used, or it finds nothing.
            favoriteFragment = (FavoriteFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragments_container);
        }
        // Registered after favoriteFragment is set, since the event handler calls it.
        receiver = ReceiverImpl.create(this, new String[]{"me.evtatia.app.event.FavorteEvent"});
        BusMessager.regist(receiver);
    }

    @Override
    protected void onDestroy() {
        BusMessager.remove(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left_container) {
            finish();
        }
    }

    /** 处理是否需要刷新收藏列表 */
    public void handleFavorteEvent(FavorteEvent favorteEvent) {
        // Any FavorteEvent reloads the whole list; none of the event's fields are read.
        favoriteFragment.onRefresh();
    }

}
