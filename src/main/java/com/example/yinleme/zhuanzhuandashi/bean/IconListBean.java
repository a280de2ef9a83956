package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/** The tool configuration of the home tab. */
public class IconListBean extends BaseBean<List<IconListBean.Data>> {
    /** A configured tool: its name and type, as a home menu item has them, and where it is listed. */
    public static class Data extends MenuInforBean {
        private String app_flag;
        private String group;

        public String getApp_flag() {
            return app_flag;
        }

        public void setApp_flag(String app_flag) {
            this.app_flag = app_flag;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }
    }
}
