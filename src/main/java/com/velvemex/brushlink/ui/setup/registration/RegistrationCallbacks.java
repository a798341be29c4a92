package com.velvemex.brushlink.ui.setup.registration;

/**
 * Callbacks of the registration flow.
 */
public interface RegistrationCallbacks {

    /**
     * Called when the TOS is accepted.
     */
    void onTosAccepted();

    /**
     * Called when the email is submitted.
     *
     * @param email The email address.
     */
    void onEmailSubmitted(String email);

    /**
     * Called when the serial number is submitted.
     *
     * @param serialNumber The serial number.
     */
    void onSerialNumberSubmitted(String serialNumber);

    /**
     * Called when the password is submitted.
     *
     * @param password The password.
     */
    void onPasswordSubmitted(String password);
}
