package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ws.mesh.europole.R;

/**
 * The light control's slot resources and its saved preset slots.
 */
public class AppData {

    /** Icons of the seven colour slots. */
    public static final int[] colorIcons = {R.drawable.icon_color_slot_1, R.drawable.icon_color_slot_2,
            R.drawable.icon_color_slot_3, R.drawable.icon_color_slot_4, R.drawable.icon_color_slot_5,
            R.drawable.icon_color_slot_6, R.drawable.icon_color_slot_7};

    /** Labels of the seven colour slots. */
    public static final int[] colorNames = {R.string.color_red, R.string.color_orange, R.string.color_yellow,
            R.string.color_green, R.string.color_cyan, R.string.color_blue, R.string.color_purple};

    /** The slot views, icons and labels alike indexed by slot. */
    public static final int[] ctrlIconIds = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4,
            R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7};
    public static final int[] ctrlTextIds = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4,
            R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7};

    /** Icons of the four white slots of a device without a warm channel. */
    public static final int[] warmIcons = {R.drawable.icon_two_channel_level1, R.drawable.icon_two_channel_level2,
            R.drawable.icon_two_channel_level3, R.drawable.icon_two_channel_level4};

    /**
     * The saved preset slots of a kind of device, keyed by slot (0-6 colour, 10-13 white): kind 4
     * keeps its colour slots under color_lump_four_c and its white slots under color_lump_four_w,
     * kind 5 all of them under color_lump_five. Each value is a JSON object from slot to
     * {"name", "value"}; slots never saved are absent, and other kinds have none.
     */
    public static SparseArray<SceneItem> getColorLumps(int type) {
        SparseArray<SceneItem> slots = new SparseArray<>();
        if (type == 4) {
            readSlots(AppPrefs.getLumpFourC(), slots);
            readSlots(AppPrefs.getLumpFourW(), slots);
        } else if (type == 5) {
            readSlots(AppPrefs.getLumpFive(), slots);
        }
        return slots;
    }

    private static void readSlots(String json, SparseArray<SceneItem> slots) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject object = JSON.parseObject(json);
        for (String key : object.keySet()) {
            slots.put(Integer.parseInt(key), object.getObject(key, SceneItem.class));
        }
    }
}
