package com.pribevel.wechatrestore.http.response;

/**
 * A server reply with a payload: {"code": "0", "message": "...", "data": ...}.
 */
public class DataResponse<T> extends BaseResponse {
    private T data;

    /**
     * Same as BaseResponse.fail but typed, so it can stand where a DataResponse<T> is expected.
     * data stays null.
     */
    public static <T> DataResponse<T> fail(String code, String message) {
        DataResponse<T> response = new DataResponse<>();
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * An ok response (code "0") carrying data.
     */
    public static <T> DataResponse<T> success(T data) {
        // A null data still gives an ok response.
        DataResponse<T> response = new DataResponse<>();
        response.code = "0";
        response.message = "成功";
        response.data = data;
        return response;
    }

    public T getData() {
        return data;
    }
}
