/*
 * Holds an order status taken from a server reply: a result text and an end date, alongside
 * whatever BaseBean carries, read and written through plain accessors.
 */
package com.nordelix.love.bean;

/**
 * 订单状态
 */
public class OrderBean extends BaseBean {

    private String result;

    private String enddate;

    public String getResult() {

        return result;
    }

    public void setResult(String result) {

        this.result = result;
    }

    public String getEnddate() {

        return enddate;
    }

    public void setEnddate(String enddate) {

        this.enddate = enddate;
    }
}
