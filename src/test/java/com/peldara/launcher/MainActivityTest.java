package com.peldara.launcher;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.peldara.launcher.Activities.MainActivity;
import com.peldara.launcher.Fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends LauncherTestCase {

    @Test
    public void startShowsSevenTabsWithHome() throws Exception {
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        ViewGroup bar = activity.findViewById(R.id.bottomNavigation);
        assertEquals(7, bar.getChildCount());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(shown instanceof HomeFragment);
    }
}
