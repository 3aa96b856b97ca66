/*
 * Pairs a fId with a user id in two public, mutable string fields.
 */
package com.dortevik.beans;

public class FIDRequestResolveBean {
    public FIDRequestResolveBean(String fId, String userId) {
        this.fId = fId;
        this.userId = userId;
    }

    public String fId;

    public String userId;
}
