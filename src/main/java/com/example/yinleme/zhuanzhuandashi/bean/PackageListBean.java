/*
 * Models the list of packages for sale: the envelope's data is a list of Data, one per package.
 * Each entry holds its price, its duration text, its limits and the rights it includes. ischeck is
 * a local boolean that starts false when the answer has no such key.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class PackageListBean extends BaseBean<List<PackageListBean.Data>> {
    public static class Data {
        private String id;
        private String name;
        /**
         * The price is text, so parse it before any sum or comparison; for example, "12.00"
         * becomes 12.00, and text that is not a number throws.
         */
        private String money;
        private String exptime_text;
        private String expdate;
        /**
         * These two limits have the same names and string type as the ones in MyBean.PackageAuth,
         * so they need the same parsing before use.
         */
        private String file_limit_num;
        private String file_maxsize;
        /**
         * recommend is text as well; how a value marks a package as recommended is left to the
         * caller that compares it.
         */
        private String recommend;
        /**
         * This list stays null if the answer omits it, so guard before iterating over it.
         */
        private List<String> include;
        /**
         * Starts false and is not tied to any other field, so marking one package does not clear
         * the mark on another.
         */
        private boolean ischeck;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getExptime_text() {
            return exptime_text;
        }

        public void setExptime_text(String exptime_text) {
            this.exptime_text = exptime_text;
        }

        public String getExpdate() {
            return expdate;
        }

        public void setExpdate(String expdate) {
            this.expdate = expdate;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public void setFile_limit_num(String file_limit_num) {
            this.file_limit_num = file_limit_num;
        }

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public void setFile_maxsize(String file_maxsize) {
            this.file_maxsize = file_maxsize;
        }

        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public List<String> getInclude() {
            return include;
        }

        public void setInclude(List<String> include) {
            this.include = include;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
