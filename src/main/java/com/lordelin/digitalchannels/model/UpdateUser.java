package com.lordelin.digitalchannels.model;

/**
 * Body of the UpdateProfile request, serialised by Gson. Fields left unset are left out of the
 * JSON, so the password fields are sent only when a password change was entered.
 */
public class UpdateUser {

    private String deviceId;
    private String name;
    private String photoUrl;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
