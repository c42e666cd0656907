package com.pribevel.wechatrestore.http.response;

/**
 * Envelope of every server reply: {"code": "0", "message": "..."}. Code "0" is success.
 */
public class BaseResponse {
    protected String code;
    protected String message;

    /**
     * A failed response with the given code and message. The unused type parameter gives this the
     * same signature as DataResponse.fail, so that one can hide it with a typed result.
     */
    public static <T> BaseResponse fail(String code, String message) {
        // message is returned to the caller as it is. data is absent in this type.
        BaseResponse response = new BaseResponse();
        response.code = code;
        response.message = message;
        return response;
    }

    public boolean isOk() {
        // A null or missing code is not ok. Only the exact string "0" is.
        return "0".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
