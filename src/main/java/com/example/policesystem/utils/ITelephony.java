/*
 * Package-private interface declaring methods to end a call and answer a ringing one.
 */
package com.example.policesystem.utils;

interface ITelephony {

    boolean endCall();
    void answerRingingCall();
}
