package com.nortator.jinan.bena;

/**
 * Reply of /share/list and /share/users: {data: {shareList: [...]} } or {data: {userList: [...]} }.
 */
public class ShareBean {
    private SubscribeUsers data;

    public SubscribeUsers getData() {
        return data;
    }
}
