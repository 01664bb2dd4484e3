/*
 * Holds one server reply: status code, error message, decoded and encoded body, and a log, each
 * with a getter and setter that do no checks.
 */
package com.norreza.kubeijie.android.net;

public class ResponseData {
    private int status;//服务器响应码
    private String message;//错误信息
    private String decodedData;//返回的数据
    /**
     * Raw body kept alongside decodedData, the same pair RequestTask carries.
     */
    private String encodedData;
    private String log;

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setDecodedData(String decodedData) {
        this.decodedData = decodedData;
    }

    public String getDecodedData() {
        return decodedData;
    }

    public void setEncodedData(String encodedData) {
        this.encodedData = encodedData;
    }

    public String getEncodedData() {
        return encodedData;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getLog() {
        return log;
    }

}
