/*
 * Covers the privacy lock and the private videos under Robolectric. The tests set a pattern or
 * number lock and its security question, unlock, refuse wrong codes, reset a forgotten pattern,
 * lock again after a timeout, hide and unhide videos, change the security settings and ask for
 * all-files access first. Each screen the app starts is built from the intent it sent and acted
 * on, and its result is handed back to its starter, so multi-screen flows run in the same order as
 * on a device. State that outlives a screen sits in the VideoSettings singleton and in
 * PlaybackIdleMonitor's idle flag. Before each test the first is rebuilt and the second set, so
 * every test starts locked with no password.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.model.lock.LockView;
import com.prisario.music.activity.video.ActivityAddMediaToPrivacy;
import com.prisario.music.activity.video.LockActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.QuestionActivity;
import com.prisario.music.activity.video.ResetPasswordActivity;
import com.prisario.music.activity.video.SecuritySettingActivity;
import com.prisario.music.activity.video.VideoEditActivity;
import com.prisario.music.activity.video.VideoPrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.playback.PlaybackIdleMonitor;
import app.privacy.PrivacyHelper;
import app.settings.VideoSettings;
import app.video.dialog.VideoEntityMenuDialog;
import free.mediaplayer.hd.video.player.R;
import scan.TestMedia;

/** The privacy lock and the private videos, reached from the launcher's Privacy button. */
public class PrivacyTest extends LibraryScreens {

    /**
     * Top row left to right, then down to dot 5, the right end of the middle row.
     */
    static final int[] PATTERN = {0, 1, 2, 5};

    @Before
    public void freshInstall() throws Exception {
        // Robolectric gives each test a new application with empty preferences, while the settings
        // singleton still holds the last test's: it is built again from this application's.
        java.lang.reflect.Field settings = VideoSettings.class.getDeclaredField("instance");
        // setAccessible lifts Java's access checks on the field; the null target works because it
        // is a static field.
        settings.setAccessible(true);
        settings.set(null, null);
        // The test then starts with the private space locked.
        restartApp();
    }

    /** The flag's value in a new process: the private space starts locked. */
    static void restartApp() {
        PlaybackIdleMonitor.idleExpired = true;
    }

    /** Privacy button on the launcher's video page: the privacy screen it opens. */
    static ActivityController<VideoPrivacyActivity> openPrivacy(MainActivity launcher) {
        // The lock icon on the video page opens privacy. A controller is returned so that tests
        // can pause, recreate or stop the screen.
        find(launcher, VideoMainFragment.class).getView().findViewById(R.id.main_title_image_lock).performClick();
        ActivityController<VideoPrivacyActivity> privacy = Robolectric.buildActivity(VideoPrivacyActivity.class,
                next(launcher, VideoPrivacyActivity.class)).setup();
        settle();
        return privacy;
    }

    /** The lock the privacy screen shows, or null when it shows the private videos. */
    static LockView lock(Activity privacy) {
        PrivacyLockFragment lock = find((VideoPrivacyActivity) privacy, PrivacyLockFragment.class);
        // Exactly one of the two fragments may be present: the check fails if both are found or
        // neither is.
        assertEquals(lock == null, find((VideoPrivacyActivity) privacy, PrivacyFragment.class) != null);
        return lock == null ? null : lock.getView().findViewById(R.id.lock_view);
    }

    /** Draws a pattern through the dots (0-8, row by row) on the lock view. */
    static void draw(LockView lock, int... dots) {
        // Layout gives the pattern view its size, which the dot positions are worked out from.
        layout(lock.getRootView());
        // The pattern view is the first child of the lock view's second child. The lock view's
        // first child is the message text that message() reads.
        View pattern = ((ViewGroup) lock.getChildAt(1)).getChildAt(0);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Each dot is the centre of a cell of a 3×3 grid: column dot % 3 and row dot / 3 map
            // to 1/6, 3/6 or 5/6 of the size. Dot 5 gives x at 5/6 of the width and y at 3/6 of
            // the height.
            float x = pattern.getWidth() * (dots[i] % 3 * 2 + 1) / 6f;
            float y = pattern.getHeight() * (dots[i] / 3 * 2 + 1) / 6f;
            // The first dot is pressed and the others are reached by moves; all events share one
            // timestamp.
            pattern.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting ends the pattern, and settling lets the lock show its next message, unlock or
        // start its next screen.
        pattern.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    /** Taps the digits on the lock view's number pad. */
    static void type(LockView lock, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each key is found by its tag, the digit as a one-char string, so digits must be 0-9.
            lock.findViewWithTag(String.valueOf(digit)).performClick();
        }
        settle();
    }

