// Stand-in for the OIM IM client SDK: answer of a group-member list query.
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.List;

public interface GroupGetMemberListener {
    void onSuccess(List<GroupMember> members);

    void onFail(int code, String msg);
}
