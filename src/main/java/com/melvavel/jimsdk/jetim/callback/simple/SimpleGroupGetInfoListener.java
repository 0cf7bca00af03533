/*
 * Turns a raw group-info reply into either onSuccess or onGroupError with a negative code, checked
 * in order: -1 for a null group, -2 deleted, -3 banned, -4 a negative user role.
 */
package com.melvavel.jimsdk.jetim.callback.simple;

import com.owen.im.callback.interfaces.GroupGetInfoListener;
import com.owen.im.internal.connect.db.model.GroupEntity;

public abstract class SimpleGroupGetInfoListener implements GroupGetInfoListener {
    public abstract void onSuccess(GroupEntity groupEntity);

    /**
     * Does nothing unless overridden, so error cases are ignored by default.
     */
    public void onGroupError(GroupEntity groupEntity, int code) {
    }

    @Override
    public void onGroupInfo(GroupEntity group) {
        if (group == null) {
            onGroupError(null, -1);
        } else if (group.getGroupStatus() == GroupEntity.STATUS_DELETED) {
            onGroupError(group, -2);
        } else if (group.getGroupStatus() == GroupEntity.STATUS_BANNED) {
            onGroupError(group, -3);
        } else if (group.getUserGroupRole() < 0) {
            onGroupError(group, -4);
        } else {
            onSuccess(group);
        }
    }
}
