/*
 * Stand-in for the Freshchat SDK (com.freshchat.consumer.sdk), which is not served here. Written
 * from the app's calls only: the chat user (name, email, phone) the app identifies.
 */
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    String firstName;
    String email;
    String phone;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public FreshchatUser setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