    static String message(LockView lock) {
        // The lock's prompt or error text, compared with string resources by the tests.
        return ((TextView) lock.getChildAt(0)).getText().toString();
    }

    /**
     * Opens the screen that host started, lets the user act on it, hands its result back to host
     * and closes it, as Android does once it finished.
     */
    static <T extends Activity> void answer(Activity host, Class<T> type, Consumer<T> act) {
        // setup() takes the screen through create, start and resume, with the intent the host
        // sent.
        ActivityController<T> screen = Robolectric.buildActivity(type, next(host, type)).setup();
        settle();
        act.accept(screen.get());
        // The action must have finished the screen, as the real flow does before its result is
        // delivered.
        assertTrue(type.getSimpleName() + " finished", screen.get().isFinishing());
        // The result code and data go to the host's onActivityResult, matched to the request the
        // screen was started with. Calls nest, so an inner screen's result reaches its own starter
        // first.
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        // The finished screen is taken down so it plays no part in later steps.
        screen.pause().stop().destroy();
        settle();
    }

    /** Chooses the second question and gives the answer. */
    static void setQuestion(QuestionActivity question, String answer) {
        ((Spinner) question.findViewById(R.id.h5_question_spinner)).setSelection(1);
        ((EditText) question.findViewById(R.id.h5_question_answer)).setText(answer);
        // Index 1 picks the second entry of the questions array, which a test below reads back as
        // the saved question.
        question.findViewById(R.id.h5_question_confirm).performClick();
    }

    /** Sets the pattern lock and the question through the Privacy button; the screen is unlocked. */
    static ActivityController<VideoPrivacyActivity> setLock(MainActivity launcher) {
        ActivityController<VideoPrivacyActivity> privacy = openPrivacy(launcher);
        // The first draw sets the pattern and the second confirms it; only then is the question
        // screen started.
        draw(lock(privacy.get()), PATTERN);
        draw(lock(privacy.get()), PATTERN);
        answer(privacy.get(), QuestionActivity.class, question -> setQuestion(question, "Rex"));
        // Once a question is set the lock is gone and the private list shows.
        assertNull(lock(privacy.get()));
        return privacy;
    }

    /** The private videos' page as shown. */
    static String privateList(Activity privacy) {
        // 300 ms of looper time lets the private list load before it is laid out and read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        layout(privacy.getWindow().getDecorView());
        return TestMedia.shownText(layout(privacy.getWindow().getDecorView()));
    }

    /** Hides a video through its menu on the launcher's video list. */
    static void hideFromMenu(MainActivity launcher, String title) throws Exception {
        pause();
        // The shared pause() runs before the menu tap and again before its entry is tapped.
        row(videoPages(launcher).getCurrentFragment().getView(), title).findViewById(R.id.image_more).performClick();
        pause();
        clickDialog(launcher, VideoEntityMenuDialog.class, R.id.menu_hide_video);
        // ok() answers the dialog that follows the hide entry.
        ok();
    }

    @Test
    public void setsAPatternLockThenItsQuestion() {
        MainActivity launcher = launch();
        ActivityController<VideoPrivacyActivity> privacy = openPrivacy(launcher);
        LockView lock = lock(privacy.get());
        assertEquals(launcher.getString(R.string.h5_lock_new_pattern), message(lock));
        draw(lock, PATTERN);
        // After the first draw the prompt asks for the same pattern again.
        assertEquals(launcher.getString(R.string.h5_lock_confirm_pattern), message(lock));
        draw(lock, PATTERN);
        // A matching second draw saves the pattern, announced with a toast.
        assertEquals(launcher.getString(R.string.pwd_save_success), ShadowToast.getTextOfLatestToast());

        answer(privacy.get(), QuestionActivity.class, question -> setQuestion(question, "Rex"));
        assertNull(lock(privacy.get()));
        // The question is stored as the text of the chosen array entry, index 1.
        assertEquals(launcher.getResources().getStringArray(R.array.h5_security_questions)[1],
                VideoSettings.getInstance().getSecurityQuestion());
        String shown = privateList(privacy.get());
        // With a question set, the empty private list shows its no-videos tip and no prompt to set
        // a question.
        assertTrue(shown, shown.contains(launcher.getString(R.string.no_video_file_tips_private)));
        assertFalse(shown, shown.contains(launcher.getString(R.string.h5_set_question_tip)));
    }

