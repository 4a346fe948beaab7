/*
 * Builds MainActivity directly with Robolectric to check the launcher's three tabs and its pager.
 * It also checks that a document-tree result delivered before the activity is started and laid out
 * still leaves it with a current fragment. Idling the main looper runs the work that clicks and
 * lifecycle steps post.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.home.MediaControlFragment;
import app.video.VideoToAudioFragment;
import free.mediaplayer.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsThreeTabsAndATabClickSwitchesThePage() {
        // setup() runs create, start, resume and visible; idling afterwards runs the posted work.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
        // There are three tabs, and the third is labelled with the playlist string.
        assertEquals(3, tabs.getChildCount());
        assertEquals(activity.getString(R.string.player_playlist),
                ((TextView) tabs.getChildAt(2).findViewById(R.id.tab_view_text)).getText().toString());
        // Both fragments are added with their class names as tags.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MediaControlFragment.class.getName()));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(VideoToAudioFragment.class.getName()));

        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Tab clicks move the pager, and the switch shows once the looper is idled.
        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aUsbFolderGrantReturningBeforeThePagesAreMadeIsIgnored() {
        // Only create() runs here, so the result below arrives before start, resume and the first
        // layout.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = launcher.get();
        // The folder request of UsbPermissionDialog; a re-created launcher gets the answer before its first layout.
        activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 42);
        // The started request is read back so receiveResult can answer it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3A")));
        // Completing the lifecycle afterwards must still leave a current fragment in place.
        launcher.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getCurrentFragment());
    }
}
