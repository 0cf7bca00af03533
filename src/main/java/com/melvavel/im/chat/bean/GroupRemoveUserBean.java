package com.melvavel.im.chat.bean;

import java.util.List;

/**
 * The content of a "members removed" group event (display type 2044): the removed users' ids, as
 * strings or numbers.
 */
public class GroupRemoveUserBean {
    private List<Object> userIds;

    public List<Object> getUserIds() {
        return userIds;
    }
}
