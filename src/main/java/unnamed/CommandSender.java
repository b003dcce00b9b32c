package unnamed;

import android.graphics.Color;

import com.braralor.meshlamp.service.TelinkLightService;

import java.util.Calendar;

/**
 * Builds the mesh commands and hands them to the light service. Group commands take the device
 * first, then the group.
 */
public class CommandSender {

    public static void sendCommand(int meshAddress, byte opcode, byte[] params) {
        TelinkLightService service = TelinkLightService.Instance();
        if (service != null) {
            service.sendCommandNoResponse(opcode, meshAddress, params);
        }
    }

    /** Sets the devices' clock to the phone's before timed commands. */
    public static void prepare() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        sendCommand(0xFFFF, (byte) 0xE4, new byte[]{(byte) (year & 0xFF), (byte) (year >> 8),
                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)});
    }

    public static void switchOnOff(int meshAddress, boolean on) {
        sendCommand(meshAddress, (byte) 0xD0, new byte[]{(byte) (on ? 1 : 0), 0, 0});
    }

    public static void setBrightness(int meshAddress, int brightness) {
        sendCommand(meshAddress, (byte) 0xD2, new byte[]{(byte) brightness});
    }

    /** Colour as the light control sends it, with the white channels and brightness left at 0. */
    public static void sendColor(int meshAddress, byte opcode, ColorModels.RgbColor rgb) {
        int color = rgb.toColor();
        sendCommand(meshAddress, opcode, new byte[]{9, (byte) Color.red(color), (byte) Color.green(color),
                (byte) Color.blue(color), 0, 0, 0, 0, 7});
    }

    /** Ends a running colour change: the device keeps the colour it shows. */
    public static void stopControl(int meshAddress) {
        sendCommand(meshAddress, (byte) 0xE2, new byte[]{0});
    }

    public static void addToGroup(int meshAddress, int groupAddress) {
        sendCommand(meshAddress, (byte) 0xD7, new byte[]{1, (byte) (groupAddress & 0xFF), (byte) (groupAddress >> 8 & 0xFF)});
    }

    public static void removeFromGroup(int meshAddress, int groupAddress) {
        sendCommand(meshAddress, (byte) 0xD7, new byte[]{0, (byte) (groupAddress & 0xFF), (byte) (groupAddress >> 8 & 0xFF)});
    }

    /** Takes every device out of the group. */
    public static void deleteGroup(int groupAddress) {
        removeFromGroup(0xFFFF, groupAddress);
    }

    public static void deleteAlarm(int meshAddress, int alarmId) {
        sendCommand(meshAddress, (byte) 0xE5, new byte[]{1, (byte) alarmId});
    }

    /** Resets the device out of the network. */
    public static void deleteDevice(int meshAddress) {
        sendCommand(meshAddress, (byte) 0xE3, new byte[]{1});
    }

    public static void requestGroups(int meshAddress) {
        sendCommand(meshAddress, (byte) 0xDD, new byte[]{0x10, 0x01});
    }

    public static void requestFirmwareVersion(int meshAddress) {
        sendCommand(meshAddress, (byte) 0xC7, new byte[]{0x10, 0x00});
    }

    public static void requestDeviceType(int meshAddress) {
        sendCommand(meshAddress, (byte) 0xEA, new byte[]{0x10, 0x03});
    }
}
