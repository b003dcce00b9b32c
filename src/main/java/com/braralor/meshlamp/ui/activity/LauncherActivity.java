/*
 * Prepares the stored account and light-mesh data at launch, then requests location permissions
 * before moving to the main screen. onCreate initialises the application, database, light settings
 * and mesh store, and builds the permission requester. onStart ensures the shared handler exists
 * and runs initAllData. initAllData chooses a mesh according to the saved account, points the
 * device and group DAOs at that mesh's tables, and applies it to the light settings. State is
 * shared through static AppContext fields such as meshes and handler. A grant or a denial reported
 * through the listener leads to enterMainPage, which logs into the current mesh and opens
 * MainActivity.
 */
package com.braralor.meshlamp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.permissions.PermissionsListener;
import com.ws.mesh.europole.R;

import java.util.HashMap;

import unnamed.AccountRecord;
import unnamed.AppContext;
import unnamed.AppPrefs;
import unnamed.DatabaseManager;
import unnamed.DeviceTableHelper;
import unnamed.JsonUtils;
import unnamed.LocalDataResetter;
import unnamed.Logger;
import unnamed.MeshCredentials;
import unnamed.PermissionRequester;
import unnamed.StatusBarHelper;

public class LauncherActivity extends BaseActivity {

    /**
     * Set in onCreate and used there to run doInit when no light service instance exists yet.
     */
    private MeshLampApplication mMeshLampApplication;
    private boolean isNeedLogin = false;
    /**
     * Created in onCreate; initAllData relies on it, which works because onCreate always runs
     * before onStart.
     */
    private PermissionRequester permissionsManager;
    /**
     * Only index 0, coarse location, is rechecked in onActivityResult.
     */
    private String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Both onPermissionDenied and onPermissionsGranted open the main page.
     */
    private final PermissionsListener permissionsListener = new PermissionsListener() {
        @Override
        public void onPermissionDenied() {
            // A denial still opens the main page, so the app continues without location access.
            enterMainPage();
        }

        @Override
        public void onPermissionsMissing(String... deniedPermissions) {
            // Missing permissions are requested again at once through the requester.
            permissionsManager.requestPermissionsNow(deniedPermissions);
        }
        @Override
        public void onPermissionsGranted() {
            enterMainPage();
        }
    };

    /**
     * Registers the listener and starts the request; the delayed callbacks below go through this
     * method and scheduleRequestPermissions.
     */
    private void requestPermissions() {
        permissionsManager.setListenerAndRequest(permissionsListener);
    }

    private void scheduleRequestPermissions() {
        permissionsManager.setListenerAndRequest(permissionsListener);
    }

    private void enterMainPage() {
        // Logs into whatever getCurrentMesh returns, which is the mesh that initAllData passed to
        // applyMesh.
        AppContext.getLightSettings().login(AppContext.getLightSettings().getCurrentMesh());
        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the launcher, so Back from the main screen does not return here.
        finish();
    }

