// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telink.TelinkApplication;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AutoConnectConfig;
import unnamed.DeviceEvent;
import unnamed.OnlineStatus;

/**
 * The SDK's light service, with no Bluetooth behind it: it keeps the login state, records every
 * command it is handed, and lets a run hand it notifications, which it delivers to the listeners
 * of TelinkApplication as the SDK would.
 */
public class LightService extends Service {

    /** One command as handed to sendCommandNoResponse. */
    public static final class Command {
        public final byte opcode;
        public final int address;
        public final byte[] params;

        public Command(byte opcode, int address, byte[] params) {
            this.opcode = opcode;
            this.address = address;
            this.params = params == null ? null : params.clone();
        }

        @Override
        public String toString() {
            return String.format("Command(0x%02X, 0x%04X, %s)", opcode & 0xFF, address, Arrays.toString(params));
        }
    }

    /** A request to move a found lamp into a network, as handed to updateMesh. */
    public static final class Move {
        public final ScannedDevice device;
        public final String meshName;
        public final String meshPassword;
        public final int meshAddress;

        public Move(ScannedDevice device, String meshName, String meshPassword, int meshAddress) {
            this.device = device;
            this.meshName = meshName;
            this.meshPassword = meshPassword;
            this.meshAddress = meshAddress;
        }
    }

    /** The network of each scan started, oldest first. */
    public final List<String> scans = new CopyOnWriteArrayList<>();
    /** Every move asked for, oldest first. */
    public final List<Move> moves = new CopyOnWriteArrayList<>();
    private volatile boolean scanning;

    /** Every command sent, oldest first. */
    public final List<Command> sentCommands = new CopyOnWriteArrayList<>();

    private volatile boolean login;
    private volatile String meshName;
    private volatile String meshPassword;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Logs in to the network named in the config, with its password.
     */
    public void autoConnect(AutoConnectConfig config) {
        meshName = config.getMeshName();
        meshPassword = config.getMeshPassword();
        login = true;
    }

    public void disconnect() {
        login = false;
    }

    public void idleMode(boolean disconnect) {
        login = false;
    }

    public boolean isLogin() {
        return login;
    }

    /** The network of the last autoConnect, or null. */
    public String getMeshName() {
        return meshName;
    }

    public String getMeshPassword() {
        return meshPassword;
    }

    /**
     * Records the command; nothing is sent anywhere.
     */
    public void sendCommandNoResponse(byte opcode, int address, byte[] params) {
        sentCommands.add(new Command(opcode, address, params));
    }

    /**
     * Starts looking for lamps of the network with this name and password; found lamps reach the
     * listeners of DeviceEvent.DEVICE_FOUND until stopScan.
     */
    public void startScan(String meshName, String meshPassword) {
        scans.add(meshName);
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Asks the found lamp to move into the network with this name and password, at this address;
     * the outcome comes as DeviceEvent.UPDATE_MESH_COMPLETED or UPDATE_MESH_FAILURE.
     */
    public void updateMesh(ScannedDevice device, String meshName, String meshPassword, int meshAddress) {
        moves.add(new Move(device, meshName, meshPassword, meshAddress));
    }

    /**
     * Delivers a lamp found by the running scan (DeviceEvent.DEVICE_FOUND); nothing while no scan runs.
     */
    public void notifyDeviceFound(ScannedDevice device) {
        if (scanning) {
            TelinkApplication.getInstance().dispatchEvent(new DeviceEvent(DeviceEvent.DEVICE_FOUND, device));
        }
    }

    /**
     * Delivers the outcome of the last move asked for the lamp: when done, the lamp takes the
     * requested address (DeviceEvent.UPDATE_MESH_COMPLETED); else DeviceEvent.UPDATE_MESH_FAILURE.
     */
    public void notifyMoveResult(ScannedDevice device, boolean done) {
        for (int i = moves.size() - 1; done && i >= 0; i--) {
            if (moves.get(i).device == device) {
                device.meshAddress = moves.get(i).meshAddress;
                break;
            }
        }
        TelinkApplication.getInstance().dispatchEvent(new DeviceEvent(
                done ? DeviceEvent.UPDATE_MESH_COMPLETED : DeviceEvent.UPDATE_MESH_FAILURE, device));
    }

    /**
     * Delivers an online status report (DeviceEvent.ONLINE_STATUS) with these entries.
     */
    public void notifyOnlineStatus(List<OnlineStatus.OnlineStatusEntry> entries) {
        TelinkApplication.getInstance().dispatchEvent(new DeviceEvent(DeviceEvent.ONLINE_STATUS, entries));
    }

    /**
     * Delivers a device notification of the given type (DeviceEvent.GET_COLOR, GET_GROUP,
     * GET_FIRMWARE, GET_DEVICE_TYPE, STATUS_CHANGED) carrying the info.
     */
    public void notifyEvent(String eventType, NotificationInfo info) {
        TelinkApplication.getInstance().dispatchEvent(new DeviceEvent(eventType, info));
    }
}
