/*
 * Exposes the current user to the UI as live data that follows the profile manager's change
 * channel, seeded at construction with the user known at that moment.
 */
package com.velvemex.brushlink.ui.main;

import androidx.lifecycle.ViewModel;

import com.velvemex.brushlink.api.entities.User;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.livedata.ChannelLiveData;

public final class UserViewModel extends ViewModel {

    private final ChannelLiveData<User> user;

    public UserViewModel() {
        user = new ChannelLiveData<>(ProfileManager.INSTANCE.getUserChanges());

        // Seeds an initial value instead of waiting for the first change to come from the channel.
        user.setValue(ProfileManager.INSTANCE.getCurrentUser());
    }

    public final ChannelLiveData<User> getUser() {
        return user;
    }
}
