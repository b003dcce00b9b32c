/*
 * Runs the launcher against a fresh app to check how it picks the account and mesh network at
 * startup. On a first run it seeds the default account and network, loads them as current, logs
 * the light service in with that network's name and password, and starts the main screen. A saved
 * account reloads its own network and device table. An account whose network is missing, and with
 * the default network also gone, falls back to a newly seeded default. A denied location
 * permission shows the rationale dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppTestSetup.fresh();
        // Clearing the in-memory mesh map makes the launcher rebuild it from storage.
        AppContext.meshes = null;
    }

    private LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling two seconds lets the launcher's posted startup work, such as login and the start
        // of the next screen, run before the asserts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return launcher;
    }

    @Test
    public void firstRunSeedsTheDefaultNetworkLogsInAndOpensTheMainScreen() {
        ((MeshLampApplication) app).doInit();
        // Location is granted first so the launcher goes on to log in and open the main screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LauncherActivity launcher = launch();

        assertEquals("MeshLamp", AppPrefs.getAccount());
        assertEquals("Fulife", AppContext.getMeshStore().loadAccount("MeshLamp").meshName);
        assertEquals("2846", AppContext.getMeshStore().loadMeshes().get("Fulife").password);
        assertEquals("Fulife", AppContext.getLightSettings().getCurrentMesh().name);
        assertEquals(0, AppContext.deviceDao().getAllDevices().size());
        assertTrue(TelinkLightService.Instance().isLogin());
        assertEquals("Fulife", TelinkLightService.Instance().getMeshName());
        assertEquals("2846", TelinkLightService.Instance().getMeshPassword());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSavedAccountReloadsItsNetwork() {
        launch();
        // The second network gets its own device-table record and password, and the account is
        // pointed at it before the second launch.
        DeviceTableHelper.getInstance().insertRecord("Den", "Den", MeshCredentials.getMeshPassword("Den"), "");
        AppContext.getMeshStore().saveAccount("Den", "MeshLamp");

        launch();

        assertEquals("Den", AppContext.getLightSettings().getCurrentMesh().name);
        // Device queries now use the second network's table, while the default network stays in
        // the mesh map.
        assertEquals(DeviceTableHelper.getInstance().deviceTableName("Den"), AppContext.deviceDao().tableName);
        assertTrue(AppContext.meshes.containsKey("Fulife"));
    }

    @Test
    public void anotherAccountMissingItsAndTheDefaultNetworkStartsOnTheDefaultSeededAgain() {
        launch();
        AppPrefs.setAccount("Guest");
        // "Guest" is pointed at a network with no stored record, and the default is removed too,
        // so neither can be loaded.
        AppContext.getMeshStore().saveAccount("Den", "Guest");
        AppContext.getMeshStore().removeMesh("Fulife");
        // Disconnecting lets the second launch log in again to whatever network it picks.
        TelinkLightService.Instance().disconnect();

        launch();

        assertEquals("Fulife", AppContext.getLightSettings().getCurrentMesh().name);
        assertEquals("2846", AppContext.getMeshStore().loadMeshes().get("Fulife").password);
    }

    @Test
    public void aDeniedLocationPermissionShowsTheRationale() {
        LauncherActivity launcher = launch();
        assertNotNull(shadowOf(launcher).getLastRequestedPermission());

        // -1 is the platform's denied result for the single requested permission.
        launcher.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{-1});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.tip_no_locate_permission), shadowOf(dialog).getMessage().toString());
    }
}
