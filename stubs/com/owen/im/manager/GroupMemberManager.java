// Stand-in for the OIM IM client SDK: the members of each group (in memory).
package com.owen.im.manager;

import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupMemberManager {
    private final Map<String, List<GroupMember>> members = new ConcurrentHashMap<>();

    public void put(String groupId, List<GroupMember> list) {
        members.put(groupId, new ArrayList<>(list));
    }

    public void getMemberList(String groupId, GroupGetMemberListener listener) {
        List<GroupMember> list = members.get(groupId);
        OIM.post(() -> {
            if (list == null) {
                listener.onFail(41002, "group not found");
            } else {
                listener.onSuccess(new ArrayList<>(list));
            }
        });
    }

    public GroupMember getMember(String groupId, String uid) {
        List<GroupMember> list = members.get(groupId);
        if (list != null) {
            for (GroupMember m : list) {
                if (m.getUserUid().equals(uid)) {
                    return m;
                }
            }
        }
        return null;
    }

    public int getMemberCount(String groupId) {
        List<GroupMember> list = members.get(groupId);
        return list == null ? 0 : list.size();
    }
}
