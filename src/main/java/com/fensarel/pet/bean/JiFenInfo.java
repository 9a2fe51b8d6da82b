/*
 * Bean for one log entry holding an id, an amount, a reason and a time, all as unvalidated
 * Strings. get_num and get_time must be parsed before arithmetic or date comparison, and may be
 * null if never set.
 */
package com.fensarel.pet.bean;

public class JiFenInfo {
    private String log_id;
    private String get_num;
    private String reason;
    private String get_time;

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getGet_num() {
        return get_num;
    }

    public void setGet_num(String get_num) {
        this.get_num = get_num;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGet_time() {
        return get_time;
    }

    public void setGet_time(String get_time) {
        this.get_time = get_time;
    }
}
