/*
 * Result bean for user registration that holds a result string, a usetype value and the user's
 * mobile number. Each value has a plain getter and setter and stays null until it is set.
 */
package com.nordelix.love.bean;

public class RegisterBean  extends BaseBean {
    /**
     *用户注册
     */

    private String  result;

    private String usetype;

   //用户的手机号。
    private String mobile;

    public String getResult() {

        return result;
    }

    public void setResult(String result) {

        this.result = result;
    }

    public String getUsetype() {

        return usetype;
    }

    public void setUsetype(String usetype) {

        this.usetype = usetype;
    }

    public String getMobile() {

        return mobile;
    }

    public void setMobile(String mobile) {

        this.mobile = mobile;
    }
}
