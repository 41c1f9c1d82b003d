/*
 * Holds a version string and a list of ListEntity records. Each record describes one device: MAC,
 * activation and online flags, dates, codes, MCU and firmware module and version, product ID and
 * access key. Every ListEntity field is a String, including the flags and the access key, while
 * SubscribeDevice keeps the same names with int and boolean types. No method parses or checks
 * values, and each setter stores exactly what it is given.
 */
package com.nortator.jinan.bena;

import java.util.List;

public class Subscribe {

    private String version;

    /**
     * null until setList is called. setList keeps the caller's list object, so later changes to
     * that list show through getList.
     */
    private List<ListEntity> list;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public String getVersion() {
        return version;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Static nested, so instances need no enclosing Subscribe and can be built on their own.
     */
    public static class ListEntity {
        private String id;
        private String mac;
        /**
         * Kept as text, so it must be converted before it can stand in for the boolean that
         * SubscribeDevice stores under the same name.
         */
        private String is_active;
        private String active_date;
        private String is_online;
        private String last_login;
        private String active_code;
        private String authorize_code;
        private String mcu_mod;
        private String mcu_version;
        private String firmware_mod;
        private String firmware_version;
        private String product_id;
        /**
         * A String here, while Host, HostPassword and SubscribeDevice hold the access key as an
         * int. It needs parsing before it can fill those fields.
         */
        private String access_key;

        public void setId(String id) {
            this.id = id;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setIs_active(String is_active) {
            this.is_active = is_active;
        }

        public void setActive_date(String active_date) {
            this.active_date = active_date;
        }

        public void setIs_online(String is_online) {
            this.is_online = is_online;
        }

        public void setLast_login(String last_login) {
            this.last_login = last_login;
        }

        public void setActive_code(String active_code) {
            this.active_code = active_code;
        }

        public void setAuthorize_code(String authorize_code) {
            this.authorize_code = authorize_code;
        }

        public void setMcu_mod(String mcu_mod) {
            this.mcu_mod = mcu_mod;
        }

        public void setMcu_version(String mcu_version) {
            this.mcu_version = mcu_version;
        }

        public void setFirmware_mod(String firmware_mod) {
            this.firmware_mod = firmware_mod;
        }

        public void setFirmware_version(String firmware_version) {
            this.firmware_version = firmware_version;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setAccess_key(String access_key) {
            this.access_key = access_key;
        }

        public String getId() {
            return id;
        }

        public String getMac() {
            return mac;
        }

        public String getIs_active() {
            return is_active;
        }

        public String getActive_date() {
            return active_date;
        }

        public String getIs_online() {
            return is_online;
        }

        public String getLast_login() {
            return last_login;
        }

        public String getActive_code() {
            return active_code;
        }

        public String getAuthorize_code() {
            return authorize_code;
        }

        public String getMcu_mod() {
            return mcu_mod;
        }

        public String getMcu_version() {
            return mcu_version;
        }

        public String getFirmware_mod() {
            return firmware_mod;
        }

        public String getFirmware_version() {
            return firmware_version;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getAccess_key() {
            return access_key;
        }
    }
}
