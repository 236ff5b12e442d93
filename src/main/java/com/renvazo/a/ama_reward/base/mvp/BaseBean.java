package com.renvazo.a.ama_reward.base.mvp;

/**
 * Envelope of every server answer: status 0 is success, any other status comes with a message.
 */
public class BaseBean {
    /**
     * Defaults to 0 when a reply omits it, which reads as success.
     */
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
