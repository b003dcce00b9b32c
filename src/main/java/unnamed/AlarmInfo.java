package unnamed;

/**
 * One alarm of a device or of the network. Stored as JSON (public fields, fastjson).
 */
public class AlarmInfo {
    /** 1-4 on a device; the slot the 0xE5 command addresses. */
    public int id;
    public String name;
    /** Mesh address an alarm of the network is sent to. */
    public int meshAddress;
    public int hour;
    public int minute;
    public int second;
    /** Date of a one-time alarm (repeat 0), from ViewUtils.nextDate. */
    public int month;
    public int day;
    /** Week mask of ViewUtils.toWeekMask: bit i for week_data[i]; 0 means once. */
    public int repeat;
    /** Index into alarm_event_data: 0 on, 1 off, from 2 a scene. */
    public int mode;
    /** On (0) or off (1) of a delay timer. */
    public int action;
    public boolean enabled;
    /** Sort key of the alarm list. */
    public int order;
}