    @Test
    public void aMismatchOnSettingStartsAgainAndASkippedQuestionCounts() {
        MainActivity launcher = launch();
        ActivityController<VideoPrivacyActivity> privacy = openPrivacy(launcher);
        LockView lock = lock(privacy.get());
        draw(lock, PATTERN);
        draw(lock, 0, 1, 2, 4);
        // A second draw that differs from the first is a mismatch.
        assertEquals(launcher.getString(R.string.h5_lock_mismatch), message(lock));
        assertNull(VideoSettings.getInstance().getSafePassword());
        // After a mismatch nothing is saved and no question screen starts.
        assertNull(shadowOf(privacy.get()).getNextStartedActivity());

        // The next two draws are taken as a new pattern and its confirmation, so 0-1-2-4 becomes
        // the code.
        draw(lock, 0, 1, 2, 4);
        draw(lock, 0, 1, 2, 4);
        answer(privacy.get(), QuestionActivity.class,
                question -> question.findViewById(R.id.h5_question_skip).performClick());
        assertNull(lock(privacy.get()));
        String shown = privateList(privacy.get());
        // Without a question the private page keeps a prompt to set one.
        assertTrue(shown, shown.contains(launcher.getString(R.string.h5_set_question_tip)));
        privacy.get().findViewById(R.id.rl_set_question).performClick();
        // The prompt first makes the user draw the pattern on a lock screen, which then starts the
        // question screen. Results flow back inner to outer.
        answer(privacy.get(), LockActivity.class, verify -> {
            draw(verify.findViewById(R.id.lock_view), 0, 1, 2, 4);
            answer(verify, QuestionActivity.class, question -> setQuestion(question, "Rex"));
        });
        // The page is paused and resumed before the prompt is checked gone.
        privacy.pause().resume();
        shown = privateList(privacy.get());
        assertFalse(shown, shown.contains(launcher.getString(R.string.h5_set_question_tip)));

        restartApp();
        privacy = openPrivacy(launch());
        // After a simulated restart the pattern set after the mismatch unlocks.
        draw(lock(privacy.get()), 0, 1, 2, 4);
        assertNull(lock(privacy.get()));
    }

    @Test
    public void theRightCodeShowsTheHiddenVideos() throws Exception {
        MainActivity launcher = launch();
        setLock(launcher);
        hideFromMenu(launcher, "alpha");
        // The hide is polled until exactly one video is private.
        TestMedia.waitFor(() -> PrivacyHelper.getPrivateVideos(false).size() == 1);

        restartApp();
        launcher = launch();
        // In a new launch the video list no longer shows alpha as a line of its own.
        assertFalse(TestMedia.shownText(layout(videoPages(launcher).getCurrentFragment().getView())).contains("alpha\n"));
        ActivityController<VideoPrivacyActivity> privacy = openPrivacy(launcher);
        LockView lock = lock(privacy.get());
        // With a lock already set, the prompt asks to draw the pattern, not to set one.
        assertEquals(launcher.getString(R.string.h5_lock_draw_pattern), message(lock));
        draw(lock, PATTERN);
        String shown = privateList(privacy.get());
        assertTrue(shown, shown.contains("alpha\n"));
        // Only the hidden video is listed: gamma, never hidden, stays out.
        assertFalse(shown, shown.contains("gamma\n"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        setLock(launch());
        restartApp();
        ActivityController<VideoPrivacyActivity> privacy = openPrivacy(launch());
        LockView lock = lock(privacy.get());
        draw(lock, 0, 1, 2, 4);
        // A wrong pattern shows the wrong-pattern message and reveals the forgot link.
        assertEquals(privacy.get().getString(R.string.h5_lock_wrong), message(lock));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.h5_lock_forgot).getVisibility());
        draw(lock, 2, 1, 0, 3);
        // A second wrong try leaves the lock in place.
        assertNotNull(lock(privacy.get()));
        draw(lock, PATTERN);
        assertNull(lock(privacy.get()));
    }

