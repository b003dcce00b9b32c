package com.braralor.meshlamp.model;

import java.util.Map;

/**
 * One mesh network: its login, its tables and its network-wide alarms.
 */
public class Mesh {
    public int id = -1;
    public String name;
    public String showName;
    public String password;
    public String factoryName;
    public String factoryPassword;
    public String deviceTable;
    public String groupTable;
    public String sceneTable;
    public String mAlarmStr;
    public Map<String, String> gatewayData;
}
