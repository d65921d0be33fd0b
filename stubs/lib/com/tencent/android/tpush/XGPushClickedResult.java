// Stand-in for the Tencent XG push SDK's notification-click result (com.tencent.android.tpush).
// Action type 0 means the notification was opened.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;
    private final long actionType;

    public XGPushClickedResult(String customContent, long actionType) {
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    public long getActionType() {
        return actionType;
    }
}
