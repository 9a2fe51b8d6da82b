package com.fensarel.pet.ui;

import android.content.Intent;

import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start, the first-run guide, and MainUI's tabs. */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunGoesThroughGuideThenMain() {
        SplashUI splash = start(SplashUI.class);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent guide = nextStarted(splash);
        assertEquals(GuideUI.class.getName(), guide.getComponent().getClassName());

        GuideUI guideUI = start(GuideUI.class, guide);
        click(guideUI, R.id.tv_enter);
        assertEquals(MainUI.class.getName(), nextStarted(guideUI).getComponent().getClassName());

        SplashUI again = start(SplashUI.class);
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainUI.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
