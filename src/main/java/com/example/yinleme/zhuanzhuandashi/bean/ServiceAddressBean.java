/*
 * Models the answer that picks a conversion server. UpSingleFileManager posts each upload to
 * address followed directly by an endpoint path.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** The conversion server to upload to, and the fields an upload must carry. */
public class ServiceAddressBean extends BaseBean<ServiceAddressBean.Data> {
    public static class Data {
        /**
         * No separator is added when address is joined to the endpoint path, so the slash between
         * them must come from one side or the other.
         */
        private String address;
        private String appSecret;
        /**
         * The server id is held as text and carried unchanged with the other two fields.
         */
        private String serverid;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public String getServerid() {
            return serverid;
        }

        public void setServerid(String serverid) {
            this.serverid = serverid;
        }
    }
}
