/*
 * Serializable cache of one person's profile: their name, sex, area, address and ID number, three
 * contact slots each made of a name, relation and phone, then interests, medical history, remarks
 * and a phone number. Every field starts as an empty string, so a new instance returns empty
 * strings rather than null from each getter until a setter stores another value. The class has
 * only paired getters and setters, with no validation and no values derived from other fields.
 */
package com.nordelix.love.bean;

import java.io.Serializable;

/**
 * 缓存数据
 */
public class Info implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Identity fields for the person, all free text with no format checks.
     */
    private String nameString = "";// 本人信息姓名string
    private String sexString = "";// 本人信息性别string
    private String areaString = "";// 本人信息地区string
    private String addrString = "";// 本人信息地址string
    private String noString = "";// 本人信息身份证号string

    /**
     * The three contact slots share one layout and differ only by the digit in their field names;
     * filling slot 2 does not require slot 1 to be filled.
     */
    private String name1String = "";// 第一联系人姓名string
    private String real1String = "";// 第一联系人关系string
    private String phone1String = "";// 第一联系人号码String

    private String name2String = "";// 第二联系人姓名string
    private String real2String = "";// 第二联系人关系string
    private String phone2String = "";// 第二联系人号码String

    private String name3String = "";// 第三联系人姓名string
    private String real3String = "";// 第三联系人关系string
    private String phone3String = "";// 第三联系人号码String

    /**
     * Free-text note fields, stored and returned unchanged.
     */
    private String likeString = "";// 兴趣特长
    private String sickString = "";// 病史记录
    private String remarkString = "";// 备注信息
    /**
     * Standalone phone number, separate from the three contact phones and without the String
     * suffix the other fields use.
     */
    private String phone="";//手机号
    public String getPhone() {
        return phone;
    }
    
    /**
     * Setters store the argument as given, so passing null replaces the empty-string default and
     * the matching getter then returns null.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNameString() {
        return nameString;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
    }

    public String getSexString() {
        return sexString;
    }

    public void setSexString(String sexString) {
        this.sexString = sexString;
    }

    public String getAreaString() {
        return areaString;
    }

    public void setAreaString(String areaString) {
        this.areaString = areaString;
    }

    public String getAddrString() {
        return addrString;
    }

    public void setAddrString(String addrString) {
        this.addrString = addrString;
    }

    public String getNoString() {
        return noString;
    }

    public void setNoString(String noString) {
        this.noString = noString;
    }

    public String getName1String() {
        return name1String;
    }

    public void setName1String(String name1String) {
        this.name1String = name1String;
    }

    public String getReal1String() {
        return real1String;
    }

    public void setReal1String(String real1String) {
        this.real1String = real1String;
    }

    public String getPhone1String() {
        return phone1String;
    }

    public void setPhone1String(String phone1String) {
        this.phone1String = phone1String;
    }

    public String getName2String() {
        return name2String;
    }

    public void setName2String(String name2String) {
        this.name2String = name2String;
    }

    public String getReal2String() {
        return real2String;
    }

    public void setReal2String(String real2String) {
        this.real2String = real2String;
    }

    public String getPhone2String() {
        return phone2String;
    }

    public void setPhone2String(String phone2String) {
        this.phone2String = phone2String;
    }

    public String getName3String() {
        return name3String;
    }

    public void setName3String(String name3String) {
        this.name3String = name3String;
    }

    public String getReal3String() {
        return real3String;
    }

    public void setReal3String(String real3String) {
        this.real3String = real3String;
    }

    public String getPhone3String() {
        return phone3String;
    }

    public void setPhone3String(String phone3String) {
        this.phone3String = phone3String;
    }

    public String getLikeString() {
        return likeString;
    }

    public void setLikeString(String likeString) {
        this.likeString = likeString;
    }

    public String getSickString() {
        return sickString;
    }

    public void setSickString(String sickString) {
        this.sickString = sickString;
    }

    public String getRemarkString() {
        return remarkString;
    }

    public void setRemarkString(String remarkString) {
        this.remarkString = remarkString;
    }

}
