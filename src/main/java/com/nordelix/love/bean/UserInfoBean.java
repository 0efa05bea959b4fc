/*
 * Result bean describing a user: a result string, a user id, device and bound phone numbers, the
 * user's own phone, real name, sex, area, address, ID number and ID photo path. It also holds
 * three emergency contacts, each with a name, relation and phone, and the user's interests,
 * medical history and notes. Every field is a String with no initial value, so each getter returns
 * null until its setter runs. No field is validated or derived from another. It mirrors the
 * profile fields of the cached Info class under different names.
 */
package com.nordelix.love.bean;

/**
 * 查询用户信息
 * 
 */
public class UserInfoBean extends BaseBean {

    private String result;

    public String getResult() {

        return result;
    }

    /**
     * Setters assign the reference directly, so null is accepted and simply stored.
     */
    public void setResult(String result) {

        this.result = result;
    }

    /**
     * 用户ID
     */
    private String cid;

    /**
     * The user id is kept as a string, so no numeric parsing or range limit applies.
     */
    public String getCid() {

        return cid;
    }

    public void setCid(String cid) {

        this.cid = cid;
    }

    /**
     * Android手机号
     */
    private String devnumber;

    public String getDevnumber() {

        return devnumber;
    }

    public void setDevnumber(String devnumber) {

        this.devnumber = devnumber;
    }

    /**
     * 绑定的手机号
     */
    private String phone;

    /**
     * The bound phone is held apart from phonenumber and devnumber; setting one of the three never
     * changes the others.
     */
    public String getPhone() {

        return phone;
    }

    public void setPhone(String phone) {

        this.phone = phone;
    }

    /**
     * 本人手机号：String类型
     */
    private String phonenumber;

    public String getPhonenumber() {

        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {

        this.phonenumber = phonenumber;
    }

    /**
     * 真实姓名：string类型
     */
    private String cusname;

    public String getCusname() {

        return cusname;
    }

    public void setCusname(String cusname) {

        this.cusname = cusname;
    }

    /**
     * 性别：string类型
     */
    private String sex;

    public String getSex() {

        return sex;
    }

    public void setSex(String sex) {

        this.sex = sex;
    }

    /**
     * 地区：string类型
     */
    private String area;

    public String getArea() {

        return area;
    }

    public void setArea(String area) {

        this.area = area;
    }

    /**
     * 地址信息：string类型
     */
    private String address;

    public String getAddress() {

        return address;
    }

    public void setAddress(String address) {

        this.address = address;
    }

    /**
     * 身份证号码：string类型
     */
    private String idnumber;

    /**
     * The ID number is kept as a string, so any leading zeros are preserved unchanged.
     */
    public String getIdnumber() {

        return idnumber;
    }

    public void setIdnumber(String idnumber) {

        this.idnumber = idnumber;
    }

    /**
     * 身份证照片文件的路径：string类型
     */
    private String idnumberurlpic;

    /**
     * Returns the stored path string to the ID photo exactly as it was set; the class never reads
     * or checks the file.
     */
    public String getIdnumberurlpic() {

        return idnumberurlpic;
    }

    public void setIdnumberurlpic(String idnumberurlpic) {

        this.idnumberurlpic = idnumberurlpic;
    }

    /**
     * 紧急联系人姓名：string类型
     */
    private String contacter;

    public String getContacter() {

        return contacter;
    }

    public void setContacter(String contacter) {

        this.contacter = contacter;
    }

    /**
     * 紧急联系人姓名关系：string类型
     */
    private String relation;

    public String getRelation() {

        return relation;
    }

    public void setRelation(String relation) {

        this.relation = relation;
    }

    /**
     * 紧急联系人手机号码：string类型
     */
    private String relationphone;

    public String getRelationphone() {

        return relationphone;
    }

    public void setRelationphone(String relationphone) {

        this.relationphone = relationphone;
    }

    /**
     * The second and third emergency contacts repeat the name, relation and phone trio of the
     * first, using a 2 or 3 suffix where the first has none.
     */
    private String contacter2;

    public String getContacter2() {

        return contacter2;
    }

    public void setContacter2(String contacter2) {

        this.contacter2 = contacter2;
    }

    private String relation2;

    public String getRelation2() {

        return relation2;
    }

    public void setRelation2(String relation2) {

        this.relation2 = relation2;
    }

    private String relationphone2;

    public String getRelationphone2() {

        return relationphone2;
    }

    public void setRelationphone2(String relationphone2) {

        this.relationphone2 = relationphone2;
    }

    private String contacter3;

    public String getContacter3() {

        return contacter3;
    }

    public void setContacter3(String contacter3) {

        this.contacter3 = contacter3;
    }

    private String relation3;

    public String getRelation3() {

        return relation3;
    }

    public void setRelation3(String relation3) {

        this.relation3 = relation3;
    }

    private String relationphone3;

    public String getRelationphone3() {

        return relationphone3;
    }

    public void setRelationphone3(String relationphone3) {

        this.relationphone3 = relationphone3;
    }

    /**
     * 兴趣爱好：string类型
     */
    private String interest;

    public String getInterest() {

        return interest;
    }

    public void setInterest(String interest) {

        this.interest = interest;
    }

    /**
     * 病史记录：string类型
     */
    private String sickrecord;

    /**
     * Medical history is held as one free-text string rather than as a list of entries.
     */
    public String getSickrecord() {

        return sickrecord;
    }

    public void setSickrecord(String sickrecord) {

        this.sickrecord = sickrecord;
    }

    /**
     * 用户备注：string类型
     */
    private String usernote;

    public String getUsernote() {

        return usernote;
    }

    /**
     * The parameter is named usernotes but is written to the usernote field, so getUsernote
     * returns exactly the value passed here.
     */
    public void setUsernote(String usernotes) {

        this.usernote = usernotes;
    }

}
