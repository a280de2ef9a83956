/*
 * Models the login answer: the envelope's data holds the session token and the user id, both as
 * strings, read through plain accessors.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class LoginBean extends BaseBean<LoginBean.Data> {
    public static class Data {
        private String token;
        private String user_id;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
