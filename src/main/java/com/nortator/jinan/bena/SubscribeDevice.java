/*
 * Holds one device's subscription record with typed fields. The ID, MCU and firmware versions,
 * access key and role are ints; the active and online flags are booleans; and the MAC, dates,
 * codes, module names and product ID are Strings. It matches Subscribe.ListEntity field for field
 * and adds role. Until a setter runs, ints read 0, booleans false and Strings null, so a stored 0
 * cannot be told apart from a missing value.
 */
package com.nortator.jinan.bena;

public class SubscribeDevice {
    private int id;
    private String mac;
    /**
     * Read through isIs_active, and is_online through isIs_online, with the is_ prefix kept in the
     * getter names.
     */
    private boolean is_active;
    private String active_date;
    private boolean is_online;
    private String last_login;
    private String active_code;
    private String authorize_code;
    private String mcu_mod;
    private int mcu_version;
    private String firmware_mod;
    private int firmware_version;
    private String product_id;
    /**
     * An int, the same type accessKey has in Host and HostPassword, so it can go to their
     * setAccessKey without conversion.
     */
    private int access_key;
    /**
     * The one field Subscribe.ListEntity lacks.
     */
    private int role;

    public void setIs_online(boolean is_online) {
        this.is_online = is_online;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setActive_code(String active_code) {
        this.active_code = active_code;
    }

    public void setMcu_mod(String mcu_mod) {
        this.mcu_mod = mcu_mod;
    }

    public void setMcu_version(int mcu_version) {
        this.mcu_version = mcu_version;
    }

    public void setFirmware_mod(String firmware_mod) {
        this.firmware_mod = firmware_mod;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setActive_date(String active_date) {
        this.active_date = active_date;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthorize_code(String authorize_code) {
        this.authorize_code = authorize_code;
    }

    public void setFirmware_version(int firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setAccess_key(int access_key) {
        this.access_key = access_key;
    }

    public boolean isIs_online() {
        return is_online;
    }

    public String getProduct_id() {
        return product_id;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public String getActive_code() {
        return active_code;
    }

    public String getMcu_mod() {
        return mcu_mod;
    }

    public int getMcu_version() {
        return mcu_version;
    }

    public String getFirmware_mod() {
        return firmware_mod;
    }

    public String getMac() {
        return mac;
    }

    public String getActive_date() {
        return active_date;
    }

    public String getLast_login() {
        return last_login;
    }

    public int getId() {
        return id;
    }

    public String getAuthorize_code() {
        return authorize_code;
    }

    public int getFirmware_version() {
        return firmware_version;
    }

    public int getRole() {
        return role;
    }

    public int getAccess_key() {
        return access_key;
    }
}
