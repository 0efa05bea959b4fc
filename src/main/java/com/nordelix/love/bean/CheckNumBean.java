/*
 * Result bean holding one string result field, null until its setter runs.
 */
package com.nordelix.love.bean;

public class CheckNumBean extends BaseBean {

    String result;

    public String getResult() {

        return result;
    }

    public void setResult(String result) {

        this.result = result;
    }

}
