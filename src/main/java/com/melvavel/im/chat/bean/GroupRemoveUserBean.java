/*
 * Holds a list of user ids typed as Object, exposed through one getter and no setter.
 */
package com.melvavel.im.chat.bean;

import java.util.List;

public class GroupRemoveUserBean {
    private List<Object> userIds;

    public List<Object> getUserIds() {
        return userIds;
    }
}
