/*
 * Carries one request's outcome from HttpRequester through RequestManager to the callbacks:
 * request and result codes, a tag, load mode, routing priority, decoded and encoded body, status
 * and log. The url field holds the tag that RequestManager stores with setUrl. The alias getters
 * at the end expose the same fields under other names.
 */
package com.norreza.kubeijie.android.net;

public class RequestTask {
    private int requestCode;
    /**
     * Null unless the request went through postWithMode with a mode.
     */
    private LoadMode loadMode;
    private int resultCode;
    private String url;
    private String decodedData;
    private String encodedData;
    private String log;
    private int status;
    /**
     * -1 tells RequestManager to deliver to the global callback; any other value selects a
     * registered callback by tag.
     */
    private int priority = -1;


    public int getRequestCode() {
        return this.requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLoadMode(RequestTask.LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDecodedData(String decodedData) {
        this.decodedData = decodedData;
    }

    public RequestTask.LoadMode getLoadMode() {
        return loadMode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }


    public void setEncodedData(String encodedData) {
        this.encodedData = encodedData;
    }

    public String getUrl() {
        return url;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getDecodedData() {
        return decodedData;
    }

    public String getEncodedData() {
        return encodedData;
    }

    public String getLog() {
        return log;
    }

    public int getPriority() {
        return priority;
    }

    // The names some screens read these fields by: the body, the status, the request code, the
    // tag, the int passed as resultCode, and the log.
    public String getResponse() { return decodedData; }
    public String getRawResponse() { return decodedData; }
    public String getResult() { return decodedData; }
    public int getState() { return status; }
    public int getTaskType() { return requestCode; }
    public String getType() { return url; }
    public String getTag() { return url; }
    public int getIndex() { return resultCode; }
    public String getMessage() { return log; }

    @Override
    public String toString() {
        // Omits url, resultCode, loadMode and priority; a null field prints as "null".
        String request_string = "requestCode=" + getRequestCode()
                + "\n&status=" + getStatus()
                + "\n&unCoderData=" + getDecodedData()
                + "\n&enCoderData=" + getEncodedData()
                + "\n&log=" + getLog();
        return "" + request_string;
    }

    /**
     * Passed by callers of postWithMode to say what kind of list load a request was for.
     */
    public enum LoadMode {
        REFRESH, LOADMORE, FISTLOAD;
    }
}