    @Test
    public void aForgottenPatternIsResetAfterTheRightAnswer() {
        setLock(launch());
        restartApp();
        ActivityController<VideoPrivacyActivity> privacy = openPrivacy(launch());
        // The wrong draw reveals the forgot link, which opens the question screen.
        draw(lock(privacy.get()), 0, 1, 2, 4);
        lock(privacy.get()).findViewById(R.id.h5_lock_forgot).performClick();
        answer(privacy.get(), QuestionActivity.class, question -> {
            // The question shown is the one saved when the lock was set.
            assertEquals(VideoSettings.getInstance().getSecurityQuestion(),
                    ((TextView) question.findViewById(R.id.h5_question_text)).getText().toString());
            ((EditText) question.findViewById(R.id.h5_question_answer)).setText("Max");
            question.findViewById(R.id.h5_question_confirm).performClick();
            assertEquals(question.getString(R.string.h5_question_answer_wrong), ShadowToast.getTextOfLatestToast());
            // A wrong answer gets a toast and the screen stays open for another try.
            assertFalse(question.isFinishing());
            ((EditText) question.findViewById(R.id.h5_question_answer)).setText(" rex ");
            // " rex " is accepted for the saved "Rex", so the check must ignore surrounding spaces
            // and case.
            question.findViewById(R.id.h5_question_confirm).performClick();
        });
        // A right answer alone does not unlock; the privacy screen then starts a reset.
        assertNotNull(lock(privacy.get()));
        answer(privacy.get(), ResetPasswordActivity.class, reset -> {
            LockView lock = reset.findViewById(R.id.lock_view);
            assertEquals(reset.getString(R.string.h5_lock_new_pattern), message(lock));
            // The new pattern, drawn twice: the bottom row left to right, then up to dot 5.
            draw(lock, 6, 7, 8, 5);
            draw(lock, 6, 7, 8, 5);
        });
        // Once the reset finishes, the page is open.
        assertNull(lock(privacy.get()));

        restartApp();
        privacy = openPrivacy(launch());
        draw(lock(privacy.get()), PATTERN);
        // After a restart the old pattern is refused and the reset one unlocks.
        assertNotNull(lock(privacy.get()));
        draw(lock(privacy.get()), 6, 7, 8, 5);
        assertNull(lock(privacy.get()));
    }

    @Test
    public void afterRotationTheLockAndTheAddScreenStillWork() {
        setLock(launch());
        restartApp();
        // The privacy screen is recreated while still locked, as on a rotation, and its lock must
        // still take the pattern.
        ActivityController<VideoPrivacyActivity> privacy = openPrivacy(launch()).recreate();
        settle();
        draw(lock(privacy.get()), PATTERN);
        assertNull(lock(privacy.get()));

        // The add screen rotated before and once its page shows: its search still filters that page.
        privateList(privacy.get());
        privacy.get().findViewById(R.id.main_float_button).performClick();
        // The add screen is recreated once straight after setup and once more after half a second,
        // when its page shows.
        ActivityController<ActivityAddMediaToPrivacy> screen = Robolectric.buildActivity(
                ActivityAddMediaToPrivacy.class, next(privacy.get(), ActivityAddMediaToPrivacy.class)).setup().recreate();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Activity add = screen.recreate().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The search button opens the field the keyword is written into.
        add.findViewById(R.id.title1_search).performClick();
        ((EditText) add.findViewById(R.id.title2_edittext)).setText("cam");
        String shown = TestMedia.shownText(layout(add.getWindow().getDecorView()));
        // The keyword "cam" must keep the Camera row and drop the Movies row.
        assertTrue(shown, shown.contains("Camera\n") && !shown.contains("Movies\n"));
    }

