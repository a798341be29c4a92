/*
 * Shows the signed-in user's name and the paired device's connection, battery and sync state, and
 * offers buttons that open account and device screens. The name comes from a UserViewModel
 * LiveData, and device changes come from a local broadcast receiver that is registered only
 * between onResume and onPause. onResume also pulls the current device state, so changes broadcast
 * while the fragment was paused still appear. updateDeviceStatus sets the icon, status and battery
 * views from the connection state and then always calls updateSyncStatus, which sets the sync
 * button, progress bar and last-sync text. Every update reads the view fields bound in
 * onCreateView, so onCreateView must run before any update.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.User;
import com.velvemex.brushlink.api.enums.BatteryLevel;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.ui.CoroutineFragment;
import com.velvemex.brushlink.ui.main.DentistChangeActivity;
import com.velvemex.brushlink.ui.main.MainActivity;
import com.velvemex.brushlink.ui.main.PasswordChangeActivity;
import com.velvemex.brushlink.ui.main.ReferenceIdActivity;
import com.velvemex.brushlink.ui.main.SupportActivity;
import com.velvemex.brushlink.ui.main.UserViewModel;
import com.velvemex.brushlink.ui.main.main.MainFragment;
import com.velvemex.brushlink.ui.main.main.widget.SmoothProgressBar;
import com.velvemex.brushlink.ui.setup.EditProfileActivity;
import com.velvemex.brushlink.ui.setup.PairDeviceActivity;

import java.util.HashMap;

public final class ProfileFragment extends CoroutineFragment {
    /**
     * The view fields below are filled by ButterKnife.bind in onCreateView. Every read of them
     * checks for null first and throws UninitializedPropertyAccessException, so any update that
     * runs before binding fails loudly instead of silently skipping a view.
     */
    @BindView(R.id.name)
    public TextView nameView;
    @BindView(R.id.device_icon)
    public ImageView deviceIconView;
    @BindView(R.id.device_status)
    public TextView deviceStatusView;
    @BindView(R.id.battery_level)
    public TextView batteryLevelView;
    @BindView(R.id.sync_progress)
    public SmoothProgressBar syncProgressBar;
    @BindView(R.id.last_sync)
    public TextView lastSyncView;
    @BindView(R.id.btn_sync_now)
    public Button syncNowButton;

    /**
     * Held in a final field so that onPause unregisters the same object that onResume registered.
     * A new receiver on each call could not be unregistered and would keep getting broadcasts.
     */
    private final ProfileFragment.DeviceEventReceiver deviceReceiver = new ProfileFragment.DeviceEventReceiver();
    /**
     * Only ever cleared, in clearViewCache when the view is destroyed; a null map is skipped
     * there.
     */
    private HashMap viewCache;

    // Refreshes the device and sync views when the device manager broadcasts a change.
    private final class DeviceEventReceiver extends BroadcastReceiver {
        public DeviceEventReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // These Kotlin runtime checks throw at once if the broadcast system ever passes a null
            // context or intent, before the action is read.
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            // An intent with no action matches no case and is ignored.
            String action = intent.getAction();
            if (action != null) {
                // Each case compares the action's hash first and then confirms it with equals.
                // Only the exact action constants reach a handler; any other string, even one with
                // the same hash, breaks out and changes nothing.
                switch (action.hashCode()) {
                    case -1989424301:
                        if (action.equals(DeviceManager.ACTION_SYNC_CHANGED)) {
                            // A sync change refreshes only the sync section. The connection icon,
                            // status and battery views keep their current values.
                            ProfileFragment.onSyncChanged(ProfileFragment.this);
                            return;
                        }
                        break;
                    case -551696600:
                        if (action.equals(DeviceManager.ACTION_CONNECTION_STATE_CHANGED)) {
                            // A connection change needs the full refresh, because the icon alpha,
                            // status text and battery display all depend on the connection state.
                            // The full refresh ends with the sync section too.
                            ProfileFragment.onDeviceStatusChanged(ProfileFragment.this);
                            return;
                        }
                        break;
                    case 565817188:
                        if (action.equals(DeviceManager.ACTION_BATTERY_LEVEL_CHANGED)) {
                            // Battery changes take the same full refresh path because the battery
                            // level is only read and shown inside the connected branch of
                            // updateDeviceStatus.
                            ProfileFragment.onDeviceStatusChanged(ProfileFragment.this);
                            return;
                        }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add the view twice.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Fills the @BindView fields and wires the @OnClick methods. The progress bar setup below
        // reads syncProgressBar, so this call must come first.
        ButterKnife.bind(this, view);
        SmoothProgressBar progressBar = this.syncProgressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncProgressBar");
        }
        // Progress runs from 0 to 1, so values passed to setProgress in updateSyncStatus are
        // fractions. For example, 0.25 fills a quarter of the bar.
        progressBar.setMinProgress(0.0f);
        progressBar = this.syncProgressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncProgressBar");
        }
        progressBar.setMaxProgress(1.0f);
        progressBar = this.syncProgressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncProgressBar");
        }
        // The second argument is false here, while updateSyncStatus passes true for a live value.
        // The bar therefore starts empty at once, with no animation from an earlier value.
        progressBar.setProgress(0.0f, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider is scoped to this fragment, so the UserViewModel and its user LiveData
        // belong to this fragment rather than to the hosting activity.
        ViewModelProvider provider = ViewModelProviders.of(this);
        Intrinsics.checkExpressionValueIsNotNull(provider, "ViewModelProviders.of(this)");
        // Observing with the view lifecycle owner ties the observer to this view's lifetime. It
        // stops when the view is destroyed, so it never writes into a nameView from an old view,
        // and a recreated view gets a fresh observer.
        provider.get(UserViewModel.class).getUser().observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object value) {
                // The Observer is raw, so the value is cast to User. A value of another type would
                // throw ClassCastException here.
                this.handleUser((User) value);
            }

            public final void handleUser(User user) {
                // A null user is ignored, and the name view keeps whatever text it showed before.
                if (user != null) {
                    ProfileFragment.onUserChanged(ProfileFragment.this, user);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is not registered while paused, so broadcasts sent during that time are
        // lost. Pulling the current state here, before registering, shows any such change.
        this.updateDeviceStatus();
        FragmentActivity activity = this.getActivity();
        // getActivity returns null once the fragment is detached; the Kotlin helper then throws
        // NullPointerException instead of continuing.
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        // createStatusFilter decides which actions are delivered. DeviceEventReceiver acts only on
        // the sync, connection-state and battery-level actions and ignores any others.
        LocalBroadcastManager.getInstance(activity).registerReceiver(this.deviceReceiver, DeviceManager.createStatusFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        // Mirrors the registration in onResume, so no device callback can touch the views while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.deviceReceiver);
    }

    @OnClick(R.id.btn_edit_profile)
    public final void onEditProfileClick() {
        // Each navigation button starts its activity and then calls overridePendingTransition on
        // the host activity. Android applies that transition only when it is called right after
        // startActivity, so the two calls must stay in this order.
        this.startActivity(new Intent(this.getActivity(), EditProfileActivity.class));
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @OnClick(R.id.btn_connect_dentist)
    public final void onConnectDentistClick() {
        Fragment parent = this.getParentFragment();
        // The flag is cleared only when the parent is a MainFragment. A null parent or a parent of
        // any other type fails the instanceof test, and the dentist screen opens without it.
        if (parent instanceof MainFragment) {
            ((MainFragment) parent).setUserProfileUpdated(false);
        }

        this.startActivity(new Intent(this.getActivity(), DentistChangeActivity.class));
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @OnClick(R.id.btn_change_reference_id)
    public final void onChangeReferenceIdClick() {
        // Same start-then-transition pattern as the other navigation buttons, here for the
        // reference id screen.
        this.startActivity(new Intent(this.getActivity(), ReferenceIdActivity.class));
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @OnClick(R.id.btn_change_password)
    public final void onChangePasswordClick() {
        this.startActivity(new Intent(this.getActivity(), PasswordChangeActivity.class));
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @OnClick(R.id.btn_support)
    public final void onSupportClick() {
        this.startActivity(new Intent(this.getActivity(), SupportActivity.class));
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @OnClick(R.id.btn_log_out)
    public final void onLogOutClick() {
        (new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.Theme_AppCompat_Light_NoActionBar)))
                .setTitle(R.string.log_out_confirmation_title)
                .setMessage(R.string.log_out_confirmation_message)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before logout and before the screen is refreshed.
                dialog.dismiss();
                ProfileManager.INSTANCE.logout();
                // Null when the fragment is not hosted by MainActivity. Logout still happens then,
                // but the screen is not refreshed.
                MainActivity activity = MainActivity.activityOf(ProfileFragment.this);
                if (activity != null) {
                    activity.refreshFragment();
                }

            }
        }).setNegativeButton(R.string.btn_cancel, DismissClickListener.INSTANCE).show();
    }

    @OnClick(R.id.btn_pair_new_device)
    public final void onPairNewDeviceClick() {
        // Unlike the sync button, this button always opens pairing, even when a paired device
        // address is already stored.
        this.startActivity(new Intent(this.getActivity(), PairDeviceActivity.class));
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @OnClick(R.id.btn_sync_now)
    public final void onSyncNowButtonClick() {
        // With a paired device, the button is disabled at once so repeated taps cannot send more
        // requests. updateSyncStatus enables it again once the device is connected and not in use.
        // Without one, the tap leads to pairing, matching the pair label set in updateSyncStatus.
        if (App.getInstance().hasPairedDeviceAddress()) {
            Button button = this.syncNowButton;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncNowButton");
            }

            button.setEnabled(false);
            DeviceManager.INSTANCE.requestSync();
        } else {
            this.startActivity(new Intent(this.getActivity(), PairDeviceActivity.class));
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }

    }

    /**
     * The full name is passed to setText as returned. A TextView shows null as empty text, so a
     * user without a name clears the view.
     */
    private final void showUserName(User user) {
        TextView view = this.nameView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nameView");
        }

        String fullName = user.getFullName();
        view.setText(fullName);
    }

    private final void updateDeviceStatus() {
        // The state is read once and used for both the icon alpha and the switch, so the two
        // cannot disagree if the state changes during this call.
        int stateCode = DeviceManager.INSTANCE.getConnectionState();
        // Only the connected state gets full opacity; every other state dims the icon to half.
        float iconAlpha = stateCode == DeviceManager.CONNECTION_STATE_CONNECTED ? 1.0f : 0.5f;
        ImageView iconView = this.deviceIconView;
        if (iconView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("deviceIconView");
        }
        iconView.setAlpha(iconAlpha);

        TextView batteryView;
        TextView statusView;
        TextView sourceView;
        // 0 and 1: disconnected, 2: connecting, 3: connected; other states leave the views unchanged
        switch (stateCode) {
            // While connecting, the battery level is not shown. The battery view shows the full
            // token in the secondary color, the same as when disconnected, so a dimmed icon stands
            // in until a real level arrives.
            case DeviceManager.CONNECTION_STATE_CONNECTING:
                batteryView = this.batteryLevelView;
                if (batteryView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                }

                batteryView.setText("{fa-battery-full}");
                batteryView = this.batteryLevelView;
                if (batteryView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                }

                sourceView = this.deviceStatusView;
                if (sourceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                // Colors are resolved through deviceStatusView's context even for the battery
                // view. Both views come from the same inflated layout, so both contexts give the
                // same colors.
                batteryView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.white_text_secondary));
                statusView = this.deviceStatusView;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                statusView.setText(R.string.device_status_connecting);
                statusView = this.deviceStatusView;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                sourceView = this.deviceStatusView;
                if (sourceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                statusView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.white_text_secondary));
                break;
            case DeviceManager.CONNECTION_STATE_CONNECTED:
                // TextUtils.isEmpty is true for both null and an empty string, so either case
                // shows the unavailable text instead of a blank serial.
                String serialNumber = DeviceManager.INSTANCE.getSerialNumber();
                if (!TextUtils.isEmpty(serialNumber)) {
                    statusView = this.deviceStatusView;
                    if (statusView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                    }

                    sourceView = this.deviceStatusView;
                    if (sourceView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                    }

                    // The serial number is inserted into the device_serial_number format string as
                    // its argument.
                    statusView.setText(sourceView.getResources().getString(R.string.device_serial_number, serialNumber));
                } else {
                    statusView = this.deviceStatusView;
                    if (statusView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                    }

                    statusView.setText(R.string.device_serial_number_unavailable);
                }

                statusView = this.deviceStatusView;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                sourceView = this.deviceStatusView;
                if (sourceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                statusView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.white_text_secondary));
                // Only the connected branch reads the battery level. A null level means no reading
                // is known, and it is shown the same way as REPLACE, with the empty token in red.
                Integer batteryLevel = DeviceManager.INSTANCE.getBatteryLevel();
                if (batteryLevel != null) {
                    // The level maps to one token and one color. For example, MEDIUM gives the
                    // half token in yellow, LOW gives the quarter token in red, and FULL or OK
                    // give the white full or three-quarter token. A level that matches none of the
                    // five constants leaves the battery view as the last call set it.
                    if (batteryLevel.intValue() == BatteryLevel.FULL) {
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        batteryView.setText("{fa-battery-full}");
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        sourceView = this.deviceStatusView;
                        if (sourceView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                        }

                        batteryView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.white_text));
                    } else if (batteryLevel.intValue() == BatteryLevel.OK) {
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        batteryView.setText("{fa-battery-three-quarters}");
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        sourceView = this.deviceStatusView;
                        if (sourceView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                        }

                        batteryView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.white_text));
                    } else if (batteryLevel.intValue() == BatteryLevel.MEDIUM) {
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        batteryView.setText("{fa-battery-half}");
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        sourceView = this.deviceStatusView;
                        if (sourceView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                        }

                        batteryView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.brushingColorYellowLight));
                    } else if (batteryLevel.intValue() == BatteryLevel.LOW) {
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        batteryView.setText("{fa-battery-quarter}");
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        sourceView = this.deviceStatusView;
                        if (sourceView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                        }

                        batteryView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.brushingColorRedLight));
                    } else if (batteryLevel.intValue() == BatteryLevel.REPLACE) {
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        batteryView.setText("{fa-battery-empty}");
                        batteryView = this.batteryLevelView;
                        if (batteryView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                        }

                        sourceView = this.deviceStatusView;
                        if (sourceView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                        }

                        batteryView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.brushingColorRedLight));
                    }
                } else {
                    // The no-reading case uses the same text and color as REPLACE.
                    batteryView = this.batteryLevelView;
                    if (batteryView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                    }

                    batteryView.setText("{fa-battery-empty}");
                    batteryView = this.batteryLevelView;
                    if (batteryView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                    }

                    sourceView = this.deviceStatusView;
                    if (sourceView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                    }

                    batteryView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.brushingColorRedLight));
                }
                break;
            // Disconnected and scanning share one display: the dimmed full battery token and the
            // disconnected status text, both in the secondary color.
            case DeviceManager.CONNECTION_STATE_DISCONNECTED:
            case DeviceManager.CONNECTION_STATE_SCANNING:
                batteryView = this.batteryLevelView;
                if (batteryView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                }

                batteryView.setText("{fa-battery-full}");
                batteryView = this.batteryLevelView;
                if (batteryView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("batteryLevelView");
                }

                sourceView = this.deviceStatusView;
                if (sourceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                batteryView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.white_text_secondary));
                statusView = this.deviceStatusView;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                statusView.setText(R.string.device_status_disconnected);
                statusView = this.deviceStatusView;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                sourceView = this.deviceStatusView;
                if (sourceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("deviceStatusView");
                }

                statusView.setTextColor(ContextCompat.getColor(sourceView.getContext(), R.color.white_text_secondary));
                break;
        }
        // Runs after every switch outcome, including states that match no case, so any device
        // status change also refreshes the sync section.
        this.updateSyncStatus();
    }

    /**
     * Sets the sync button and progress bar, then the last sync text. With a paired device: a device
     * in use gives a disabled in-progress button with a visible bar, a connected device gives an
     * enabled sync button, and anything else gives a disabled connect prompt.
     */
    private final void updateSyncStatus() {
        Button button;
        SmoothProgressBar progressBar;
        // Whether an address is stored decides between the sync controls and the pairing prompt;
        // the connection state alone does not.
        if (App.getInstance().hasPairedDeviceAddress()) {
            // All three values are read once at the start, so the branches below act on one
            // consistent snapshot.
            int stateCode = DeviceManager.INSTANCE.getConnectionState();
            boolean isSyncing = DeviceManager.INSTANCE.isSyncing();
            float syncProgress = DeviceManager.INSTANCE.getSyncProgress();
            // Syncing is checked before connection, so a syncing device shows progress even when
            // it is connected.
            if (isSyncing) {
                button = this.syncNowButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("syncNowButton");
                }

                button.setEnabled(false);
                button = this.syncNowButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("syncNowButton");
                }

                button.setText(R.string.sync_in_progress);
                progressBar = this.syncProgressBar;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("syncProgressBar");
                }

                progressBar.setVisibility(View.VISIBLE);
                // -1 marks an unknown progress value
                if (syncProgress != -1.0f) {
                    progressBar = this.syncProgressBar;
                    if (progressBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("syncProgressBar");
                    }

                    // Animated. With a -1 progress the bar stays visible at its previous value.
                    progressBar.setProgress(syncProgress, true);
                }
            } else if (stateCode == DeviceManager.CONNECTION_STATE_CONNECTED) {
                button = this.syncNowButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("syncNowButton");
                }

                // Connected and not syncing is the only case that enables the sync button for a
                // paired device, which is where the button's own click handler disabled it.
                button.setEnabled(true);
                button = this.syncNowButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("syncNowButton");
                }

                button.setText(R.string.btn_sync_now);
                progressBar = this.syncProgressBar;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("syncProgressBar");
                }

                progressBar.setVisibility(View.INVISIBLE);
            } else {
                // Any state other than syncing or connected gives a disabled connect prompt, so
                // the user cannot ask for a sync without a link to the device.
                button = this.syncNowButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("syncNowButton");
                }

                button.setEnabled(false);
                button = this.syncNowButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("syncNowButton");
                }

                button.setText(R.string.connect_to_sync);
                progressBar = this.syncProgressBar;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("syncProgressBar");
                }

                progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            // No paired device: the progress bar's visibility is left as it was.
            button = this.syncNowButton;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncNowButton");
            }

            // Enabled so that a tap goes to onSyncNowButtonClick's pairing branch.
            button.setEnabled(true);
            button = this.syncNowButton;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("syncNowButton");
            }

            button.setText(R.string.btn_pair_brushlink_device);
        }

        // The last-sync time is shown whether or not a device is paired, since it is read after
        // the pairing branch.
        long lastSync = DeviceManager.INSTANCE.getLastSyncTime();
        TextView syncView;
        TextView sourceView;
        Resources resources;
        Object[] formatArgs;
        // Only a positive time counts as a real sync; zero or a negative value shows the "never"
        // text instead.
        if (lastSync > 0L) {
            // A sync earlier today shows only the time, for example just the hour and minute,
            // because the day is already known to the user.
            if (DateUtils.isToday(lastSync)) {
                syncView = this.lastSyncView;
                if (syncView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lastSyncView");
                }

                sourceView = this.lastSyncView;
                if (sourceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lastSyncView");
                }

                resources = sourceView.getResources();
                formatArgs = new Object[1];
                sourceView = this.lastSyncView;
                if (sourceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lastSyncView");
                }

                // FORMAT_SHOW_TIME alone gives only the clock time, formatted for the view's
                // locale.
                formatArgs[0] = DateUtils.formatDateTime(sourceView.getContext(), lastSync, DateUtils.FORMAT_SHOW_TIME);
                syncView.setText(resources.getString(R.string.profile_last_sync_x, formatArgs));
            } else {
                syncView = this.lastSyncView;
                if (syncView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lastSyncView");
                }

                sourceView = this.lastSyncView;
                if (sourceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lastSyncView");
                }

                resources = sourceView.getResources();
                formatArgs = new Object[1];
                sourceView = this.lastSyncView;
                if (sourceView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lastSyncView");
                }

                // Older syncs add the date with an abbreviated month before the time, so a sync
                // from last week is shown with both its day and its time.
                formatArgs[0] = DateUtils.formatDateTime(sourceView.getContext(), lastSync, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
                syncView.setText(resources.getString(R.string.profile_last_sync_x, formatArgs));
            }
        } else {
            syncView = this.lastSyncView;
            if (syncView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lastSyncView");
            }

            sourceView = this.lastSyncView;
            if (sourceView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lastSyncView");
            }

            resources = sourceView.getResources();
            formatArgs = new Object[1];
            sourceView = this.lastSyncView;
            if (sourceView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lastSyncView");
            }

            // The "never" word is inserted into the same profile_last_sync_x template as a real
            // time, so every case shares one label format.
            formatArgs[0] = sourceView.getResources().getString(R.string.never);
            syncView.setText(resources.getString(R.string.profile_last_sync_x, formatArgs));
        }

    }

    @Override
    public void clearViewCache() {
        // The map may never have been created, so a null map is skipped instead of cleared.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, so the map is cleared each time the view is torn down.
        this.clearViewCache();
    }

    // Accessors used by the inner receiver and observer.
    public static final void onDeviceStatusChanged(ProfileFragment fragment) {
        // Runs the full device refresh, which also updates the sync section. The receiver uses it
        // for connection and battery actions.
        fragment.updateDeviceStatus();
    }

    public static final void onSyncChanged(ProfileFragment fragment) {
        // Updates only the sync button, progress bar and last-sync text, not the icon, status or
        // battery views.
        fragment.updateSyncStatus();
    }

    public static final void onUserChanged(ProfileFragment fragment, User user) {
        // Called from the user observer only with a non-null user, so showUserName never receives
        // null from that path.
        fragment.showUserName(user);
    }
}
