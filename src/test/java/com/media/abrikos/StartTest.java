package com.media.abrikos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.media.abrikos.feed.FeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void startOpensMainActivityWithFeed() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The intent StartActivity passed to startActivity; MainActivity is then built from that
        // same intent.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The splash shows its picture at 110% in the middle of the screen
        ImageView splash = (ImageView) main.findViewById(R.id.splash_screen);
        float[] matrix = new float[9];
        splash.getImageMatrix().getValues(matrix);
        // The image matrix translation must centre the scaled drawable to within one pixel. For
        // example, a 1080-wide view with a 500-wide drawable gives (1080 − 550) / 2 = 265.
        assertEquals((splash.getWidth() - 1.1f * splash.getDrawable().getIntrinsicWidth()) / 2, matrix[Matrix.MTRANS_X], 1);
        assertEquals((splash.getHeight() - 1.1f * splash.getDrawable().getIntrinsicHeight()) / 2, matrix[Matrix.MTRANS_Y], 1);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG") instanceof FeedFragment);
        assertNotNull(main.findViewById(R.id.footer_layout));
    }
}
