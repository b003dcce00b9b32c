/*
 * Drives the network list page under Robolectric against the app's database. setUp stores the
 * default network Fulife for the account MeshLamp plus a network Den, and selects Fulife. Each
 * test then opens ThirdContentActivity on page type 1 and works the hosted ChoseNetworkFragment.
 * Checks read the adapter and view holders, the mesh store, the sqlite_master catalogue and the
 * TelinkLightService singleton. Work started by a tap finishes later, so checks after a tap first
 * advance the main looper with idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.zxing.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ws.mesh.europole.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChoseNetworkFragmentTest {
    private Application app;
    private ThirdContentActivity activity;
    private ChoseNetworkFragment fragment;

    /** The start as LauncherActivity runs it on a first run, plus a second network "Den". */
    @Before
    public void setUp() {
        app = AppTestSetup.app();
        AppPrefs.setAccount("MeshLamp");
        AppContext.getMeshStore().saveAccount("Fulife", "MeshLamp");
        // Den's password comes from MeshCredentials, the same source the switch test compares the
        // service's password against.
        DeviceTableHelper.getInstance().insertRecord("Den", "Den", MeshCredentials.getMeshPassword("Den"), "");
        // The in-memory map is reloaded from the store so it holds both networks before select
        // reads from it.
        AppContext.meshes = AppContext.getMeshStore().loadMeshes();
        select("Fulife");
    }

    @After
    public void tearDown() {
        DatabaseManager.getInstance().getDatabase().close();
    }

    private void select(String name) {
        Mesh mesh = AppContext.meshes.get(name);
        // The light settings and both DAOs must point at the same mesh; the DAO table names come
        // from the chosen mesh's deviceTable and groupTable.
        AppContext.getLightSettings().applyMesh(mesh);
        AppContext.deviceDao().setTableName(mesh.deviceTable);
        AppContext.groupDao().setTableName(mesh.groupTable);
    }

    private void open() {
        Intent intent = new Intent(app, ThirdContentActivity.class).putExtra("page_type", 1);
        activity = Robolectric.buildActivity(ThirdContentActivity.class, intent).setup().get();
        // The fragment sits in the activity's activity_third_content container.
        fragment = (ChoseNetworkFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_third_content);
    }

    private ChoseNetworkFragment.NetworkViewHolder row(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is measured and laid out at 1080 by 1920 before each lookup; this also applies
        // pending adapter changes.
        fragment.networkList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.networkList.layout(0, 0, 1080, 1920);
        return (ChoseNetworkFragment.NetworkViewHolder) fragment.networkList.findViewHolderForAdapterPosition(position);
    }

    private static boolean marked(ChoseNetworkFragment.NetworkViewHolder holder) {
        // A row counts as current when its icon was created from the selected-group drawable.
        return shadowOf(holder.currentIcon.getDrawable()).getCreatedFromResId() == R.drawable.device_set_group_selected;
    }

    private static boolean tableExists(String table) {
        // A match on the table name in sqlite_master means the table exists.
        Cursor c = DatabaseManager.getInstance().getDatabase()
                .rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table});
        boolean exists = c.moveToNext();
        c.close();
        return exists;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Reads the bitmap's pixels and decodes the QR code with ZXing, so tests can check the
        // text the fragment encoded.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private void idle(long ms) {
        // Advances the main looper's clock so posts delayed up to that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View addPopupItem(int id) {
        fragment.addNetworkButton.performClick();
        // The add button opens a popup window, and the wanted item is found in its content view.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void listsDefaultFirstMarksCurrentAndSwitchesOnTap() {
        // The default network is listed first whatever the map order; a legacy SORAA network goes.
        DeviceTableHelper.getInstance().insertRecord("SORAA", "SORAA", "0413", "");
        // Fulife is moved to the end of the map, so seeing it first proves the list puts the
        // default network first, whatever the map order.
        Map<String, Mesh> reordered = new LinkedHashMap<>();
        for (Mesh mesh : AppContext.getMeshStore().loadMeshes().values()) {
            if (!mesh.name.equals("Fulife")) reordered.put(mesh.name, mesh);
        }
        reordered.put("Fulife", AppContext.meshes.get("Fulife"));
        AppContext.meshes = reordered;
        open();

        // Two rows: SORAA is dropped, which leaves Fulife and Den.
        assertEquals(2, fragment.adapter.getItemCount());
        // The default network is shown under the defalut_home string, not under its stored name.
        assertEquals(app.getString(R.string.defalut_home), row(0).nameText.getText().toString());
        assertEquals("Den", row(1).nameText.getText().toString());
        assertTrue(marked(row(0)));
        assertFalse(marked(row(1)));
        assertFalse(AppContext.meshes.containsKey("SORAA"));
        assertFalse(AppContext.getMeshStore().loadMeshes().containsKey("SORAA"));
        // Removing SORAA also drops its device table.
        assertFalse(tableExists(DeviceTableHelper.getInstance().deviceTableName("SORAA")));

        // Tapping Den's icon switches network; the login finishes within the idled second.
        row(1).currentIcon.performClick();
        idle(1000);
        TelinkLightService service = TelinkLightService.Instance();
        assertTrue(service.isLogin());
        assertEquals("Den", service.getMeshName());
        assertEquals(MeshCredentials.getMeshPassword("Den"), service.getMeshPassword());
        assertEquals("Den", AppPrefs.getMeshAccount());
        // The switch is written to the MeshLamp account in the store as well as to the
        // preferences.
        assertEquals("Den", AppContext.getMeshStore().loadAccount("MeshLamp").meshName);
        assertFalse(marked(row(0)));
        assertTrue(marked(row(1)));
    }

    @Test
    public void addCreatesTheNetworkAndLogsIn() {
        open();
        addPopupItem(R.id.local_add_new_network).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_network_name)).setText("Attic");
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        // Creation, the switch and the login run after the confirm click, so the checks wait a
        // second first.
        idle(1000);

        assertFalse(dialog.isShowing());
        Mesh stored = AppContext.getMeshStore().loadMeshes().get("Attic");
        assertNotNull(stored);
        assertTrue(tableExists(DeviceTableHelper.getInstance().deviceTableName("Attic")));
        assertTrue(tableExists(DeviceTableHelper.getInstance().groupTableName("Attic")));
        // The new network becomes current: its id and its device table are the settings' current
        // mesh.
        assertEquals(stored.id, AppContext.getLightSettings().getCurrentMeshId());
        assertEquals(DeviceTableHelper.getInstance().deviceTableName("Attic"), AppContext.getLightSettings().getCurrentMesh().deviceTable);
        assertEquals("Attic", TelinkLightService.Instance().getMeshName());
        assertTrue(TelinkLightService.Instance().isLogin());
        // Three rows: Attic comes after Fulife and Den and carries the current mark.
        assertEquals(3, fragment.adapter.getItemCount());
        assertTrue(marked(row(2)));
    }

    @Test
    public void addRefusesBadNames() {
        open();
        addPopupItem(R.id.local_add_new_network).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.new_network_name);
        // Each pair is a name and the toast it must raise: the default name, blank text that trims
        // to nothing, a forbidden character, eleven characters, and an existing name.
        String[][] cases = {
                {"Fulife", app.getString(R.string.cant_create_network)},
                {"  ", app.getString(R.string.name_can_not_null)},
                {"a?b", app.getString(R.string.cant_include)},
                {"abcdefghijk", app.getString(R.string.name_too_long)},
                {"Den", app.getString(R.string.network_is_exist)}};
        for (String[] c : cases) {
            name.setText(c[0]);
            dialog.findViewById(R.id.add_new_network_ok).performClick();
            // The name is the assertion message, so a failure shows which case broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // After all the refusals the dialog is still open and neither the store nor the list has
        // changed.
        assertTrue(dialog.isShowing());
        assertEquals(2, AppContext.getMeshStore().loadMeshes().size());
        assertEquals(2, fragment.adapter.getItemCount());
    }

    @Test
    public void deleteRemovesTheNetworkWithItsTables() {
        open();
        row(1).deleteButton.performClick();
        // The delete shows a dialog at once; removal finishes within the idled second and closes
        // it.
        assertTrue(fragment.dialog.isShowing());
        idle(1000);

        assertEquals(1, fragment.adapter.getItemCount());
        assertFalse(fragment.dialog.isShowing());
        assertFalse(AppContext.meshes.containsKey("Den"));
        assertFalse(AppContext.getMeshStore().loadMeshes().containsKey("Den"));
        assertFalse(tableExists(DeviceTableHelper.getInstance().deviceTableName("Den")));
        assertFalse(tableExists(DeviceTableHelper.getInstance().groupTableName("Den")));
    }

    private void addNetworks(String... names) {
        for (String name : names) {
            DeviceTableHelper.getInstance().insertRecord(name, name, MeshCredentials.getMeshPassword(name), "");
        }
        AppContext.meshes = AppContext.getMeshStore().loadMeshes();
    }

    @Test
    public void deletingTheRowBelowADeletedOneRemovesThatRow() {
        // Rows are Fulife, Den, Attic and Loft, and the holder for row 2 is kept across the first
        // delete.
        addNetworks("Attic", "Loft");
        open();
        ChoseNetworkFragment.NetworkViewHolder attic = row(2);
        row(1).deleteButton.performClick();
        idle(1000);
        // Lays the list out again, so the kept holder now sits at position 1.
        row(0);
        // Its delete must act on the row it shows now, Attic, not on position 2, which holds Loft
        // after the first delete.
        attic.deleteButton.performClick();
        idle(1000);
        // Four rows minus two deletes leaves Fulife and Loft.
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals("Loft", row(1).nameText.getText().toString());
    }

    @Test
    public void scrollingRightAfterADeleteShowsTheRest() {
        // Twelve rows: Fulife, Den and N1 to N10.
        addNetworks("N1", "N2", "N3", "N4", "N5", "N6", "N7", "N8", "N9", "N10");
        open();
        // As laid out in the activity's window, ten of the twelve rows show.
        ((ChoseNetworkFragment.NetworkViewHolder) fragment.networkList.findViewHolderForAdapterPosition(1)).deleteButton.performClick();
        // The scroll comes before the delete has finished and without a fresh layout through
        // row().
        fragment.networkList.scrollBy(0, 10000);
        idle(1000);
        // After the delete 11 rows remain at positions 0 to 10, so the last one, N10, is at
        // position 10.
        assertEquals("N10", row(10).nameText.getText().toString());
    }

    @Test
    public void deleteRefusesCurrentAndDefault() {
        // Den is made current before the page opens, so Den carries the current mark.
        select("Den");
        open();
        // Deleting the current network and deleting the default one each raise their own reminder,
        // and nothing is removed.
        row(1).deleteButton.performClick();
        assertEquals(app.getString(R.string.delete_current_network_reminder), ShadowToast.getTextOfLatestToast());
        row(0).deleteButton.performClick();
        assertEquals(app.getString(R.string.delete_default_network_reminder), ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals(2, AppContext.getMeshStore().loadMeshes().size());
    }

    @Test
    public void shareShowsTheNetworkAsQrAndLongPressSavesIt() throws Exception {
        open();
        row(1).shareButton.performClick();
        ImageView qr = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.qr_code_img);
        // The QR code holds JSON with the network's name, its password and a command field.
        JSONObject json = JSON.parseObject(decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertEquals("Den", json.getString("meshNetName"));
        assertEquals("912846", json.getString("meshNetPassword"));
        assertEquals("shareNetwork", json.getString("meshNetCommand "));

        // Running AsyncTask work inline makes the save finish during the long press; idling the
        // looper then delivers its result toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        qr.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The image is saved as the network name plus .png, in a folder named after the app on
        // external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/Den.png");
        assertTrue(saved.length() > 0);
        // The toast is the success text followed by the saved file's path.
        assertEquals(app.getString(R.string.success_photo) + saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedShareCreatesThatNetwork() throws Exception {
        open();
        // createQrBitmap builds the share payload; decoding it gives the text a scanner would
        // return.
        String shared = decode(fragment.createQrBitmap("Attic"));
        addPopupItem(R.id.scan_qr_code_add_network).performClick();
        // The scan item starts CaptureActivity for a result, and the res_text extra of that result
        // carries the scanned text.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("res_text", shared));
        idle(1000);
        assertNotNull(AppContext.getMeshStore().loadMeshes().get("Attic"));
        assertEquals("Attic", TelinkLightService.Instance().getMeshName());

        // JSON without the share fields is refused with an error toast; the store still holds
        // Fulife, Den and Attic.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("res_text", "{\"a\":1}"));
        assertEquals(app.getString(R.string.qr_code_isError), ShadowToast.getTextOfLatestToast());
        assertEquals(3, AppContext.getMeshStore().loadMeshes().size());
    }
}
