/* Stand-in for the AWS sign-in glue code (generated per app, not in this repository): the sign-in screen's manager. */
package com.amazonaws.mobile.user.signin;

public class SignInManager {

    /** The stand-in shows no sign-in screen, so there is nothing to release. */
    public static void dispose() {
    }
}
