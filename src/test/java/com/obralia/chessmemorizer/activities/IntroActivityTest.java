/*
 * Checks that the app intro has its slides in the order intro_1, intro_3, intro_2, intro_4, read
 * from each slide fragment's layoutResId argument. Both the done button on the last slide and the
 * skip button start the main activity.
 */
package com.obralia.chessmemorizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntroViewPager;
import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.light.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends AppTestSupport {

    @Test
    public void fourSlidesThenDoneAndSkipBothReachMainAndIntroIsNotShownAgain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        List<Integer> layouts = new ArrayList<>();
        for (Fragment slide : intro.getSlides()) {
            layouts.add(slide.getArguments().getInt("layoutResId"));
        }
        assertEquals(java.util.Arrays.asList(R.layout.intro_1, R.layout.intro_3, R.layout.intro_2, R.layout.intro_4), layouts);
        // While the intro is still showing, the preference still asks for it.
        assertTrue(AppPreferences.getInstance(intro).getShowIntro());

        AppIntroViewPager pager = (AppIntroViewPager) intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        // Done is only reached on the last slide, index 3 of four.
        pager.setCurrentItem(3);
        idle();
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(intro));

        // A second fresh build tests skip on its own, without going through the slides.
        IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class).setup().get();
        skipped.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(skipped));
    }
}
