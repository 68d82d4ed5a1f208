/*
 * Robolectric tests of the home tab in MainActivity against the local station server. They cover
 * the banner count, the news rows and their links into WebActivity, the warning rows with their
 * tag colours, the empty warning case, and pull to refresh picking up a changed work state. Tests
 * log in a user wherever the data depends on one. Because replies arrive asynchronously, each test
 * waits for the expected item count and then settles before it reads any rows.
 */
package com.fenvelia.frame.detectstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvelia.frame.detectstation.utils.Utils;
import com.kelin.banner.view.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import station.StationServer;

/**
 * The home tab: banners, news, warnings and pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Kept so that a test can change a user's state on the server after the screen has loaded.
     */
    private StationServer server;

    @Before
    public void setUp() throws Exception {
        server = StationSteps.server();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not bound yet, which would
     * throw here. Callers therefore settle before reading a row.
     */
    private static TextView row(RecyclerView list, int position, int id) {
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void bannersBecomePages() throws Exception {
        MainActivity activity = StationSteps.startMain().get();
        BannerView banner = (BannerView) activity.findViewById(R.id.vp_view_pager);
        // The three banners in the server's reply must become three pages; waitUntil polls because
        // the reply arrives asynchronously.
        StationSteps.waitUntil(() -> banner.getAdapter().getCount() == 3);
    }

    @Test
    public void newsRowsShowAndOpenTheirPages() throws Exception {
        MainActivity activity = StationSteps.startMain().get();
        RecyclerView news = (RecyclerView) activity.findViewById(R.id.lv_news);
        StationSteps.waitUntil(() -> news.getAdapter().getItemCount() == 3);
        // Row 1 is the second news item, whose detail id is 2, as the click further down checks.
        StationSteps.settle();
        assertEquals("关于加强汛期值守的通知", row(news, 1, R.id.news_tip).getText().toString());
        assertEquals("2026-12-02", row(news, 1, R.id.tv_time).getText().toString());
        assertEquals(activity.getString(R.string.sources_1), row(news, 1, R.id.tv_from).getText().toString());

        // A tap while the list is changing has no row to open.
        View first = news.getChildAt(0);
        // The old child view is clicked before layout rebinds it, and the assertNull below shows
        // that no detail page is started.
        news.getAdapter().notifyDataSetChanged();
        first.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        StationSteps.settle();

        news.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The second row maps to news id 2, and the same URL must appear both in the intent extra
        // and in what the WebView loads.
        assertEquals(Param.Companion.getNewsDetails(2), detail.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, detail).setup().get();
        assertEquals(Param.Companion.getNewsDetails(2),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        activity.findViewById(R.id.tv_more_news).performClick();
        assertEquals(Param.Companion.getMOER_NEWS(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void warningsShowWithTagColoursByType() throws Exception {
        // Going by the counts these tests wait for, zhangsan has two warnings on the server and
        // lisi has none.
        StationSteps.login("zhangsan");
        MainActivity activity = StationSteps.startMain().get();
        RecyclerView warnings = (RecyclerView) activity.findViewById(R.id.lv_warning);
        StationSteps.waitUntil(() -> warnings.getAdapter().getItemCount() == 2);
        StationSteps.settle();
        assertEquals("水位超过上限", row(warnings, 0, R.id.warnng_tip).getText().toString());
        assertEquals("水位预警", row(warnings, 0, R.id.tv_tag).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red_FF6052), row(warnings, 0, R.id.tv_tag).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.red_FF4C00), row(warnings, 1, R.id.tv_tag).getCurrentTextColor());
    }

    @Test
    public void emptyWarningsShowOneNoDataRow() throws Exception {
        StationSteps.login("lisi");
        MainActivity activity = StationSteps.startMain().get();
        RecyclerView warnings = (RecyclerView) activity.findViewById(R.id.lv_warning);
        StationSteps.waitUntil(() -> warnings.getAdapter().getItemCount() == 1);
        StationSteps.settle();
        assertEquals(activity.getString(R.string.no_data), row(warnings, 0, R.id.warnng_tip).getText().toString());
        // An empty warning list still yields one row, which holds the no-data text and hides the
        // tag.
        assertEquals(View.GONE, row(warnings, 0, R.id.tv_tag).getVisibility());
    }

    @Test
    public void pullToRefreshRequestsAgain() throws Exception {
        StationSteps.login("zhangsan");
        MainActivity activity = StationSteps.startMain().get();
        // Changed after the first load, so only a new status request can make the stored WORKING
        // value true.
        server.user("zhangsan").working = true;

        // The listener that the pull gesture ends in (its spinner animation does not run here).
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();

        // Waits for the stored WORKING preference, then settles so that the work button text has
        // been updated from it.
        StationSteps.waitUntil(() -> Utils.Companion.getBooleanValueFromXml(activity,
                Param.Companion.getWORKING(), Param.Companion.getWORKING()));
        StationSteps.settle();
        assertEquals(activity.getString(R.string.stop_work),
                ((TextView) activity.findViewById(R.id.tv_work_btn)).getText().toString());
    }
}
