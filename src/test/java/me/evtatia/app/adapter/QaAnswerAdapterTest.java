/*
 * Checks that a row of the public answers list, built by QaAnswerAdapter from a QaModel that Gson
 * parses out of JSON with no asker field, still shows the answering teacher's nickname. The
 * adapter is hosted in a RecyclerView inside a Robolectric FragmentActivity. The list is then
 * measured and laid out so that the adapter binds its first row, and the test reads that row's
 * answer text view.
 */
package me.evtatia.app.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.model.QaModel;

/** The public answers list (TeacherListFragment's rows). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QaAnswerAdapterTest {

    /**
     * As a JUnit ClassRule it must be public and static, and one instance serves every test method
     * in this class.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void anAnswerWhoseAskerIsMissingStillShowsItsTeacher() {
        AppUnderTest.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        QaAnswerAdapter adapter = new QaAnswerAdapter(host, list);
        list.setAdapter(adapter);
        adapter.setData(Collections.singletonList(new Gson().fromJson(
                "{\"qaid\":\"q1\",\"auser\":{\"uid\":1001,\"nickname\":\"Teacher Lin\"},\"content\":\"Hold the barre lower.\"}", QaModel.class)), true);
        // A RecyclerView creates no child views until it has been measured and laid out, so
        // without these two calls getChildAt(0) would have no row to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Teacher Lin", ((TextView) list.getChildAt(0).findViewById(R.id.tv_answer)).getText().toString());
    }
}