    /** Home: the app's screens stop; after the given seconds the user comes back to them. */
    static void leaveFor(int seconds, ActivityController<?>... screens) {
        // Every screen stops before the clock moves, so the app counts as left.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        for (ActivityController<?> screen : screens) {
            // The screens come back in the order given, each restarted and then resumed.
            screen.restart().resume();
        }
        settle();
    }

    @Test
    public void leavingTheAppLongerThanTheTimeoutLocksAgain() {
        ActivityController<MainActivity> launcher = launcher();
        ActivityController<VideoPrivacyActivity> privacy = setLock(launcher.get());
        // 50 s away keeps the page open.
        leaveFor(50, launcher, privacy);
        assertNull(lock(privacy.get()));

        // 61 s away locks it, so the timeout the test relies on lies above 50 s and at most 61 s.
        leaveFor(61, launcher, privacy);
        LockView lock = lock(privacy.get());
        assertEquals(privacy.get().getString(R.string.h5_lock_draw_pattern), message(lock));
        draw(lock, PATTERN);
        assertNull(lock(privacy.get()));
    }

    /** Taps an entry of the private page's menu. */
    static void privateMenu(Activity privacy, int title) {
        // The settings icon opens the page's menu, and the entry is tapped by its title text.
        privacy.findViewById(R.id.main_title_image_setting).performClick();
        clickMenu(privacy.getString(title));
    }

    @Test
    public void hiddenVideosLeaveTheListsAndUnhideBringsThemBack() throws Exception {
        MainActivity launcher = launch();
        // The launcher's current video page is kept so its text can be polled after each hide and
        // unhide.
        View videos = videoPages(launcher).getCurrentFragment().getView();
        // Without a lock the menu's hide sets one first, then hides.
        hideFromMenu(launcher, "beta clip");
        // Hiding with no lock set first starts a lock screen to set one.
        LockActivity setting = open(LockActivity.class, next(launcher, LockActivity.class));
        draw(setting.findViewById(R.id.lock_view), PATTERN);
        draw(setting.findViewById(R.id.lock_view), PATTERN);
        answer(setting, QuestionActivity.class, question -> setQuestion(question, "Rex"));
        // After the pattern and the question, the lock screen finishes and the hide goes ahead.
        assertTrue(setting.isFinishing());
        TestMedia.waitFor(() -> !TestMedia.shownText(layout(videos)).contains("beta clip\n"));

        // The lock was just entered: the private page opens, and its add button hides more.
        VideoPrivacyActivity privacy = openPrivacy(launcher).get();
        assertTrue(privateList(privacy).contains("beta clip\n"));
        privacy.findViewById(R.id.main_float_button).performClick();
        ActivityAddMediaToPrivacy add = open(ActivityAddMediaToPrivacy.class,
                next(privacy, ActivityAddMediaToPrivacy.class));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // On the add screen the Movies row is tapped first, then alpha.
        row(add.getWindow().getDecorView(), "Movies").performClick();
        settle();
        row(add.getWindow().getDecorView(), "alpha").performClick();
        add.findViewById(R.id.select_media_done).performClick();
        // Done shows a confirmation, awaited before ok() accepts it.
        TestMedia.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ok();
        TestMedia.waitFor(() -> PrivacyHelper.getPrivateVideos(false).size() == 2);
        // Once both videos are private, the add screen has finished.
        assertTrue(add.isFinishing());
        TestMedia.waitFor(() -> !TestMedia.shownText(layout(videos)).contains("alpha\n"));

        String shown = privateList(privacy);
        // Before sorting, beta clip is listed above alpha.
        assertTrue(shown, shown.indexOf("beta clip\n") < shown.indexOf("alpha\n"));
        privateMenu(privacy, R.string.sort_by);
        clickMenu(privacy.getString(R.string.sort_name));
        shown = privateList(privacy);
        // Sorting by name puts alpha first.
        assertTrue(shown, shown.indexOf("alpha\n") < shown.indexOf("beta clip\n"));
        privateMenu(privacy, R.string.view_as);
        clickMenu(privacy.getString(R.string.view_as_grid));
        RecyclerView list = find(privacy, VideoListFragment.class).getView().findViewById(R.id.recyclerview);
        // The grid view lays the videos out in 2 columns.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Unhide through the page's select mode, and through a video's menu.
        privateMenu(privacy, R.string.main_menu_select);
        VideoEditActivity select = open(VideoEditActivity.class,
                next(privacy, VideoEditActivity.class));
        row(select.getWindow().getDecorView(), "alpha").performClick();
        // Select mode opens VideoEditActivity, where the ticked alpha is unhidden with the safe
        // button and a confirmation.
        select.findViewById(R.id.menu_safe).performClick();
        ok();
        TestMedia.waitFor(() -> TestMedia.shownText(layout(videos)).contains("alpha\n"));
        pause();
        row(find(privacy, VideoListFragment.class).getView(), "beta clip").findViewById(R.id.image_more).performClick();
        pause();
        // Beta clip is unhidden from its own menu, which again needs a confirmation.
        clickDialog(privacy, VideoEntityMenuDialog.class, R.id.menu_video_unhide);
        ok();
        TestMedia.waitFor(() -> TestMedia.shownText(layout(videos)).contains("beta clip\n"));
        // With both videos back, the private page shows its empty tip.
        assertTrue(privateList(privacy).contains(privacy.getString(R.string.no_video_file_tips_private)));
    }

    @Test
    public void securitySettingsChangeTheStyleThePasswordTheLockTimeAndTheQuestion() {
        ActivityController<MainActivity> launcher = launcher();
        ActivityController<VideoPrivacyActivity> privacy = setLock(launcher.get());
        privateMenu(privacy.get(), R.string.security_settings);
        ActivityController<SecuritySettingActivity> settings = Robolectric.buildActivity(SecuritySettingActivity.class,
                next(privacy.get(), SecuritySettingActivity.class)).setup();
        SecuritySettingActivity screen = settings.get();
        // By default the pattern style and the lock-later timing are selected.
        assertTrue(screen.findViewById(R.id.pattern_lock_style_icon).isSelected());
        assertTrue(screen.findViewById(R.id.lock_later_icon).isSelected());

        // The number style: its password is set first (after the pattern), then it is chosen.
        screen.findViewById(R.id.number_lock_style_layout).performClick();
        // Choosing the number style first makes the user draw the current pattern, then type the
        // new number twice.
        answer(screen, LockActivity.class, lock -> {
            draw(lock.findViewById(R.id.lock_view), PATTERN);
            type(lock.findViewById(R.id.lock_view), "2580");
            type(lock.findViewById(R.id.lock_view), "2580");
        });
        // A second tap selects the style, now that a number exists.
        screen.findViewById(R.id.number_lock_style_layout).performClick();
        assertTrue(screen.findViewById(R.id.number_lock_style_icon).isSelected());

        screen.findViewById(R.id.change_password_layout).performClick();
        // Changing the password takes the current number, then the new one twice.
        answer(screen, LockActivity.class, lock -> {
            type(lock.findViewById(R.id.lock_view), "2580");
            type(lock.findViewById(R.id.lock_view), "1379");
            type(lock.findViewById(R.id.lock_view), "1379");
        });
        screen.findViewById(R.id.change_security_layout).performClick();
        // Changing the question takes the current number before the question screen starts.
        answer(screen, LockActivity.class, lock -> {
            type(lock.findViewById(R.id.lock_view), "1379");
            answer(lock, QuestionActivity.class, question -> setQuestion(question, "Blue"));
        });
        // The answer is stored as typed.
        assertEquals("Blue", VideoSettings.getInstance().getSecurityAnswer());

        // Locking on leaving: closing the private page locks it.
        screen.findViewById(R.id.lock_leave_layout).performClick();
        assertTrue(screen.findViewById(R.id.lock_leave_icon).isSelected());
        // Leaving settings and the privacy page takes both down, and the page is then opened
        // afresh.
        screen.onBackPressed();
        settings.pause().stop().destroy();
        privacy.pause().stop().destroy();
        privacy = openPrivacy(launcher.get());
        LockView lock = lock(privacy.get());
        // The number style asks for a number rather than a pattern.
        assertEquals(screen.getString(R.string.h5_lock_enter_number), message(lock));
        type(lock, "2580");
        // The old number is refused and the changed one unlocks.
        assertNotNull(lock(privacy.get()));
        type(lock, "1379");
        assertNull(lock(privacy.get()));

        // Locking at once: any time away locks it, the settings too.
        privateMenu(privacy.get(), R.string.security_settings);
        settings = Robolectric.buildActivity(SecuritySettingActivity.class,
                next(privacy.get(), SecuritySettingActivity.class)).setup();
        // The launcher and privacy screens are stopped first, so only the settings screen is left
        // open.
        launcher.pause().stop();
        privacy.pause().stop();
        settings.get().findViewById(R.id.lock_immediately_layout).performClick();
        leaveFor(1, settings);
        // One second away from settings is enough to demand the number; unlocking leaves settings
        // open.
        answer(settings.get(), LockActivity.class, unlock -> type(unlock.findViewById(R.id.lock_view), "1379"));
        assertFalse(settings.get().isFinishing());
    }

    @Test
    public void withoutAllFilesAccessPrivacyAsksForItFirst() {
        MainActivity launcher = launch();
        org.robolectric.shadows.ShadowAppOpsManager ops = shadowOf(launcher.getSystemService(AppOpsManager.class));
        int uid = launcher.getApplicationInfo().uid;
        // The all-files app op is set to ignored for this app, so it holds no all-files access.
        ops.setMode("android:manage_external_storage", uid, launcher.getPackageName(), AppOpsManager.MODE_IGNORED);
        find(launcher, VideoMainFragment.class).getView().findViewById(R.id.main_title_image_lock).performClick();
        android.content.Intent request = next(launcher, null);
        // The tap starts the system's all-files access settings, and no privacy screen follows.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.getAction());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        ops.setMode("android:manage_external_storage", uid, launcher.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, returning RESULT_OK from those settings goes on to open the
        // privacy screen.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, null);
        next(launcher, VideoPrivacyActivity.class);
    }
}
