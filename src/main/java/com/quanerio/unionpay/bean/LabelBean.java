package com.quanerio.unionpay.bean;

import java.io.Serializable;

/**
 * A label to choose for a post; two labels with the same tag_id are the same label.
 */
public class LabelBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tag_id;
    private String tag_name;

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof LabelBean && tag_id != null && tag_id.equals(((LabelBean) o).tag_id);
    }

    @Override
    public int hashCode() {
        return tag_id == null ? 0 : tag_id.hashCode();
    }
}
