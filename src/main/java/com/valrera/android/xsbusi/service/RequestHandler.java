package com.valrera.android.xsbusi.service;

/**
 * The answer to a request of BaseService.postRequest, on the main thread. B is the bean that
 * the server's JSON answer is read into.
 */
public interface RequestHandler<B> {
    /**
     * Called only when the answer's code is "0", so respCode is always "0". In onPostRequestFail,
     * code is the HTTP status, or -1 when none was read.
     */
    void onPostRequestSuccess(String action, B bean, String respCode);

    /**
     * No answer came: no connection, an HTTP error, or a body that is no answer.
     */
    void onPostRequestFail(String action, int code, String msg);

    /**
     * The server answered with another code than the success code.
     */
    void onPostRequestServerError(String action, String code, String msg);
}
