package com.media.abrikos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.media.abrikos.feed.FeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void startOpensMainActivityWithFeed() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG") instanceof FeedFragment);
        assertNotNull(main.findViewById(R.id.footer_layout));
    }
}
