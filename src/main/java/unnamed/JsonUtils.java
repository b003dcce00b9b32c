package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON forms the app stores: alarm collections, group members and scenes.
 */
public class JsonUtils {

    /** A SparseArray becomes the array of its values; anything else its JSON object. */
    public static JSON toJson(Object value) {
        if (value instanceof SparseArray) {
            SparseArray<?> array = (SparseArray<?>) value;
            JSONArray json = new JSONArray();
            for (int i = 0; i < array.size(); i++) {
                json.add(JSON.toJSON(array.valueAt(i)));
            }
            return json;
        }
        return (JSON) JSON.toJSON(value);
    }

    /** Alarms stored by toJson, keyed again by their ids; empty for blank or missing text. */
    public static SparseArray<AlarmInfo> fromJson(String json) {
        SparseArray<AlarmInfo> alarms = new SparseArray<>();
        if (!TextUtils.isEmpty(json)) {
            for (AlarmInfo alarm : JSON.parseArray(json, AlarmInfo.class)) {
                alarms.put(alarm.id, alarm);
            }
        }
        return alarms;
    }

    public static JSONArray parseScenes(String json) {
        return TextUtils.isEmpty(json) ? new JSONArray() : JSON.parseArray(json);
    }

    public static JSONArray parseAlarmScenes(String json) {
        return parseScenes(json);
    }

    /** The member addresses of a group. */
    public static List<Integer> parseDevices(String json) {
        return TextUtils.isEmpty(json) ? new ArrayList<>() : JSON.parseArray(json, Integer.class);
    }
}
