/*
 * Holds only the user's code, set when the object is built.
 */
package com.valnodex.app.data;

public class User {
    public String userCode;

    public User(String userCode) {
        this.userCode = userCode;
    }
}
