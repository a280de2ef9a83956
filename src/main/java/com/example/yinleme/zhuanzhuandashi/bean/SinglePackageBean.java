/*
 * Models the answer for the per-use package: an id, a name and the price of one use, all held as
 * text.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** The per-count package: the price of one use. */
public class SinglePackageBean extends BaseBean<SinglePackageBean.Data> {
    public static class Data {
        private String id;
        private String name;
        /**
         * The price is a string; turn it into a number before multiplying by a count, so "2.00"
         * for 3 uses gives 6.00.
         */
        private String price;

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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
