/*
 * Shows the user's saved bank cards in a pull-to-refresh list so one can be picked and returned to
 * the caller as the activity result. The list is loaded by the same withdraw request in three
 * places: on create, on swipe refresh, and when a successful type-1 WalletEvent arrives on the
 * event bus. Each response lands in the handler, which rebuilds the shared bankAccounts list and
 * tells the adapter to redraw. The adapter always shows one extra final row that opens the
 * add-card screen.
 */
package me.evtatia.app.ui.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetro.evtatia.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.event.WalletEvent;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.BankAccount;
import me.evtatia.app.model.WithCashAccount;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.ui.widget.ActionBarHolder;
import me.evtatia.app.ui.widget.WalletBankItemView;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.utils.MessageObj;

public class WalletBanksActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Filled only by the handler; the adapter reads it directly, so it must be changed on the main
     * thread and followed by a notify call.
     */
    private final List<BankAccount> bankAccounts = new ArrayList<>();
    private ActionBarHolder titleBar;
    private BankAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, WalletBanksActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_banks);
        // Registering here and unregistering in onDestroy keeps event delivery to the lifetime of
        // this activity.
        EvtaTiaApplication.getEventBus().register(this);
        titleBar = new ActionBarHolder(this);

        titleBar.titleText.setText("\u9009\u62e9\u94f6\u884c\u5361");
        titleBar.leftContainer.setOnClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this
        );
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        recyclerView = (RecyclerView) findViewById(R.id.recyler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BankAdapter();
        recyclerView.setAdapter(adapter);
        // Initial load; the reply arrives asynchronously in handler with what == 1.
        Api.getInstance().requestGetWithdraw(MessageObj.obtain(handler, 1, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EvtaTiaApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onEvent(WalletEvent event) {
        // Only successful events of type 1 trigger a reload; every other type is ignored.
        if (null != event && event.isSuccess()) {
            switch (event.getType()) {
                case 1:
                    Api.getInstance().requestGetWithdraw(MessageObj.obtain(handler, 1, 0));
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.leftContainer) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        Api.getInstance().requestGetWithdraw(MessageObj.obtain(handler, 1, 0));
    }

    /**
     * Runs on the thread that built the activity, so the list and adapter are touched on the UI
     * thread; it always stops the refresh spinner, even for messages it does not parse.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                switch (msg.what) {
                    case 1: {
                        // The anonymous TypeToken subclass lets Gson see the full generic type
                        // APIData<WithCashAccount> at runtime.
                        Type type = new TypeToken<APIData<WithCashAccount>>() {
                        }.getType();
                        // A null result, or a result code other than 1, leaves the previous rows
                        // in place, but the adapter is still notified below.
                        APIData<WithCashAccount> data = Api.isHttpResponseSuccess(type, msg);
                        if (data != null) {
                            if (data.result == 1 && data.data != null) {
                                // Cleared before refilling so repeated refreshes replace the rows
                                // rather than append duplicates.
                                bankAccounts.clear();
                                if (!ListUtils.isEmpty(data.data.getBank()))
                                    for (int i = 0; i < data.data.getBank().size(); i++) {
                                        // Entries with an empty bank name are dropped, e.g. 3
                                        // returned cards with one blank name give 2 rows plus the
                                        // add row.
                                        if (!TextUtils.isEmpty(data.data.getBank().get(i).getBank_name()))
                                            bankAccounts.add(data.data.getBank().get(i));
                                    }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            swipeRefresh.setRefreshing(false);
        }
    };

    class BankAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for any view type other than 1 or 2, but getItemViewType only ever
            // returns those two.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1: {
                    holder = new BankHolder(new WalletBankItemView(getApplicationContext()));
                    break;
                }
                case 2: {
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_bank_add, parent, false);
                    holder = new AddBankHolder(view);
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Add rows (type 2) need no binding, because their click handler is set once in the
            // holder constructor.
            switch (getItemViewType(position)) {
                case 1:
                    BankHolder bankHolder = (BankHolder) holder;
                    bankHolder.bind(bankAccounts.get(position));
                    break;
            }
        }

        // the last row is the "add bank card" entry
        @Override
        public int getItemViewType(int position) {
            // With no accounts the count is 1 and position 0 is the add row; with 2 accounts,
            // positions 0 and 1 are cards and 2 is the add row.
            return position == getItemCount() - 1 ? 2 : 1;
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the add row, so bankAccounts is never indexed at the last position.
            return bankAccounts.size() + 1;
        }
    }

    class BankHolder extends RecyclerView.ViewHolder {
        WalletBankItemView bankItemView;

        public BankHolder(View itemView) {
            super(itemView);
            bankItemView = (WalletBankItemView) itemView;
        }

        public void bind(BankAccount account) {
            bankItemView.bindBankAccount(account, null);
            bankItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked account is read from the view's tag, not from the bind argument.
                    BankAccount bankAccount = (BankAccount) view.getTag();
                    // The caller gets RESULT_OK with the card's bank_id and card_no under
                    // "bank_id" and "bank_no", and this screen closes.
                    setResult(RESULT_OK, new Intent().putExtra("bank_id", bankAccount.getBank_id()).putExtra("bank_no", bankAccount.getCard_no()));
                    finish();
                }
            });
        }

    }

    class AddBankHolder extends RecyclerView.ViewHolder {

        public AddBankHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the add-card screen without finishing this one, so the list stays
                    // underneath.
                    startActivity(WalletAddBankCardActivity.createIntent(getApplicationContext()));
                }
            });
        }
    }

}
