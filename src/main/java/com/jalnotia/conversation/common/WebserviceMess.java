package com.jalnotia.conversation.common;

/**
 * Request and reply passed between the screens and the background controllers: the message id
 * picks the job, data carries its input or result, and the error code its outcome.
 */
public class WebserviceMess {
    private int messId;
    private Object data;
    private int errorCode;

    public int getMessId() {
        return messId;
    }

    public void setMessId(int messId) {
        this.messId = messId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
