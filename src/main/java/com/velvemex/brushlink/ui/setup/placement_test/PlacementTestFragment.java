/*
 * Runs a placement test during setup. A 3D teeth scene shows a brush whose roll follows the angle
 * reported by the connected device, tinted by how well that angle matches the stored angle ranges
 * for the user's hand. onCreate restores the flags and reads the hand and the angle list.
 * onCreateView binds the views and creates the renderer, and onStart loads the scene
 * asynchronously. From onResume to onPause the fragment receives connection broadcasts and
 * position updates. Each onPositionChanged call rates the angle, enables Finish after the first
 * green rating and manages the upside-down hint.
 */
package com.velvemex.brushlink.ui.setup.placement_test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.Angle;
import com.velvemex.brushlink.api.entities.User;
import com.velvemex.brushlink.api.enums.AngleQuality;
import com.velvemex.brushlink.api.enums.BrushingHand;
import com.velvemex.brushlink.api.enums.BrushingPosition;
import com.velvemex.brushlink.api.enums.BrushingSection;
import com.velvemex.brushlink.brushing.PositionListener;
import com.velvemex.brushlink.brushing.ProfileManager;
import com.velvemex.brushlink.device.DeviceManager;
import com.velvemex.brushlink.ui.brush.model.SceneLoader;
import com.velvemex.brushlink.ui.brush.model.TeethModelRenderer;
import com.velvemex.brushlink.ui.brush.model.ToothRegion;
import com.velvemex.brushlink.ui.brush.model.ToothScene;
import com.velvemex.brushlink.ui.brush.model.ViewPosition;
import com.velvemex.brushlink.ui.setup.BaseSetupActivity;
import com.velvemex.brushlink.ui.setup.BaseSetupFragment;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;

import eu.oblalix.toolkit.util.WeakHandler;

import java.util.List;

import org.rajawali3d.view.SurfaceView;

