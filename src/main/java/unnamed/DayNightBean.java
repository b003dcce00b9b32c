package unnamed;

/**
 * A device's day/night rhythm. The day side is the sunset schedule (0xE5 packets with 0x0F), the
 * night side the sunrise schedule (0x10). -1 means not set; durations are minutes.
 */
public class DayNightBean {
    public int dayStartHour = -1;
    public int dayStartMinute = -1;
    public int dayDuration = -1;
    public boolean daySwitchOn;
    public int nightStartHour = -1;
    public int nightStartMinute = -1;
    public int nightDuration = -1;
    public boolean nightSwitchOn;
}
