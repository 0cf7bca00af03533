// Stand-in for the OIM IM client SDK: answer of a group-info query (null group: not found).
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.GroupEntity;

public interface GroupGetInfoListener {
    void onGroupInfo(GroupEntity group);

    void onFail(int code, String msg);
}
