// Stand-in for the Umeng common SDK (not served by any registry): the protocol the app implements.
package com.umeng.commonsdk.framework;

import org.json.JSONObject;

public interface UMLogDataProtocol {
    void removeCacheData(Object data);

    JSONObject setupReportData(long maxSize);

    void workEvent(Object data, int event);
}
