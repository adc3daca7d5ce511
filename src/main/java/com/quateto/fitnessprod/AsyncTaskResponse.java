package com.quateto.fitnessprod;

/**
 * Outcome of one web-service call: the status flags, the response body and any exception.
 */
public class AsyncTaskResponse {

    private boolean responseStatusOK;
    private boolean badRequest;
    private boolean forbidden;
    private String responseString;
    private Exception error;

    public boolean isResponseStatusOK() {
        return responseStatusOK;
    }

    public void setResponseStatusOK(boolean responseStatusOK) {
        this.responseStatusOK = responseStatusOK;
    }

    public boolean isBadRequest() {
        return badRequest;
    }

    public void setBadRequest(boolean badRequest) {
        this.badRequest = badRequest;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    /**
     * What to show when a call failed without a status from the server: the exception's message
     * when the request itself failed, otherwise the response body.
     */
    public String getErrorText() {
        return error != null ? error.getMessage() : responseString;
    }
}
