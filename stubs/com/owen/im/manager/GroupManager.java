// Stand-in for the OIM IM client SDK: the groups (in memory) and the signed-in user's role in them.
package com.owen.im.manager;

import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetInfoListener;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupManager {
    private final Map<String, GroupEntity> groups = new ConcurrentHashMap<>();
    private final GroupMemberManager members;

    public GroupManager(GroupMemberManager members) {
        this.members = members;
    }

    public void put(GroupEntity group) {
        groups.put(group.getGroupId(), group);
    }

    public void getGroupInfo(String groupId, GroupGetInfoListener listener) {
        GroupEntity group = groups.get(groupId);
        if (group != null) {
            GroupMember self = members.getMember(groupId, OIM.getInstance().getLoginUid());
            group.setUserGroupRole(self == null ? -1 : self.getRole());
        }
        OIM.post(() -> listener.onGroupInfo(group));
    }

    public List<GroupEntity> getGroups() {
        return new ArrayList<>(groups.values());
    }

    public void setLocalSendTime(String groupId, long time) {
        GroupEntity group = groups.get(groupId);
        if (group != null) {
            group.setLocalSendTime(time);
        }
    }
}
