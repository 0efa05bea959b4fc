/*
 * Result bean with one string result field that stays null until its setter is called.
 */
package com.nordelix.love.bean;

public class UpdateDeviceBean extends BaseBean {
      
    String result;
    
    public String getResult() {
        
        return result;
    }
    
    public void setResult(String result) {
        
        this.result = result;
    }
    
}
