/*
 * Reads and writes group rows in a SQLite table whose name is set through setTableName. The
 * database comes from DatabaseManager each time. setTableName has to run with a non-empty name
 * before any query, since every statement uses tableName. Rows are matched by their GId string.
 * Each update method changes one column and returns the number of rows changed. getAllGroups turns
 * each row into a GroupInfo, keyed by its GId parsed as an int. All methods that touch the
 * database are synchronized on the instance except getAllGroups.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

//表格操作的接口
public class GroupDao {
    /**
     * Null until setTableName gets a non-empty name.
     */
    public String tableName;

    //删除组信息
    public synchronized int deleteGroup(String groupId){
        // Returns the number of rows deleted, which is 0 when no row has this GId.
        SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
        String whereClause="GId=?";
        String[] whereArgs={groupId};
        return db.delete(tableName,whereClause,whereArgs);
    }

    //创建新的组
    public synchronized long insertGroup(String groupName, String groupId, String groupDevice, String groupAlarm, String scene, String groupIcon, String groupNetId, String alarmScene){
        long i;
        SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
        ContentValues values=new ContentValues();
        values.put("GName",groupName);
        values.put("GId",groupId);
        values.put("GDevice",groupDevice);
        values.put("GScene",scene);
        values.put("GAlarm",groupAlarm);
        values.put("GroupIcon",groupIcon);
        values.put("GAlarmScene",alarmScene);
        values.put("GNetId",groupNetId);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure. GNetId is stored here,
        // but getAllGroups does not read it back.
        i=db.insert(this.tableName,null,values);
        return i;
    }

    /**
     * 获取所有组信息
     *
     * @return SparseArray<GroupInfo>
     */
    public SparseArray<GroupInfo> getAllGroups() {
        SparseArray<GroupInfo> groupInfos = new SparseArray<>();
        GroupInfo groupInfo = null;

        // With no manager instance, an empty array is returned and nothing is queried.
        if (DatabaseManager.getInstance() == null) {
            return groupInfos;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Reads every column of every row, with no filter or ordering.
        Cursor c = db.query(tableName, null, null, null, null, null, null);
        int columnIndex_id = c.getColumnIndex("GId");
        int columnIndex_name = c.getColumnIndex("GName");
        int columnIndex_group_icon = c.getColumnIndex("GroupIcon");
        int columnIndex_group_scene = c.getColumnIndex("GScene");
        int columnIndex_group_alarm = c.getColumnIndex("GAlarm");
        int columnIndex_group_device = c.getColumnIndex("GDevice");
        int columnIndex_group_alarm_scene = c.getColumnIndex("GAlarmScene");
        // The finally block closes the cursor even when parsing a row throws.
        try {
            while (c.moveToNext()) {
                groupInfo = new GroupInfo();
                String id = c.getString(columnIndex_id);
                String name = c.getString(columnIndex_name);
                String group_icon = c.getString(columnIndex_group_icon);
                String group_scene = c.getString(columnIndex_group_scene);
                String group_device = c.getString(columnIndex_group_device);
                String group_alarm_scene = c.getString(columnIndex_group_alarm_scene);

                // A GId or icon that is not numeric throws NumberFormatException, and that ends
                // the whole load.
                groupInfo.meshAddress = Integer.parseInt(id);
                groupInfo.name = name;
                groupInfo.icon = Integer.parseInt(group_icon);
                // 场景与告警字段读取后未保存到组信息
                JsonUtils.parseScenes(group_scene);
                c.getString(columnIndex_group_alarm);
                groupInfo.alarmScenes = JsonUtils.parseAlarmScenes(group_alarm_scene);
                groupInfo.devices = JsonUtils.parseDevices(group_device);

                // If two rows share a GId, the later row replaces the earlier one in the
                // SparseArray.
                groupInfos.put(groupInfo.meshAddress, groupInfo);
            }
        } finally {
            c.close();
        }
        return groupInfos;
    }

    /**
     * Returns the GName of the first matching row, or null when no row matches or the column is
     * missing.
     */
    public synchronized String getGroupName(String groupId){
        String groupName=null;
        SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
        String[] projection={"GName"};
        String selection="GId=? ";
        String[] selectionArgs={groupId};

        Cursor cursor=db.query(tableName,projection,selection,selectionArgs,null,null,null);
        if(cursor.moveToNext()){
            int idx = cursor.getColumnIndex("GName");
            if(idx==-1){
                return null;
            }else{
                groupName=cursor.getString(idx);
            }
        }
        cursor.close();
        return groupName;
    }


    //查询是否存在同名的组
    public synchronized boolean existsByName(String groupName){
        // Returns true when the first row with this name has a GId other than -1, and false when
        // no row matches. A GId that is not numeric throws NumberFormatException.
        SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
        String[] projection={"GId"};
        String selection="GName=? ";
        String[] selectionArgs={groupName};
        Cursor cursor=db.query(tableName,projection,selection,selectionArgs,null,null,null);

        while (cursor.moveToNext()){
            int index = cursor.getColumnIndex("GId");
            if (index==-1){
                return false;
            }else {
                int groupId = Integer.parseInt(cursor.getString(index));
                cursor.close();
                return groupId != -1;
            }
        }
        return false;
    }

    public void setTableName(String tableName){
        // A null or empty name is ignored, and the table name set earlier is kept.
        if(TextUtils.isEmpty(tableName)){
            return;
        }else {
            this.tableName=tableName;
        }
    }

    /**
     *此方法用于将数据库中alarmScene更新
     * @param alarmScene new groupAlarmScene
     * @param groupId group id
     */
    public synchronized int updateAlarmScene(String alarmScene,String groupId){
        SQLiteDatabase db=DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GAlarmScene", alarmScene);
        String whereClause = "GId=?";
        String[] whereArgs = {groupId};
        // update returns the number of rows whose GId matched, and 0 means no such group.
        int count = db.update(
                this.tableName,
                values,
                whereClause,
                whereArgs);
        return count;
    }

    public synchronized int updateDevice(String groupDevice, String groupId) {
        // groupDevice is stored as it is given, as the string that getAllGroups later hands to
        // JsonUtils.parseDevices.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GDevice", groupDevice);
        String whereClause = "GId=?";
        String[] whereArgs = {groupId};
        int count = db.update(
                this.tableName,
                values,
                whereClause,
                whereArgs);
        return count;
    }

    /**
     * 更新组信息
     *
     * @param groupName 新的组名称
     * @param groupId   组ID
     * @return int
     */
    public synchronized int updateName(String groupName, String groupId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GName", groupName);
        String whereClause = "GId=?";
        String[] whereArgs = {groupId};
        int count = db.update(
                this.tableName,
                values,
                whereClause,
                whereArgs);
        return count;
    }

    /**
     * Unlike the other update methods, this one takes the group id first and the new value second.
     */
    public synchronized int updateIcon(String groupId, String groupIcon) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GroupIcon", groupIcon);
        String whereClause = "GId=?";
        String[] whereArgs = {groupId};
        int count = db.update(
                this.tableName,
                values,
                whereClause,
                whereArgs);
        return count;
    }
}
