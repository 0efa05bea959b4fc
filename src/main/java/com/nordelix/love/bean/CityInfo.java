/*
 * Holds a city's cid, pid and name through setters only, and this class gives no way to read them
 * back.
 */
package com.nordelix.love.bean;

/**
 * 城市（tb_city 的一行）
 */
public class CityInfo {
    private int cid;
    private int pid;
    private String name;

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
