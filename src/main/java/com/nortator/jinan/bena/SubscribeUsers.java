/*
 * Collects the users tied to one device: a user count kept as text, a list of ListEntity share
 * records, share and machine lists, and public fields for admin flag, mid, deviceId, pid and MAC.
 * equals and hashCode use deviceId alone, so two instances with the same deviceId match whatever
 * their lists hold. Being Serializable, it can only be written out if every element in its lists
 * is serializable too.
 */
package com.nortator.jinan.bena;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscribeUsers implements Serializable{

    private String userCount;
    private List<ListEntity> userList;
    /**
     * Public, so it can be read or replaced without the getter and setter. It starts empty, but
     * setShareList may put null here.
     */
    public List<Share> shareList = new ArrayList<Share>();
    /**
     * Starts as an empty list, unlike userList, which stays null until setUserList.
     */
    private List<MachineList> machineList = new ArrayList<MachineList>();

    public List<MachineList> getMachineList() {
        return machineList;
    }

    public void setMachineList(List<MachineList> machineList) {
        this.machineList = machineList;
    }

    public List<Share> getShareList() {
        return shareList;
    }

    public void setShareList(List<Share> shareList) {
        this.shareList = shareList;
    }

    public void setCount(String count){
        this.userCount = count;
    }
    public String getCount(){
        return userCount;
    }

    public List<ListEntity> getUserList() {
        return userList;
    }

    public boolean isAdmin;
    public String mid;

    /**
     * The only field equals and hashCode read. It defaults to 0, so instances never given a
     * deviceId compare equal. Changing it while the object sits in a hash-based collection leaves
     * it filed under the old hash.
     */
    public int deviceId;
    public String pid;
    public String mac;
    /**
     * Implements Serializable itself so that userList entries can be written along with the outer
     * object.
     */
    public static class ListEntity implements Serializable{
        private String id;
        private String shareid;
        private String createtime;
        private String machineid;
        private String userid;
        private String expire;
        private String email;
        private int status;
        /**
         * Read through isadmin(); it is separate from the outer public isAdmin field.
         */
        private boolean isadmin;
        private String fromid;

        public String getShareid() {
            return shareid;
        }

        public void setShareid(String shareid) {
            this.shareid = shareid;
        }

        public String getMachineid() {
            return machineid;
        }

        public void setMachineid(String machineid) {
            this.machineid = machineid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getExpire() {
            return expire;
        }

        public void setExpire(String expire) {
            this.expire = expire;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isadmin() {
            return isadmin;
        }

        public void setIsadmin(boolean isadmin) {
            this.isadmin = isadmin;
        }

        public String getFromid() {
            return fromid;
        }

        public void setFromid(String fromid) {
            this.fromid = fromid;
        }

    }

    public void setUserList(List<ListEntity> userList) {
        this.userList = userList;
    }
    @Override
    public boolean equals(Object o) {
        boolean returnValue;
        if(o instanceof SubscribeUsers){
            SubscribeUsers s = (SubscribeUsers) o;
            returnValue = (s.deviceId == deviceId);
        }else {
            // A non-SubscribeUsers argument falls back to identity, which cannot match, so the
            // result is false.
            returnValue = super.equals(o);
        }
        return returnValue;
    }

    @Override
    public int hashCode() {
        return deviceId;
    }

}
