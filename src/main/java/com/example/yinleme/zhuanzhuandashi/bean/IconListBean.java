package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/** The tool configuration of the home tab. */
public class IconListBean extends BaseBean<List<IconListBean.Data>> {
    public static class Data {
        private String name;
        private String type;
        private String app_flag;
        private String group;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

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
