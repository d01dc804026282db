/*
 * A plain mutable holder of plate_* String values and one ifHaveAttent flag. Its getters and
 * setters only read and assign, with no validation or conversion.
 */
package com.quanerio.unionpay.bean;

public class OnlineCommunityBean {
    private String plate_id;
    private String plate_name;
    private String plate_image_url;
    private String plate_add_time;
    private String plate_operator_id;
    /**
     * The attention and post counts are Strings, so parse them before arithmetic. Guard against
     * null or non-numeric text, which makes Integer.parseInt throw.
     */
    private String plate_attention_nums;
    private String plate_posts_nums;
    /**
     * ifHaveAttent is a String, not a boolean, and this class defines no values for it. A test
     * such as Boolean.parseBoolean would treat anything other than "true" (ignoring case) as
     * false.
     */
    private String ifHaveAttent;

    public String getPlate_id() {
        return plate_id;
    }

    public void setPlate_id(String plate_id) {
        this.plate_id = plate_id;
    }

    public String getPlate_name() {
        return plate_name;
    }

    public void setPlate_name(String plate_name) {
        this.plate_name = plate_name;
    }

    public String getPlate_image_url() {
        return plate_image_url;
    }

    public void setPlate_image_url(String plate_image_url) {
        this.plate_image_url = plate_image_url;
    }

    public String getPlate_add_time() {
        return plate_add_time;
    }

    public void setPlate_add_time(String plate_add_time) {
        this.plate_add_time = plate_add_time;
    }

    public String getPlate_operator_id() {
        return plate_operator_id;
    }

    public void setPlate_operator_id(String plate_operator_id) {
        this.plate_operator_id = plate_operator_id;
    }

    public String getPlate_attention_nums() {
        return plate_attention_nums;
    }

    public void setPlate_attention_nums(String plate_attention_nums) {
        this.plate_attention_nums = plate_attention_nums;
    }

    public String getPlate_posts_nums() {
        return plate_posts_nums;
    }

    public void setPlate_posts_nums(String plate_posts_nums) {
        this.plate_posts_nums = plate_posts_nums;
    }

    public String getIfHaveAttent() {
        return ifHaveAttent;
    }

    public void setIfHaveAttent(String ifHaveAttent) {
        this.ifHaveAttent = ifHaveAttent;
    }
}
