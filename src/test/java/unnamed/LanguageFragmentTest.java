/*
 * Covers the language screen, which is hosted in the third-content activity with page type 0, and
 * switching languages from the main screen. Choosing a new language marks its row, saves its tag
 * under "locale" in the "language" preferences, finishes every tracked activity and starts the
 * main screen, which then uses that locale. Picking the language already in use changes nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.ws.mesh.europole.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {
    private MeshLampApplication app;
    private ThirdContentActivity host;
    private LanguageFragment fragment;

    @Before
    public void setUp() {
        app = AppTestSetup.app();
    }

    @After
    public void tearDown() {
        // The shared database is closed after each test, so the next test's setup starts with a
        // fresh one.
        DatabaseManager.getInstance().getDatabase().close();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    private void open() {
        host = Robolectric.buildActivity(ThirdContentActivity.class,
                new Intent(app, ThirdContentActivity.class).putExtra("page_type", 0)).setup().get();
        fragment = (LanguageFragment) host.getSupportFragmentManager().findFragmentById(R.id.activity_third_content);
    }

    /**
     * A row counts as chosen when its image was created from the selected-mark drawable.
     */
    private static boolean marked(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.device_set_group_selected;
    }

    @Test
    public void choosingLanguageMarksStoresAndReopensMainInIt() {
        // A second open screen shows that the switch finishes every activity in
        // `AppContext.activities`, not just the host.
        Activity other = Robolectric.buildActivity(ContentActivity.class,
                new Intent(app, ContentActivity.class).putExtra("mCurrMeshAddress", 0xffff)).setup().get();
        open();
        assertTrue(marked(fragment.englishImage));

        fragment.frenchLayout.performClick();

        assertTrue(marked(fragment.frenchImage));
        assertFalse(marked(fragment.englishImage));
        assertEquals("fr", prefs().getString("locale", null));
        assertTrue(other.isFinishing());
        assertTrue(host.isFinishing());
        assertTrue(AppContext.activities.isEmpty());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Locale.FRENCH, main.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void choosingCurrentLanguageDoesNothing() {
        // A stored "zh-TW" tag gives the host the Taiwan locale, and the fragment marks the `hk`
        // row for it.
        prefs().edit().putString("locale", "zh-TW").commit();
        open();
        assertEquals(Locale.TAIWAN, host.getResources().getConfiguration().getLocales().get(0));
        assertTrue(marked(fragment.hkImage));

        fragment.hkLayout.performClick();

        assertTrue(marked(fragment.hkImage));
        assertFalse(host.isFinishing());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("zh-TW", prefs().getString("locale", null));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Picks a language from the main screen's Language link; returns the main screen started next. */
    private MainActivity pick(MainActivity main, int row) {
        main.findViewById(R.id.tv_main_language).performClick();
        // The Language link starts the language host; its intent is built into a real activity so
        // the chosen row can be clicked.
        host = Robolectric.buildActivity(ThirdContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        host.findViewById(row).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void germanThenFrenchLeavesOneMainScreenInFrench() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity german = pick(first.get(), R.id.chose_german);
        first.destroy();
        assertEquals("Sprache", text(german, R.id.tv_main_language));
        assertEquals("Geräte", text(german, R.id.tv_main_devices));
        // Opening the groups tab and idling the looper loads the group list, whose reminder and
        // add texts must also be German.
        german.findViewById(R.id.tv_main_groups).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Tippen Sie auf ein Gerät, um es zu steuern.", text(german, R.id.item_reminder_text));
        assertEquals("Hinzufügen", text(german, R.id.main_item_add_group));

        MainActivity french = pick(german, R.id.chose_french);

        assertTrue(german.isFinishing());
        // Only the new French main screen remains tracked, keyed by its class's simple name, so
        // the German one left no stale entry.
        assertEquals(1, AppContext.activities.size());
        assertEquals(french, AppContext.activities.get(MainActivity.class.getSimpleName()));
        assertEquals("Langue", text(french, R.id.tv_main_language));
    }
}
