/*
 * Pairs an Integer imageRes, which may be null, with an int viewType.
 */
package com.obvetro.meitubao.Infos;

public   class DataBean {

        public Integer imageRes;
        public int viewType;

        public DataBean(Integer imageRes, int viewType) {
            this.imageRes = imageRes;
            this.viewType = viewType;
        }


}
