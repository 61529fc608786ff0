/*
 * Plain data holder for a match reply, where rs lists RemoteMatched entries that each carry rid,
 * rmodel and be_rmodel strings. Values are set only through setters and never validated, so rs
 * stays null until it is set.
 */
package com.dalravex.assistance_core.yaokanbean;

import java.util.List;

/**
 * 红外码库：品牌与类型匹配到的遥控器型号
 */
public class RemoteMatchedBean {
    private List<RemoteMatched> rs;

    public List<RemoteMatched> getRs() {
        return rs;
    }

    public void setRs(List<RemoteMatched> rs) {
        this.rs = rs;
    }

    /**
     * Static nested, so an entry needs no outer RemoteMatchedBean instance.
     */
    public static class RemoteMatched {
        private String rid;
        private String rmodel;
        private String be_rmodel;

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getRmodel() {
            return rmodel;
        }

        public void setRmodel(String rmodel) {
            this.rmodel = rmodel;
        }

        public String getBe_rmodel() {
            return be_rmodel;
        }

        public void setBe_rmodel(String be_rmodel) {
            this.be_rmodel = be_rmodel;
        }
    }
}
