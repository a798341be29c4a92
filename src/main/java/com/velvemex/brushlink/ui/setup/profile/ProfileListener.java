package com.velvemex.brushlink.ui.setup.profile;

/**
 * Listener interface for profile information entry.
 */
public interface ProfileListener {

    /**
     * Called when the name is submitted.
     *
     * @param name The name text.
     */
    void onNameSubmitted(String name);


    /**
     * Called when the gender is picked.
     *
     * @param gender The gender value, or null when skipped.
     */
    void onGenderPicked(String gender);

    /**
     * Called when the brush type is picked.
     *
     * @param brushType The brush type value.
     */
    void onBrushTypePicked(int brushType);

    /**
     * Called when the brushing hand is picked.
     *
     * @param brushingHand The brushing hand value.
     */
    void onBrushingHandPicked(int brushingHand);

    /**
     * Called when the birth year is picked.
     *
     * @param birthYear The birth year value.
     */
    void onBirthYearPicked(Integer birthYear);

    /**
     * Called when the start brushing position is picked.
     *
     * @param startBrushPosition The start brushing position value.
     */
    void onStartBrushPositionPicked(int startBrushPosition);

    /**
     * Called when the session length is picked.
     *
     * @param sessionLength The session length in minutes.
     */
    void onSessionLengthPicked(int sessionLength);

}
