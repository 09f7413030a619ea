/*
 * Body of the password change: the old password, the new one and its confirmation.
 */
package com.ixdadex.busapp.rest.models;

public class ChangePasswordRequest {
    public String accountId;
    public String oldPassword;
    public String newPassword;
    public String confirmedNewPassword;
}
