package unnamed;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * A group of the current network; meshAddress is its group address.
 */
public class GroupInfo {
    public int meshAddress;
    public String name;
    public int icon;
    public int type;
    public List<Integer> devices;
    public JSONArray alarmScenes;
}
