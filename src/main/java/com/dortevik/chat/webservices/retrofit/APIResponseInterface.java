package com.dortevik.chat.webservices.retrofit;

/** Receives the result of an APIManager call with its request code and the caller's extra int. */
public interface APIResponseInterface {
    void isSuccess(Object response, int serviceCode, int modifiedPosition);

    void isError(Object errorMsg, int serviceCode, int modifiedPosition);
}
