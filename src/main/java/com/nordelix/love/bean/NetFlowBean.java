/*
 * Result bean carrying three string values, sms, allnet and net, each with a plain getter and
 * setter. Each field is null until it is set.
 */
package com.nordelix.love.bean;

public class NetFlowBean extends BaseBean {

    private String sms;

    public String getSms() {

        return sms;
    }

    public void setSms(String sms) {

        this.sms = sms;
    }

    private String allnet;

    public String getAllnet() {

        return allnet;
    }

    public void setAllnet(String allnet) {

        this.allnet = allnet;
    }

    private String net;

    public String getNet() {

        return net;
    }

    public void setNet(String net) {

        this.net = net;
    }

}
