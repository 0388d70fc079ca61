package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.fragment.MultiLayoutStoryListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
    }

    @Test
    public void homeSectionAndSubsectionListsShowTheFeedsHeadlines() throws Exception {
        FranklyNewsActivity home = Robolectric.buildActivity(FranklyNewsActivity.class).setup().get();
        RecyclerView homeList = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MultiLayoutStoryListFragment) {
                homeList = fragment.getView().findViewById(R.id.frn_section_recycler_view);
            }
        }
        assertNotNull(waitFor(homeList, "City council approves riverside park"));
        View header = waitFor(homeList, "LOCAL NEWS");
        assertNotNull(waitFor(homeList, "School board picks new superintendent"));

        click(header);
        SectionActivity section = Robolectric.buildActivity(SectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView sectionList = section.findViewById(R.id.frn_story_recycler_view);
        assertNotNull(waitFor(sectionList, "School board picks new superintendent"));
        assertNotNull(waitFor(sectionList, "City council approves riverside park"));

        // a subsection's header opens the subsections' tabs on that subsection
        click(waitFor(sectionList, "BUSINESS"));
        SubSectionsActivity tabs = Robolectric.buildActivity(SubSectionsActivity.class, shadowOf(section).getNextStartedActivity()).setup().get();
        ViewPager pager = tabs.findViewById(R.id.frn_container);
        assertEquals(1, pager.getCurrentItem());
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertNotNull(waitFor((RecyclerView) page.getView().findViewById(R.id.frn_story_recycler_view), "Snow plows ready for first storm"));

        // the drawer's menu moves the section pager to a section's page
        ViewGroup drawer = home.findViewById(R.id.frn_nav_view);
        click(waitFor((RecyclerView) drawer.getChildAt(drawer.getChildCount() - 1), "SPORTS"));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.frn_container)).getCurrentItem());
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view showing text in the list, scrolling down as rows come in; null if none does. */
    private static View waitFor(RecyclerView list, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View found = find(list, text);
            if (found != null) {
                return found;
            }
            if (list.canScrollVertically(1)) {
                list.scrollBy(0, list.getHeight() / 2);
            } else {
                Thread.sleep(50);
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
