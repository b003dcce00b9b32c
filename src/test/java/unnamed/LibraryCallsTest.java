/*
 * Checks five helpers, one per test: the argument order and quadrants of AngleUtils, the draw
 * rules of RandomSlotPicker, the time column DeviceTableHelper writes, and the offsets
 * GridDividerDecoration gives each cell of a three-column grid. Only the record test touches app
 * state, through AppTestSetup and the mesh_record table. The grid test builds a RecyclerView with
 * seven blank items so the decoration has a layout to read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The first commit's library calls that were already whole. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void atan2TakesXFirstAndCoversEachQuadrant() {
        // The first argument is x. For atan2Degrees(0, -1), x is 0 and y is -1, which points
        // straight down and gives -90. The pairs (-1, 1) and (-1, -1) fall in the second and third
        // quadrants, giving 135 and -135. The last line fixes the order by matching Math.atan2
        // with y 2 and x 1.
        assertEquals(0.0, AngleUtils.atan2(0, 0), 1e-9);
        assertEquals(-90.0, AngleUtils.atan2Degrees(0, -1), 1e-9);
        assertEquals(135.0, AngleUtils.atan2Degrees(-1, 1), 1e-9);
        assertEquals(-135.0, AngleUtils.atan2Degrees(-1, -1), 1e-9);
        assertEquals(Math.atan2(2, 1), AngleUtils.atan2(1, 2), 1e-9);
    }

    @Test
    public void slotsAreEachPickedOncePerRoundAndNeverTwiceInARow() {
        assertThrows(IllegalArgumentException.class, () -> new RandomSlotPicker(1));
        RandomSlotPicker picker = new RandomSlotPicker(4);
        // last carries over between rounds, so no repeat is allowed even where one round ends and
        // the next begins. Within each round, four draws must cover all four slots.
        int last = -1;
        for (int round = 0; round < 5; round++) {
            Set<Integer> seen = new HashSet<>();
            for (int i = 0; i < 4; i++) {
                int slot = picker.nextIndex();
                assertNotEquals(last, slot);
                seen.add(slot);
                last = slot;
            }
            assertEquals(4, seen.size());
        }
    }

    @Test
    public void slotsAboveTheFirst65535AreDrawnToo() {
        // 0x20000 is 131072 slots. The chance that 100 draws all stay below 65535 is about one in
        // 2^100, so the assertion fails only if draws cannot reach the upper half.
        RandomSlotPicker picker = new RandomSlotPicker(0x20000);
        int highest = 0;
        for (int i = 0; i < 100; i++) {
            highest = Math.max(highest, picker.nextIndex());
        }
        assertTrue(highest >= 0xFFFF);
    }

    @Test
    public void networkRecordsHoldTheTimeTheyWereAdded() {
        long before = System.currentTimeMillis();
        AppTestSetup.app();
        // Two rows are expected after this single insert. Each time column is text holding
        // milliseconds and must fall between the start of the test and the read.
        DeviceTableHelper.getInstance().insertRecord("Den", "Den", "1234", "");
        Cursor c = DatabaseManager.getInstance().getDatabase().query("mesh_record", new String[]{"time"}, null, null, null, null, null);
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            long time = Long.parseLong(c.getString(0));
            assertTrue(time >= before && time <= System.currentTimeMillis());
        }
        c.close();
    }

    @Test
    public void gridDividersLeaveOutTheLastRowsBottomAndTheLastColumnsRight() {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        grid.setLayoutManager(new GridLayoutManager(RuntimeEnvironment.getApplication(), 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 7;
            }
        });
        // With 3 columns and 7 items the rows are 0-2, 3-5 and 6. Position 6 is in the last row,
        // so only its right side gets the 4. Position 5 ends its row, so only its bottom does.
        // Position 4 gets both, and with verticalEnabled off it keeps only the bottom. The same
        // Rect is overwritten on each call.
        GridDividerDecoration divider = new GridDividerDecoration(RuntimeEnvironment.getApplication(), 4, 0);
        Rect rect = new Rect();
        divider.getItemOffsets(rect, 6, grid);
        assertEquals(new Rect(0, 0, 4, 0), rect);
        divider.getItemOffsets(rect, 5, grid);
        assertEquals(new Rect(0, 0, 0, 4), rect);
        divider.getItemOffsets(rect, 4, grid);
        assertEquals(new Rect(0, 0, 4, 4), rect);
        divider.verticalEnabled = false;
        divider.getItemOffsets(rect, 4, grid);
        assertEquals(new Rect(0, 0, 0, 4), rect);
    }
}
