/*
 * Stand-in for Firebase's InstanceIdResult (Firebase is not served here). Only the called member.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