public class PlacementTestFragment extends BaseSetupFragment
        implements PositionListener, WeakHandler.Callback {

    @BindView(R.id.bottom_text) TextView bottomTextView;
    @BindView(R.id.surface_view) SurfaceView surfaceView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.connection_overlay) View connectionOverlay;
    @BindView(R.id.btn_finish) Button finishButton;
    @BindView(R.id.upside_down_text) TextView upsideDownTextView;


    /**
     * Posts delayed messages back to onMessage. Message 1 shows the upside-down hint after 8 s
     * without a good angle; message 2 reveals the close icon 2.5 s after the view is created.
     */
    private WeakHandler handler;
    @State boolean gotGreenOrYellow;
    @State boolean gotGreen;
    @State boolean isCloseIconVisible;
    private ToothScene model;
    /**
     * True from the start of a scene load until onModelLoaded, so repeated onStart calls do not
     * start a second load.
     */
    private boolean loading;
    private boolean showUpsideDown;
    /**
     * Set by the first position update after a connection. The overlay stays visible until then,
     * and a disconnect broadcast clears the flag.
     */
    private boolean hasConnected;
    private boolean resumed;
    /**
     * Set in onDestroy so that a scene finishing its load afterwards is discarded instead of
     * attached.
     */
    private boolean destroyed;
    private TeethModelRenderer renderer;
    /**
     * One of the BrushingHand values. It decides which angles match and which side the brush is
     * posed on.
     */
    private int brushingHand;
    private List<Angle> angles;
    private ConnectionStateReceiver receiver = new ConnectionStateReceiver();

    public PlacementTestFragment() {
        // Needed so onCreateOptionsMenu is called and adds the close item.
        setHasOptionsMenu(true);
    }

    // Restores the saved state and reads the current user's brushing settings
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flags before onCreateView reads isCloseIconVisible and gotGreen.
        StateSaver.restoreInstanceState(this, savedInstanceState);

        handler = new WeakHandler(this);
        User user = ProfileManager.INSTANCE.getCurrentUser();
        // With no current user or no stored hand, hand 1 is assumed.
        Integer hand = user != null ? user.realmGet$brushingHand() : null;
        brushingHand = hand != null ? hand : BrushingHand.RIGHT;
        angles = ProfileManager.INSTANCE.getAngles();
    }

    // Inflates the layout and sets up the 3D renderer
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_placement_test, container, false);
        ButterKnife.bind(this, view);

        surfaceView.setTransparent(false);

        // Built with the application context and torn down in onDestroy through release and
        // unregister.
        renderer = new TeethModelRenderer(requireContext().getApplicationContext());
        surfaceView.setSurfaceRenderer(renderer);

        // The string resource holds HTML markup, so it is parsed before display.
        bottomTextView.setText(Html.fromHtml(bottomTextView.getResources().getString(R.string.onboarding_test_bottom)));

        updateFinishButton();
        updateInstructionText();

        // After a recreation in which the icon was already shown, no second timer is started.
        // Otherwise message 2 makes the icon appear 2.5 s later.
        if (!isCloseIconVisible) {
            handler.sendEmptyMessageDelayed(2, 2500);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.setup_placement_test, menu);
        // The item starts hidden and disabled. Message 2 sets the flag and invalidates the menu,
        // so this method runs again and shows the item.
        menu.findItem(R.id.action_close).setVisible(isCloseIconVisible).setEnabled(isCloseIconVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_close) {
            return super.onOptionsItemSelected(item);
        }

        Object listener = findOwner();
        // Only an owner implementing PlacementTestListener is told; either way the close item
        // counts as handled.
        if (listener instanceof PlacementTestListener) {
            ((PlacementTestListener) listener).onTestClosed();
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        // The permission request here, and the Bluetooth unbind in onStop, happen only when the
        // host is a BaseSetupActivity.
        if (activity instanceof BaseSetupActivity) {
            ((BaseSetupActivity) activity).requestLocationPermission();
        }

        // Lazy load the model
        loadModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Update the connection overlay state
        updateConnectionOverlay();

        // Registered here and unregistered in onPause(); the two must stay paired.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(receiver, DeviceManager.createStatusFilter());
        // Delivers onPositionChanged calls while the fragment is resumed; onPause removes this
        // listener.
        DeviceManager.INSTANCE.addListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        DeviceManager.INSTANCE.removeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseSetupActivity) {
            ((BaseSetupActivity) activity).unbindBluetoothService();
        }
    }

    // Stops pending messages and tears down the model and renderer
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;

        // Dropping both message kinds stops onMessage from touching views or the menu after
        // destruction.
        handler.removeMessages(1);
        handler.removeMessages(2);

        if (model != null) {
            // The model is released through the renderer's runSynchronized before the renderer
            // itself is released and unregistered.
            renderer.runSynchronized(() -> {
                PlacementTestFragment.this.releaseModel();
            });
        }
        renderer.release();

        if (model != null) {
            model = null;
        }
        renderer.unregister();
        renderer = null;
    }

    private void releaseModel() {
        model.release();
    }

    @OnClick
    public void onBackToOnboardingClick(View button) {
        Object listener = findOwner();
        if (listener instanceof PlacementTestListener) {
            ((PlacementTestListener) listener).onBackToOnboarding();
        }
    }

    @OnClick
    public void onFinishClick(View button) {
        Object listener = findOwner();
        if (listener instanceof PlacementTestListener) {
            ((PlacementTestListener) listener).onTestFinished();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Message 1 switches to the upside-down hint, and message 2 makes the close item visible.
        // Other codes are ignored.
        switch (msg.what) {
            case 1:
                showUpsideDown = true;
                updateInstructionText();
                break;
            case 2:
                isCloseIconVisible = true;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
                break;
        }
    }

    @Override
    public void onPositionChanged(int degrees) {
        // Only the first update after a connection resets the hint, refreshes the overlay and
        // starts the 8 s hint timer. A later green or yellow angle cancels that timer.
        if (!hasConnected) {
            hasConnected = true;
            showUpsideDown = false;
            updateInstructionText();
            updateConnectionOverlay();

            handler.sendEmptyMessageDelayed(1, 8000);
        }

        // Before the scene has loaded, updates do only the connection bookkeeping above.
        if (renderer == null || model == null) {
            return;
        }

        // positionAngle depends on degrees and decides the colour; no match counts as RED.
        // rollAngle is the first green range for this position and section, whatever the degrees,
        // and only sets the roll offset.
        Angle positionAngle = findBestAngle(BrushingPosition.FRONT_UP, BrushingSection.CHEEK, degrees);
        Angle rollAngle = findAngle(BrushingPosition.FRONT_UP, BrushingSection.CHEEK);

        int angleQuality = positionAngle != null ? positionAngle.quality : AngleQuality.RED;
        if (rollAngle != null) {
            float visualAngle = 0;
            // The span wraps past 360: a range from 330 to 30 gives 30 + 360 − 330 = 60.
            float rollSpan = rollAngle.to >= rollAngle.from ?
                    rollAngle.to - rollAngle.from : rollAngle.to + 360 - rollAngle.from;
            float rollStep = rollSpan / 1;

            // The roll is shown relative to the middle of the green range. A range from 40 to 100
            // gives span 60 and offset 70, so 85 degrees is drawn as 15 and 70 degrees as 0.
            float rollOffset = rollAngle.from +  ( rollStep / 2);
            visualAngle = degrees - rollOffset ;
            renderer.setBrushRoll(visualAngle, angleQuality);
        }

        // gotGreen never resets, so once Finish is enabled it stays enabled, also across
        // recreation.
        if (!gotGreen && angleQuality == AngleQuality.GREEN) {
            gotGreen = true;
            updateFinishButton();
        }
        // A good angle cancels the pending hint timer and hides the hint if it is showing.
        if (angleQuality == AngleQuality.GREEN || angleQuality == AngleQuality.YELLOW) {
            handler.removeMessages(1);
            if (showUpsideDown) {
                showUpsideDown = false;
                updateInstructionText();
            }

            gotGreenOrYellow = true;
        }
    }

    @SuppressLint("CheckResult")
    private void loadModel() {
        eu.oblalix.toolkit.util.Preconditions.checkNotNull(surfaceView, "surfaceView");
        eu.oblalix.toolkit.util.Preconditions.checkNotNull(progressBar, "progressBar");
        eu.oblalix.toolkit.util.Preconditions.checkNotNull(renderer, "renderer");

        // An already loaded or in-flight scene makes this a no-op.
        if (model != null || loading) {
            return;
        }

        loading = true;
        progressBar.setVisibility(View.VISIBLE);

        // Results arrive on the main thread because both callbacks touch views and renderer state.
        SceneLoader.loadScene(requireContext(), renderer.getTextureManager())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((model) -> {
                    PlacementTestFragment.this.onModelLoaded(model);
                }, (t) -> {
                    PlacementTestFragment.this.onModelLoadError(t);
                });
    }

    private void onModelLoaded(ToothScene toothModel) throws Exception {
        // A scene arriving after onDestroy is freed here, since the renderer is already gone.
        if (destroyed) {
            toothModel.release();
            toothModel.destroy();
            return;
        }

        loading = false;
        progressBar.setVisibility(View.GONE);

        model = toothModel;

        renderer.setModel(model);
        renderer.moveCamera(ViewPosition.TOP_CENTER);
        renderer.clearHighlights();
        // The brush is posed on the upper front cheek region on the side of the user's hand, with
        // the camera facing that area.
        renderer.poseBrush(brushingHand == BrushingHand.RIGHT ? ToothRegion.TOP_CENTER_CHEEK_RIGHT : ToothRegion.TOP_CENTER_CHEEK_LEFT);
        renderer.pause();
    }

    private void onModelLoadError(Throwable t) throws Exception {
        // Only rethrow while the fragment is resumed
        if (resumed) {
            throw new RuntimeException("An error happened during model load", t);
        }
    }

    private void updateConnectionOverlay() {
        boolean connected = DeviceManager.INSTANCE.getConnectionState() == DeviceManager.CONNECTION_STATE_CONNECTED;
        // Hidden only when the device reports connected and a position update has arrived since
        // then.
        connectionOverlay.setVisibility(connected && hasConnected ? View.GONE : View.VISIBLE);
    }

    private void updateFinishButton() {
        finishButton.setEnabled(gotGreen);
    }

    private void updateInstructionText() {
        // INVISIBLE rather than GONE keeps space for both texts, so the layout does not shift when
        // they swap.
        bottomTextView.setVisibility(showUpsideDown ? View.INVISIBLE : View.VISIBLE);
        upsideDownTextView.setVisibility(showUpsideDown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Green matches win over yellow ones whatever their order in the list. If a yellow range is
     * listed first and a green one after and both match, the green one is returned. Returns null
     * when neither matches.
     */
    private Angle findBestAngle(int position, int section, int degrees) {
        for (Angle angle : angles) {
            if (angle.quality == AngleQuality.GREEN && angle.matches(brushingHand, position, section, degrees)) {
                return angle;
            }
        }
        for (Angle angle : angles) {
            if (angle.quality == AngleQuality.YELLOW && angle.matches(brushingHand, position, section, degrees)) {
                return angle;
            }
        }
        return null;
    }

    /**
     * Matches by hand, position and section only, ignoring degrees, and looks at green ranges
     * only.
     */
    public Angle findAngle(int position, int section) {
        for (Angle angle : angles) {
            if (angle.quality == AngleQuality.GREEN && angle.matches(brushingHand, position, section)) {
                return angle;
            }
        }
        return null;
    }

    /**
     * Handles connection state broadcasts between onResume and onPause.
     */
    private class ConnectionStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case DeviceManager.ACTION_CONNECTION_STATE_CHANGED:
                    // On any state other than connected, the next position update restarts the
                    // connection flow and any pending hint timer is cancelled.
                    if (DeviceManager.INSTANCE.getConnectionState() != DeviceManager.CONNECTION_STATE_CONNECTED) {
                        hasConnected = false;
                        showUpsideDown = false;

                        handler.removeMessages(1);
                        updateInstructionText();
                    }
                    updateConnectionOverlay();
                    break;
            }
        }
    }

}
