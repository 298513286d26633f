/*
 * Shows the names of past challenges in a simple list. onCreate sets up the list and requests POST
 * score/challenge, and the handler parses data.list from the reply as raw JSON, keeping each
 * object in challenges and its name in the adapter at the same index. A tap uses that index to
 * open EvtaTiaCompetitionsActivity with the challenge's _id, and its mid when present.
 */
package me.evtatia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.utils.MessageObj;

/**
 * The challenges held so far (the "list" of POST score/challenge); a tap opens that challenge's page.
 */
public class EvtaTiaCompetitionsHistoryActivity extends BaseFragmentActivity {

    /**
     * Must stay in step with the adapter: row i on screen is object i here.
     */
    final List<JsonObject> challenges = new ArrayList<>();
    ArrayAdapter<String> adapter;

    /**
     * Created on the main thread, so it can change the adapter directly.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1 || isFinishing()) {
                return;
            }
            try {
                JsonObject data = JsonParser.parseString(((MessageObj.Msg) msg.obj).result).getAsJsonObject().getAsJsonObject("data");
                JsonArray list = data.getAsJsonArray("list");
                // Both are cleared before refilling, so a second reply replaces the rows instead
                // of adding to them.
                challenges.clear();
                adapter.clear();
                for (JsonElement e : list) {
                    JsonObject c = e.getAsJsonObject();
                    challenges.add(c);
                    adapter.add(c.get("name").getAsString());
                }
            } catch (RuntimeException ignored) {
                // A reply without a list leaves the screen empty.
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position indexes challenges directly, which relies on both lists being
            // filled in the same order.
            JsonObject c = challenges.get(position);
            startActivity(new Intent(this, EvtaTiaCompetitionsActivity.class)
                    .putExtra("rankID", c.get("_id").getAsString())
                    .putExtra("mid", c.has("mid") ? c.get("mid").getAsString() : null));
        });
        Api.getInstance().requestScoreChallenge(false, "", null, MessageObj.obtain(handler, false));
    }
}