    /**
     * Handles four cases: no saved account (reset and seed defaults), a saved name without a
     * stored record, a built-in account record, and any other account.
     */
    private void initAllData() {
        // no saved account
        if (TextUtils.isEmpty(AppPrefs.getAccount())) {
            // Wipes local data before the default account and mesh are seeded.
            LocalDataResetter.getInstance().reset();
            AppContext.getMeshStore().selectMesh("DefaultMesh");
            AppContext.deviceDao().setTableName(DeviceTableHelper.getInstance().deviceTableName("Fulife"));
            AppContext.groupDao().setTableName(DeviceTableHelper.getInstance().deviceTableName("Fulife"));

            // Saving the account name sends the next launch into the saved-account branch.
            AppPrefs.setAccount("MeshLamp");
            AppContext.getMeshStore().saveAccount("Fulife","MeshLamp");
            // Meshes are reloaded after the account is saved, so initMesh can find the
            // default-type entry.
            AppContext.meshes = AppContext.getMeshStore().loadMeshes();
            Logger.log("neu_data", "1 --- name" + AppPrefs.getAccount());
            initMesh();
        } else {// saved account
            AccountRecord account = AppContext.getMeshStore().loadAccount(AppPrefs.getAccount());
            // No stored record: the default mesh is selected without a reset, and the account
            // preference is kept.
            if (account == null) {
                AppContext.getMeshStore().selectMesh("DefaultMesh");
                AppContext.deviceDao().setTableName(DeviceTableHelper.getInstance().deviceTableName("Fulife"));
                AppContext.groupDao().setTableName(DeviceTableHelper.getInstance().deviceTableName("Fulife"));

                AppContext.meshes = AppContext.getMeshStore().loadMeshes();
                Logger.log("neu_data", "2 --- name" + AppPrefs.getAccount());
                initMesh();
            } else {
                // With an empty account name, no branch runs, so no permission request starts.
                if (!TextUtils.isEmpty(account.account)) {
                    if (account.account.equals("MeshLamp")) {
                        // An account of the legacy mesh type is cleared and re-seeded exactly as
                        // on a first run.
                        if (account.meshType.equals("SORAA")) {
                            // clear data & init
                            LocalDataResetter.getInstance().reset();
                            AppContext.getMeshStore().selectMesh("DefaultMesh");
                            AppContext.deviceDao().setTableName(DeviceTableHelper.getInstance().deviceTableName("Fulife"));
                            AppContext.groupDao().setTableName(DeviceTableHelper.getInstance().deviceTableName("Fulife"));

                            AppPrefs.setAccount("MeshLamp");
                            AppContext.getMeshStore().saveAccount("Fulife","MeshLamp");
                            AppContext.meshes = AppContext.getMeshStore().loadMeshes();
                            Logger.log("neu_data", "1 --- name" + AppPrefs.getAccount());
                            initMesh();
                        } else {
                            AppContext.getMeshStore().selectMesh(account.meshName);
                            AppContext.meshes = AppContext.getMeshStore().loadMeshes();
                            // The map is looked up by the record's mesh type. It falls back to the
                            // default-type key, and then to the legacy key, whose entry is
                            // converted in place.
                            Mesh mMesh = AppContext.meshes.get(account.meshType);
                            if (mMesh == null) {
                                mMesh = AppContext.meshes.get("Fulife");
                            }
                            if (mMesh == null) {
                                // migrate the "SORAA" mesh to "Fulife"
                                mMesh = AppContext.meshes.get("SORAA");
                                mMesh.name = "Fulife";
                                // This literal password is replaced below by one derived from the
                                // new name; only factoryPassword keeps the literal.
                                mMesh.password = "2846";
                                mMesh.gatewayData = new HashMap<>();
                                mMesh.groupTable = DeviceTableHelper.getInstance().groupTableName("Fulife");
                                mMesh.deviceTable = DeviceTableHelper.getInstance().deviceTableName("Fulife");
                                mMesh.password = MeshCredentials.derivePassword(mMesh.name);
                                mMesh.factoryPassword = "2846";
                                mMesh.factoryName = "Fulife";

                                // The converted object is also stored under its new name. The
                                // legacy key still maps to the same object.
                                AppContext.meshes.put(mMesh.name, mMesh);
                                // Persists the converted mesh, drops the legacy tables and stores
                                // the new name as the mesh account.
                                DeviceTableHelper.getInstance().insertRecord("Fulife", mMesh.name, mMesh.password, "");
                                DeviceTableHelper.getInstance().dropTables("SORAA");
                                AppPrefs.setMeshAccount(mMesh.name);
                            }

                            // Each path applies a mesh in this order: light settings, DAO table
                            // names, alarms parsed from the mesh's JSON string, then save and
                            // refresh.
                            AppContext.getLightSettings().applyMesh(mMesh);
                            AppContext.deviceDao().setTableName(mMesh.deviceTable);
                            AppContext.groupDao().setTableName(mMesh.groupTable);
                            AppContext.getLightSettings().setAlarms(JsonUtils.fromJson(mMesh.mAlarmStr));
                            AppContext.getLightSettings().save();
                            AppContext.getLightSettings().refresh();
                            // request permissions
                            if (TelinkLightService.Instance() != null) {
                                permissionsManager.setListenerAndRequest(permissionsListener);
                            } else {
                                AppContext.handler.postDelayed(() -> {
                                    requestPermissions();
                                }, 1000);
                            }
                        }
                    } else {

                        // Already logged in: mesh loading is skipped, and enterMainPage logs in
                        // again later.
                        if (TelinkLightService.Instance() != null && TelinkLightService.Instance().isLogin()) {
                            permissionsManager.setListenerAndRequest(permissionsListener);
                        } else {
                            AppContext.getMeshStore().selectMesh(account.meshName);
                            AppContext.meshes = AppContext.getMeshStore().loadMeshes();
                            Mesh mMesh = AppContext.meshes.get(account.meshType);
                            if (mMesh == null) {
                                mMesh = AppContext.meshes.get("Fulife");
                            }
                            // Without the default network's record, it is seeded again as on a
                            // first run; the other stored networks are kept.
                            if (mMesh == null) {
                                DeviceTableHelper.getInstance().insertTimestampRecord();
                                AppContext.meshes = AppContext.getMeshStore().loadMeshes();
                                mMesh = AppContext.meshes.get("Fulife");
                            }
                            AppContext.getLightSettings().applyMesh(mMesh);
                            AppContext.deviceDao().setTableName(mMesh.deviceTable);
                            AppContext.groupDao().setTableName(mMesh.groupTable);
                            AppContext.getLightSettings().setAlarms(JsonUtils.fromJson(mMesh.mAlarmStr));
                            AppContext.getLightSettings().save();
                            AppContext.getLightSettings().refresh();
                            // request permissions
                            AppContext.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionsManager.setListenerAndRequest(permissionsListener);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires AppContext.meshes to contain the default-type key; every caller reloads meshes just
     * before calling.
     */
    private void initMesh() {
        Mesh mMesh = AppContext.meshes.get("Fulife");
        // These table names replace the ones the callers set earlier, using the mesh's own tables.
        AppContext.deviceDao().setTableName(mMesh.deviceTable);
        AppContext.groupDao().setTableName(mMesh.groupTable);

        AppContext.getLightSettings().applyMesh(mMesh);
        AppContext.getLightSettings().setAlarms(JsonUtils.fromJson(mMesh.mAlarmStr));
        AppContext.getLightSettings().save();
        AppContext.getLightSettings().refresh();
        // request permissions
        AppContext.handler.postDelayed(() -> {
            scheduleRequestPermissions();
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 is handled, and only on API M or later; otherwise the launcher
        // stays open.
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(LauncherActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // Shows a rationale dialog with localised texts instead of opening the main
                    // page.
                    permissionsManager.showRationaleDialog(getString(R.string.no_locate_permission), getString(R.string.confirm), getString(R.string.cancel), getString(R.string.tip_no_locate_permission));

                } else {
                    enterMainPage();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The connect mode is set before super.onCreate.
        AppContext.getLightSettings().setConnectMode(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        StatusBarHelper.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mMeshLampApplication = ((MeshLampApplication) getApplication());
        if (TelinkLightService.Instance() == null) {
            // doInit runs only when no light service instance exists yet.
            mMeshLampApplication.doInit();
        }

        // init app context
        AppContext.application = mMeshLampApplication;
        // The database is initialised before light settings and the mesh store are first obtained;
        // their returned values are discarded.
        DatabaseManager.init(AppContext.buildDatabase(getApplicationContext()));
        AppContext.getLightSettings();
        AppContext.getMeshStore();

        permissionsManager = new PermissionRequester(this, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts results that are not granted. For example, fine location granted and coarse
        // denied gives deniedCount 1, which shows the dialog. An empty result array gives 0 and
        // opens the main page.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int deniedCount = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedCount++;
                    }
                }
                if (deniedCount != 0) {
                    permissionsManager.showRationaleDialog(getString(R.string.no_locate_permission), getString(R.string.confirm), getString(R.string.cancel), getString(R.string.tip_no_locate_permission));
                } else {
                    enterMainPage();
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The handler is created here, in onStart on the main thread, so the delayed permission
        // requests run on the main looper.
        if(AppContext.handler == null) AppContext.handler = new Handler();
        // Runs on every onStart, so returning to this activity repeats the whole setup.
        initAllData();
    }
}
