/*
 * Drives a Rajawali 3D scene that shows a teeth model and a toothbrush. It moves the camera
 * between named views, tints tooth sections and tweens the brush through keyframes for each
 * region. Render settings load once on an IO thread when the renderer is built. Public methods
 * that need those settings block in waitForSettings on a one-shot latch, and a wait that finds
 * settings still null also resets the camera to the center view. Texture swaps and camera poses go
 * through runSynchronized, which shares renderLock with onRender so no frame draws in the middle
 * of a swap. setModel must run before the highlight, brush and roll methods do anything.
 * startBrushingSequence posts a fixed timeline of steps to a Handler, and cancelScheduledSteps or
 * release drops any steps still pending.
 */
package com.velvemex.brushlink.ui.brush.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.enums.AngleQuality;
import com.velvemex.brushlink.ui.brush.model.settings.CameraPosition;
import com.velvemex.brushlink.ui.brush.model.settings.Keyframe;
import com.velvemex.brushlink.ui.brush.model.settings.TeethModelRenderSettings;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import androidx.core.content.ContextCompat;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.rajawali3d.Object3D;
import org.rajawali3d.animation.Animation;
import org.rajawali3d.animation.AnimationGroup;
import org.rajawali3d.animation.TranslateAnimation3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.MaterialManager;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.scene.Scene;
import org.rajawali3d.view.ISurface;

/**
 * Renders the teeth model together with the toothbrush and drives the camera,
 * highlight and brush animations.
 */
public class TeethModelRenderer extends Renderer {
    /**
     * Built lazily in setupBackground together with the material and quad below. A surface
     * re-creation rebuilds only the quad and reuses this texture and the material.
     */
    private Texture backgroundTexture;
    private Material backgroundMaterial;
    private ScreenQuad backgroundLayer;
    /**
     * The one scene accepted by setModel. It is null before setModel and after clearModel, and
     * calling setModel again while it is set throws.
     */
    private ToothScene model;

    /**
     * Anchor for the light, the first camera pose, the teeth position and the brush root. Every
     * keyframe position is added to it as an offset.
     */
    private Vector3 modelCenter = new Vector3(0.0, 0.0, 0.0);
    /**
     * View the camera was last sent to. moveCamera starts its transition from the configured pose
     * of this view rather than from the live camera position, and resetCamera sets it back to
     * CENTER.
     */
    private ViewPosition currentView = ViewPosition.CENTER;
    /**
     * Held by onRender for each frame and by runSynchronized for outside changes, so the two never
     * interleave.
     */
    private final Object renderLock = new Object();
    private int backgroundColor;

    /**
     * Null until the background load stores it, and null again after release. Most readers call
     * waitForSettings first.
     */
    private TeethModelRenderSettings settings;

    /**
     * Created with a count of 1. loadRendererSettings counts it down once whether or not it stored
     * settings, so waiters are freed even when release ran first.
     */
    private CountDownLatch settingsLatch;
    /**
     * Set by release. A load that finishes afterwards skips storing settings, and waitForSettings
     * then skips its camera reset.
     */
    private boolean released;
    /**
     * Created on the first startBrushingSequence call, bound to the looper of the thread making
     * that call.
     */
    private Handler handler;
    /**
     * Last region given to poseBrush or animateBrush. resume uses it to decide whether the orbit
     * should restart.
     */
    private ToothRegion activeBrushArea;
    private boolean paused;
    /**
     * Keyframe tween groups rebuilt by each animateBrush call. They are null after
     * stopBrushAnimation.
     */
    private AnimationGroup translateAnimation;
    private AnimationGroup rotateAnimation;
    /**
     * Circular motion of the brush, created once per setModel. It keeps running across region
     * changes and is reset for regions listed in disableCircularMotion.
     */
    private OrbitAnimation brushAnimation;

    /**
     * Parent of the brush model. Keyframe tweens move and rotate this root, while the orbit and
     * setBrushRoll act on the brush inside it.
     */
    private Object3D modelRoot;

    /**
     * Resolved once in the constructor and applied by setBrushRoll to the brush head material.
     */
    private int greenColor;
    private int yellowColor;
    private int redColor;

    /**
     * Creates the renderer and starts loading the render settings in the background.
     * @param context The context used to resolve resources.
     */
    public TeethModelRenderer(Context context) {
        super(context);

        greenColor = ContextCompat.getColor(context, R.color.brushingColorGreenLight);
        yellowColor = ContextCompat.getColor(context, R.color.brushingColorYellowLight);
        redColor = ContextCompat.getColor(context, R.color.brushingColorRedLight);

        setFrameRate(60);

        // The latch must exist before the load starts, because the IO thread counts it down.
        settingsLatch = new CountDownLatch(1);

        // Starting the load here gives it time to finish before initScene runs. If it has not
        // finished, initScene keeps its provisional camera pose.
        loadSettingsAsync();
    }

    /**
     * Sets up the background, light and camera of the scene.
     */
    @Override
    protected void initScene() {
        Scene scene = getCurrentScene();

        scene.setBackgroundColor(backgroundColor);
        scene.setAntiAliasingConfig(ISurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);

        setupBackground();

        // The light sits 25 units above and 40 units in front of the model center and points back
        // at it.
        DirectionalLight light = new DirectionalLight();

        light.setColor(0.7F, 0.7F, 0.7F);
        light.setPosition(modelCenter.x, modelCenter.y + 25.0, modelCenter.z + 40.0);
        light.setLookAt(modelCenter);
        light.setPower(0.6F);

        scene.addLight(light);

        // Provisional pose 6 up and 25 in front of the center. resetCamera replaces it once
        // settings are available.
        this.getCurrentCamera().setPosition(new Vector3(modelCenter.x, modelCenter.y + 6.0, modelCenter.z + 25.0));
        this.getCurrentCamera().setLookAt(modelCenter);

        onSceneReady();

        // initScene does not wait here. If the settings are still loading, a later waitForSettings
        // call performs the reset instead.
        if (settings != null) {
            resetCamera();
        }
    }

    @Override
    public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        super.onRenderSurfaceCreated(config, gl, width, height);

        if (backgroundLayer != null) {
            // On surface change discard the background layer and then reestablish it.

            this.getCurrentScene().removeChild(backgroundLayer);
            // With the field cleared, setupBackground builds and adds a fresh quad but keeps the
            // existing texture and material.
            backgroundLayer = null;

            setupBackground();
        }
    }

    /**
     * Renders a frame while holding the render lock.
     */
    @Override
    public void onRender(long time, double deltaTime) {
        synchronized (renderLock) {
            // Holding the lock for the whole frame keeps runSynchronized blocks from changing
            // textures or the camera pose mid-draw.
            super.onRender(time, deltaTime);
        }
    }

    /**
     * The view is not interactive: offsets and touches are ignored.
     */
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }

    /**
     * Builds the texture, material and quad only when each one is null, so repeated calls add at
     * most one quad.
     */
    private void setupBackground() {
        Scene scene = getCurrentScene();

        if (backgroundTexture == null) {
            backgroundTexture = new Texture("scene_background", R.drawable.scene_background);
        }

        if (backgroundMaterial == null) {
            backgroundMaterial = new Material();
            // Color influence 0 lets only the background texture show.
            backgroundMaterial.setColorInfluence(0f);

            try {
                backgroundMaterial.addTexture(backgroundTexture);
            } catch (ATexture.TextureException e) {
                // A failed add is printed, and the material is still used without the texture.
                e.printStackTrace();
            }
        }

        if (backgroundLayer == null) {
            backgroundLayer = new ScreenQuad();
            backgroundLayer.setMaterial(backgroundMaterial);
            scene.addChild(backgroundLayer);
        }
    }

    /**
     * Resets the camera to the standard position.
     * This will also shift the current view position to {@link ViewPosition#CENTER}
     */
    public void resetCamera() {
        // Set before waiting so that the next moveCamera starts from the center pose.
        this.currentView = ViewPosition.CENTER;

        waitForSettings();

        // Camera poses are keyed by the lowercase enum name, so CENTER looks up "center".
        final CameraPosition cameraPositionConfig = settings.cameraPositions.get(ViewPosition.CENTER.toString().toLowerCase(Locale.ROOT));

        Matrix4 initialPosition = Matrix4.createTranslationMatrix(0.0, 0.0, 25.0);
        // Pitch and yaw are negated. Roll is always 0.
        Matrix4 initialOrientation = Matrix4.createRotationMatrix(RotationUtils.fromEulerAngles(-cameraPositionConfig.pitch, -cameraPositionConfig.yaw, 0));

        // The camera offset of 25 on z is rotated by the orientation and then moved to the
        // configured center. With pitch and yaw both 0, the camera ends at center plus (0, 0, 25).
        final Matrix4 cameraPosition = Matrix4.createTranslationMatrix(cameraPositionConfig.center.x, cameraPositionConfig.center.y, cameraPositionConfig.center.z).multiply(initialOrientation.multiply(initialPosition));

        // The pose is applied under the render lock so that a frame never sees the position
        // changed without the look-at.
        runSynchronized(() -> applyCameraPose(cameraPosition, cameraPositionConfig));
    }

    private void applyCameraPose(Matrix4 cameraPosition, CameraPosition cameraPositionConfig) {
        final Camera camera = this.getCurrentCamera();

        camera.setPosition(cameraPosition.getTranslation());
        camera.setLookAt(cameraPositionConfig.center.x, cameraPositionConfig.center.y, cameraPositionConfig.center.z);
    }

    /**
     * Called at the end of the scene setup; does nothing.
     */
    private void onSceneReady() {
    }

    private void loadSettingsAsync() {
        // The load runs on the IO scheduler, and completion or error is delivered on the main
        // thread.
        Completable.fromCallable(this::loadRendererSettings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TeethModelRenderer::onSettingsLoaded, TeethModelRenderer::throwLoadError);
    }

    private static void onSettingsLoaded() throws Exception {
    }

    /**
     * Runs on the IO thread. If release already ran, settings stays null, but the latch is still
     * counted down.
     */
    private Object loadRendererSettings() throws Exception {
        if (!released) {
            settings = TeethModelRenderSettings.defaultSettings(getContext());
        }

        settingsLatch.countDown();

        // The value only completes the load. onSettingsLoaded ignores it.
        return true;
    }

    /**
     * Rethrows the load failure as a RuntimeException on the main thread.
     */
    private static void throwLoadError(Throwable e) throws Exception {
        throw new RuntimeException("Unable to load renderer settings", e);
    }

    /**
     * Returns at once when settings are loaded. Otherwise it blocks the calling thread until the
     * load finishes.
     */
    private void waitForSettings() {
        if (settings != null) {
            return;
        }

        while (true) {
            try {
                settingsLatch.await();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!released) {
            // resetCamera calls back into this method, but settings is set by then, so that inner
            // call returns at once.
            resetCamera();
        }
    }

    /**
     * Sets the active {@link ToothScene} instance for this renderer.
     * The renderer can only render one model at a time.
     *
     * @param teethModel The {@link ToothScene} instance to render.
     */
    public void setModel(ToothScene teethModel) {
        if (model != null) {
            throw new IllegalStateException("Model is already set");
        }

        // The model is stored before the wait, so a second setModel call throws even while this
        // one is still blocked.
        model = teethModel;

        waitForSettings();

        Scene scene = getCurrentScene();

        // Index 0 places the teeth ahead of the background quad and the brush root in the scene's
        // child list.
        scene.addChildAt(teethModel.teethModel, 0);
        teethModel.teethModel.setPosition(modelCenter);

        // The brush and its first two children all get transparency and forced depth. setBrushRoll
        // later assumes that children 0 and 1 exist.
        teethModel.brushModel.setTransparent(true);
        teethModel.brushModel.setForcedDepth(true);

        teethModel.brushModel.getChildAt(0).setTransparent(true);
        teethModel.brushModel.getChildAt(0).setForcedDepth(true);

        teethModel.brushModel.getChildAt(1).setTransparent(true);
        teethModel.brushModel.getChildAt(1).setForcedDepth(true);

        // Wrapping the brush in a root lets the keyframe tweens move the root while the orbit
        // moves the brush inside it.
        modelRoot = new Object3D();
        modelRoot.addChild(teethModel.brushModel);
        modelRoot.setPosition(modelCenter);
        // Stays this way until poseBrush or animateBrush calls setVisible(true).
        modelRoot.setVisible(false);

        scene.addChild(modelRoot);

        brushAnimation = new OrbitAnimation();
        // The orbit radius comes from brushingAnimationWidth, and the time for one loop comes from
        // the adjusted circular speed.
        brushAnimation.setRadius(settings.configuration.brushingAnimationWidth);
        brushAnimation.setDurationMilliseconds(settings.configuration.getAdjustedCircularBrushingMotionSpeedInMillis());
        brushAnimation.setRepeatMode(Animation.RepeatMode.INFINITE);
        brushAnimation.setTransformable3D(teethModel.brushModel);

        this.getCurrentScene().registerAnimation(brushAnimation);
        // When setModel runs while paused, the orbit is registered but not started. resume starts
        // it only once an enabled region is active.
        if (!paused) {
            brushAnimation.play();
        }

        scene.markLightingDirty();
    }

    /**
     * Removes the current active model from the scene.
     */
    public void clearModel() {
        Scene scene = getCurrentScene();

        if (model != null) {
            scene.removeChild(model.teethModel);
            scene.removeChild(modelRoot);
        }

        // The fields are cleared even when no model was set, and clearing model lets setModel run
        // again.
        this.model = null;
        this.modelRoot = null;
    }

    /**
     * Call to determine whether the renderer is currently paused or not.
     *
     * @return true if the renderer is currently paused.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Pauses all running animations of this renderer.
     */
    public void pause() {
        // Repeated calls are ignored, so the flag and the animations stay in step.
        if (paused) {
            return;
        }

        paused = true;

        if (translateAnimation != null) {
            translateAnimation.pause();
        }

        if (rotateAnimation != null) {
            rotateAnimation.pause();
        }

        if (brushAnimation != null) {
            brushAnimation.pause();
        }
    }

    /**
     * Resumes all animations for this renderer.
     * Once the renderer has been resumed all previous animations will continue to play.
     */
    public void resume() {
        // Does nothing unless pause ran first.
        if (!paused) {
            return;
        }

        paused = false;

        if (translateAnimation != null) {
            translateAnimation.play();
        }

        if (rotateAnimation != null) {
            rotateAnimation.play();
        }

        if (brushAnimation != null) {
            // Without an active region, or for a region whose circular motion is disabled, the
            // orbit stays paused.
            if (this.activeBrushArea != null && !isCircularMotionDisabled(this.activeBrushArea)) {
                brushAnimation.play();
            }
        }
    }

    /**
     * Runs the runnable in a synchronized fashion with the render loop.
     *
     * @param block The block of code that should be run.
     */
    public void runSynchronized(Runnable block) {
        // The block runs on the caller's thread while frames are held off. Java monitors are
        // reentrant, so the block may call runSynchronized again.
        synchronized (renderLock) {
            block.run();
        }
    }

    /**
     * Releases any resources that the renderer used.
     * The renderer cannot be reused once it has been released with this method.
     */
    public void release() {
        // Setting the flag first stops a load still in flight from storing settings.
        this.released = true;
        this.settings = null;

        // Pending sequence steps are dropped before the model they would act on is removed.
        cancelScheduledSteps();

        clearModel();

        if (backgroundLayer != null) {
            // The texture is detached from the material under the lock. Only after that do the
            // managers drop the material and the texture.
            this.runSynchronized(this::detachBackground);
            MaterialManager.getInstance().removeMaterial(backgroundMaterial);
            TextureManager.getInstance().removeTexture(backgroundTexture);
            this.getCurrentScene().removeChild(backgroundLayer);
            backgroundLayer = null;
        }

        // Processes the renderer's queued frame tasks now, so the removals take effect without
        // waiting for another frame.
        performFrameTasks();
    }

    private void detachBackground() {
        backgroundMaterial.removeTexture(backgroundTexture);
    }

    public void unregister() {
        // Resets the texture and material manager tasks registered for this renderer.
        TextureManager.getInstance().taskReset(this);
        MaterialManager.getInstance().taskReset(this);
    }

    /**
     * Starts the animations for brushing.
     *
     * @see #cancelScheduledSteps()
     */
    public void startBrushingSequence() {
        // Each side follows the same steps. The camera moves, then 300 ms later the section
        // highlights and the cheek side animates. The biting surface follows at +4000 ms, and at
        // +8000 ms the camera moves to the opposite view while the inner side starts 300 ms after
        // that. Bottom left, for example, runs at 2000, 2300, 6000, 10000 and 10300.
        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(this::focusBottomLeftAt2000, 2000);
        handler.postDelayed(this::highlightBottomLeftAt2300, 2300);
        handler.postDelayed(this::animateBottomLeftCheekAt2300, 2300);
        handler.postDelayed(this::animateBottomLeftBitingAt6000, 6000);
        handler.postDelayed(this::focusBottomRightAt10000, 10000);
        handler.postDelayed(this::animateBottomLeftInnerAt10300, 10300);
        handler.postDelayed(this::focusTopLeftAt14000, 14000);
        handler.postDelayed(this::highlightTopLeftAt14300, 14300);
        handler.postDelayed(this::animateTopLeftCheekAt14300, 14300);
        handler.postDelayed(this::animateTopLeftBitingAt18000, 18000);
        handler.postDelayed(this::focusTopRightAt22000, 22000);
        handler.postDelayed(this::animateTopLeftInnerAt22300, 22300);
        handler.postDelayed(this::focusBottomRightAt26000, 26000);
        handler.postDelayed(this::highlightBottomRightAt26300, 26300);
        handler.postDelayed(this::animateBottomRightCheekAt26300, 26300);
        handler.postDelayed(this::animateBottomRightBitingAt30000, 30000);
        handler.postDelayed(this::focusBottomLeftAt34000, 34000);
        handler.postDelayed(this::animateBottomRightInnerAt34300, 34300);
        handler.postDelayed(this::focusTopRightAt38000, 38000);
        handler.postDelayed(this::highlightTopRightAt38300, 38300);
        handler.postDelayed(this::animateTopRightCheekAt38300, 38300);
        handler.postDelayed(this::animateTopRightBitingAt42000, 42000);
        handler.postDelayed(this::focusTopLeftAt46000, 46000);
        handler.postDelayed(this::animateTopRightInnerAt46300, 46300);
        // The center sections have no biting step. Their inner side starts 3700 ms after the cheek
        // side.
        handler.postDelayed(this::focusTopCenterAt50000, 50000);
        handler.postDelayed(this::highlightTopCenterAt50300, 50300);
        handler.postDelayed(this::animateTopCenterCheekAt50300, 50300);
        handler.postDelayed(this::animateTopCenterInnerAt54000, 54000);
        handler.postDelayed(this::focusBottomCenterAt58000, 58000);
        handler.postDelayed(this::highlightBottomCenterAt58300, 58300);
        handler.postDelayed(this::animateBottomCenterCheekAt58300, 58300);
        // Last step. After it nothing is posted that stops the brush, so the inner bottom-center
        // loop keeps running. Calling this method again without cancelling posts the whole
        // timeline a second time.
        handler.postDelayed(this::animateBottomCenterInnerAt62000, 62000);
    }

    private void focusBottomLeftAt2000() {
        moveCamera(ViewPosition.BOTTOM_LEFT);
    }

    private void highlightBottomLeftAt2300() {
        highlightSection(ToothSection.BOTTOM_LEFT);
    }

    private void animateBottomLeftCheekAt2300() {
        animateBrush(ToothRegion.BOTTOM_LEFT_CHEEK);
    }

    private void animateBottomLeftBitingAt6000() {
        animateBrush(ToothRegion.BOTTOM_LEFT_BITING);
    }

    /**
     * The inner side of the bottom left is brushed while the camera looks from the bottom right
     * view.
     */
    private void focusBottomRightAt10000() {
        moveCamera(ViewPosition.BOTTOM_RIGHT);
    }

    private void animateBottomLeftInnerAt10300() {
        animateBrush(ToothRegion.BOTTOM_LEFT_INNER);
    }

    private void focusTopLeftAt14000() {
        moveCamera(ViewPosition.TOP_LEFT);
    }

    private void highlightTopLeftAt14300() {
        highlightSection(ToothSection.TOP_LEFT);
    }

    private void animateTopLeftCheekAt14300() {
        animateBrush(ToothRegion.TOP_LEFT_CHEEK);
    }

    private void animateTopLeftBitingAt18000() {
        animateBrush(ToothRegion.TOP_LEFT_BITING);
    }

    /**
     * The inner top left is brushed while the camera looks from the top right view.
     */
    private void focusTopRightAt22000() {
        moveCamera(ViewPosition.TOP_RIGHT);
    }

    private void animateTopLeftInnerAt22300() {
        animateBrush(ToothRegion.TOP_LEFT_INNER);
    }

    private void focusBottomRightAt26000() {
        moveCamera(ViewPosition.BOTTOM_RIGHT);
    }

    private void highlightBottomRightAt26300() {
        highlightSection(ToothSection.BOTTOM_RIGHT);
    }

    private void animateBottomRightCheekAt26300() {
        animateBrush(ToothRegion.BOTTOM_RIGHT_CHEEK);
    }

    private void animateBottomRightBitingAt30000() {
        animateBrush(ToothRegion.BOTTOM_RIGHT_BITING);
    }

    /**
     * The inner bottom right is brushed from the bottom left view.
     */
    private void focusBottomLeftAt34000() {
        moveCamera(ViewPosition.BOTTOM_LEFT);
    }

    private void animateBottomRightInnerAt34300() {
        animateBrush(ToothRegion.BOTTOM_RIGHT_INNER);
    }

    private void focusTopRightAt38000() {
        moveCamera(ViewPosition.TOP_RIGHT);
    }

    private void highlightTopRightAt38300() {
        highlightSection(ToothSection.TOP_RIGHT);
    }

    private void animateTopRightCheekAt38300() {
        animateBrush(ToothRegion.TOP_RIGHT_CHEEK);
    }

    private void animateTopRightBitingAt42000() {
        animateBrush(ToothRegion.TOP_RIGHT_BITING);
    }

    /**
     * The inner top right is brushed from the top left view.
     */
    private void focusTopLeftAt46000() {
        moveCamera(ViewPosition.TOP_LEFT);
    }

    private void animateTopRightInnerAt46300() {
        animateBrush(ToothRegion.TOP_RIGHT_INNER);
    }

    private void focusTopCenterAt50000() {
        moveCamera(ViewPosition.TOP_CENTER);
    }

    private void highlightTopCenterAt50300() {
        highlightSection(ToothSection.TOP_CENTER);
    }

    private void animateTopCenterCheekAt50300() {
        // Center sections use the cheek and inner regions on their right-hand side.
        animateBrush(ToothRegion.TOP_CENTER_CHEEK_RIGHT);
    }

    private void animateTopCenterInnerAt54000() {
        animateBrush(ToothRegion.TOP_CENTER_INNER_RIGHT);
    }

    private void focusBottomCenterAt58000() {
        moveCamera(ViewPosition.BOTTOM_CENTER);
    }

    private void highlightBottomCenterAt58300() {
        highlightSection(ToothSection.BOTTOM_CENTER);
    }

    private void animateBottomCenterCheekAt58300() {
        animateBrush(ToothRegion.BOTTOM_CENTER_CHEEK_RIGHT);
    }

    private void animateBottomCenterInnerAt62000() {
        animateBrush(ToothRegion.BOTTOM_CENTER_INNER_RIGHT);
    }

    /**
     * Cancels any steps scheduled by {@link #startBrushingSequence()}.
     */
    public void cancelScheduledSteps() {
        if (handler != null) {
            // A null token removes every callback and message on this handler. Animations that
            // already started keep running.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears any currently highlighted sections.
     */
    public void clearHighlights() {
        if (model == null) {
            Log.e("TeethModelRenderer", "clearHighlights called without an active model");
            return;
        }

        waitForSettings();

        // Collects the part names of all six sections, so any section highlighted earlier is
        // restored.
        ArrayList<String> allParts = new ArrayList<>();

        allParts.addAll(settings.sections.topLeft);
        allParts.addAll(settings.sections.topRight);
        allParts.addAll(settings.sections.bottomLeft);
        allParts.addAll(settings.sections.bottomRight);
        allParts.addAll(settings.sections.topCenter);
        allParts.addAll(settings.sections.bottomCenter);

        runSynchronized(() -> {
            for (String part : allParts) {
                // Swaps the highlight texture back to the base texture and turns color influence
                // off. A texture that fails to add stops the loop with a RuntimeException, which
                // leaves the later parts unchanged.
                model.teethModel.getChildByName(part).getMaterial().removeTexture(model.teeth50Texture);

                try {
                    model.teethModel.getChildByName(part).getMaterial().addTexture(model.teethTexture);
                } catch (ATexture.TextureException e) {
                    e.printStackTrace();
                    throw new RuntimeException("Unable to add texture", e);
                }

                model.teethModel.getChildByName(part).getMaterial().setColorInfluence(0.0F);
            }
        });
    }

    /**
     * Highlights the given section of teeth.
     *
     * @param section The section to highlight.
     */
    public void highlightSection(ToothSection section) {
        if (model == null) {
            Log.e("TeethModelRenderer", "highlightSection called without an active model");
            return;
        }

        waitForSettings();

        // Clearing first keeps at most one section highlighted at a time.
        clearHighlights();

        ArrayList<String> parts = null;

        // Maps each of the six enum values to its list of part names in the settings.
        switch (section) {
            case TOP_LEFT:
                parts = settings.sections.topLeft;
                break;
            case TOP_RIGHT:
                parts = settings.sections.topRight;
                break;
            case BOTTOM_LEFT:
                parts = settings.sections.bottomLeft;
                break;
            case BOTTOM_RIGHT:
                parts = settings.sections.bottomRight;
                break;
            case TOP_CENTER:
                parts = settings.sections.topCenter;
                break;
            case BOTTOM_CENTER:
                parts = settings.sections.bottomCenter;
                break;
        }

        ArrayList<String> finalParts = parts;
        runSynchronized(() -> {
            for (String part : finalParts) {
                model.teethModel.getChildByName(part).getMaterial().removeTexture(model.teethTexture);

                try {
                    model.teethModel.getChildByName(part).getMaterial().addTexture(model.teeth50Texture);
                } catch (ATexture.TextureException e) {
                    e.printStackTrace();
                    throw new RuntimeException("Unable to add texture", e);
                }

                // Raises color influence to 1, the opposite of the 0 that clearHighlights sets.
                model.teethModel.getChildByName(part).getMaterial().setColorInfluence(1.0F);
            }
        });
    }

    /**
     * Moves the camera to the given view.
     *
     * @param view The view to move the camera to.
     */
    public void moveCamera(ViewPosition view) {
        waitForSettings();

        // Both poses are read before currentView changes. After resetCamera, for example,
        // moveCamera(TOP_LEFT) tweens from the "center" entry to the "top_left" entry.
        final CameraPosition oldCamera = settings.cameraPositions.get(this.currentView.toString().toLowerCase(Locale.ROOT));
        final CameraPosition newCamera = settings.cameraPositions.get(view.toString().toLowerCase(Locale.ROOT));
        this.currentView = view;

        CameraTransition transition = new CameraTransition(oldCamera, newCamera);

        // The transition runs on the camera for 300 ms, which is the same gap the brushing
        // sequence leaves before its next step.
        transition.setDurationMilliseconds(300L);
        transition.setTransformable3D(getCurrentCamera());

        getCurrentScene().registerAnimation(transition);
        transition.play();
    }

    /**
     * Stops brush animations.
     */
    public void stopBrushAnimation() {
        if (modelRoot == null) {
            Log.e("TeethModelRenderer", "stopBrushAnimation called without an active model");
            return;
        }

        // The orbit in brushAnimation keeps running. Only the keyframe tweens are ended, taken off
        // the scene and dropped.
        if (translateAnimation != null) {
            translateAnimation.pause();
            translateAnimation.reset();
            getCurrentScene().unregisterAnimation(translateAnimation);
            translateAnimation = null;
        }

        if (rotateAnimation != null) {
            rotateAnimation.pause();
            rotateAnimation.reset();
            getCurrentScene().unregisterAnimation(rotateAnimation);
            rotateAnimation = null;
        }

        // Hidden until poseBrush or animateBrush shows the brush again.
        modelRoot.setVisible(false);
    }

    /**
     * Poses the toothbrush approximately within the middle of the given region.
     * <p>
     * This method is similar to {@link #animateBrush(ToothRegion)} but rather than
     * animate the brush the brush will be repositioned at the middle of the given region.
     *
     * @param region The region to use.
     */
    public void poseBrush(ToothRegion region) {
        if (modelRoot == null) {
            Log.e("TeethModelRenderer", "animateBrush called without an active model");
            return;
        }

        waitForSettings();

        // The region is stored before anything else, so resume knows which region is active.
        this.activeBrushArea = region;

        this.stopBrushAnimation();

        modelRoot.setVisible(true);

        // Keyed by the lowercase region name, for example "top_left_cheek".
        final ArrayList<Keyframe> keyframes = settings.brushAnimations.get(region.toString().toLowerCase(Locale.ROOT));

        // An empty list returns with setVisible(true) already applied and earlier tweens already stopped.
        if (keyframes.isEmpty()) {
            Log.e("TeethModelRenderer", "no keyframes found for the given position");
            return;
        }

        // Uses the upper middle for even lengths. Five keyframes pick index 2, and four keyframes
        // also pick index 2.
        final Keyframe middleKeyframe = keyframes.get(keyframes.size() / 2);

        // x and y are negated and z is kept, the same conversion animateBrush uses.
        Vector3 brushRotation = new Vector3(-middleKeyframe.rotation.x, -middleKeyframe.rotation.y, middleKeyframe.rotation.z);

        modelRoot.setPosition(new Vector3(this.modelCenter.x + middleKeyframe.position.x, this.modelCenter.y + middleKeyframe.position.y, this.modelCenter.z + middleKeyframe.position.z));
        modelRoot.setRotation(Matrix4.createRotationMatrix(RotationUtils.fromEulerAngles(brushRotation.x, brushRotation.y, brushRotation.z)));

        // Regions listed in disableCircularMotion reset the orbit, and all other regions play it.
        if (isCircularMotionDisabled(region)) {
            brushAnimation.reset();
        } else {
            brushAnimation.play();
        }
    }

    /**
     * Animates the brush within the given brush area.
     * If the brush is already animating then it will reset and begin to animate within the new region.
     *
     * @param region The region to use.
     */
    public void animateBrush(ToothRegion region) {
        if (modelRoot == null) {
            Log.e("TeethModelRenderer", "animateBrush called without an active model");
            return;
        }

        waitForSettings();

        this.activeBrushArea = region;

        // Stops the previous tween groups first, so only one pair of groups is ever registered.
        this.stopBrushAnimation();

        modelRoot.setVisible(true);

        // An empty list leaves both groups empty and the brush at its previous pose. A single
        // keyframe only snaps the root into place.
        final ArrayList<Keyframe> keyframes = settings.brushAnimations.get(region.toString().toLowerCase(Locale.ROOT));

        // No tween for the first frame
        boolean first = true;

        double startingRotationX = 0;
        double startingRotationY = 0;
        double startingRotationZ = 0;

        translateAnimation = new AnimationGroup();
        rotateAnimation = new AnimationGroup();

        for (Keyframe keyframe : keyframes) {
            Vector3 brushRotation = new Vector3(-keyframe.rotation.x, -keyframe.rotation.y, keyframe.rotation.z);

            if (first) {
                modelRoot.setPosition(new Vector3(this.modelCenter.x + keyframe.position.x, this.modelCenter.y + keyframe.position.y, this.modelCenter.z + keyframe.position.z));
                modelRoot.setRotation(Matrix4.createRotationMatrix(RotationUtils.fromEulerAngles(brushRotation.x, brushRotation.y, brushRotation.z)));

                // Each rotation tween starts where the previous one ended, so the brush turns
                // without jumps between keyframes.
                startingRotationX = brushRotation.x;
                startingRotationY = brushRotation.y;
                startingRotationZ = brushRotation.z;

                first = false;
            } else {
                TranslateAnimation3D translateAnimation = new TranslateAnimation3D(new Vector3(this.modelCenter.x + keyframe.position.x, this.modelCenter.y + keyframe.position.y, this.modelCenter.z + keyframe.position.z));
                // The duration is length × baseBrushingMotionSpeed × 1000, rounded. A length of
                // 0.5 with a speed of 2 gives 1000 ms.
                translateAnimation.setDurationMilliseconds(Math.round((keyframe.length * settings.configuration.baseBrushingMotionSpeed) * 1000.0));
                translateAnimation.setTransformable3D(modelRoot);

                PoseTween rotateAnimation = new PoseTween(startingRotationX, startingRotationY, startingRotationZ, brushRotation.x, brushRotation.y, brushRotation.z);
                rotateAnimation.setDurationMilliseconds(Math.round((keyframe.length * settings.configuration.baseBrushingMotionSpeed) * 1000.0));
                rotateAnimation.setTransformable3D(modelRoot);

                startingRotationX = brushRotation.x;
                startingRotationY = brushRotation.y;
                startingRotationZ = brushRotation.z;

                this.translateAnimation.addAnimation(translateAnimation);
                this.rotateAnimation.addAnimation(rotateAnimation);
            }
        }

        // Reverse-infinite repeat runs the groups forward, then backward, over and over.
        this.translateAnimation.setRepeatMode(Animation.RepeatMode.REVERSE_INFINITE);
        this.rotateAnimation.setRepeatMode(Animation.RepeatMode.REVERSE_INFINITE);

        this.getCurrentScene().registerAnimation(this.translateAnimation);
        this.getCurrentScene().registerAnimation(this.rotateAnimation);

        this.translateAnimation.play();
        this.rotateAnimation.play();

        if (isCircularMotionDisabled(region)) {
            brushAnimation.reset();
        } else {
            brushAnimation.play();
        }
    }

    /**
     * Sets the current roll of the tooth brush as well as the brush color based on the given angle quality.
     *
     * @param roll    The roll of the tooth brush.
     * @param quality The quality of the brushing angle: 1 for green, 2 for yellow, 3 for red.
     */
    public void setBrushRoll(float roll, int quality) {
        // modelRoot is set and cleared together with model, so this check also covers model.
        if (modelRoot == null) {
            Log.e("TeethModelRenderer", "setRoll called without an active model");
            return;
        }

        // The roll is applied about z on the brush model itself, inside the root that the keyframe
        // tweens move.
        model.brushModel.setRotation(0.0, 0.0, roll);

        // Qualities other than 1, 2 or 3 leave the previous color and values unchanged.
        switch (quality) {
            // Green, yellow and red set the time value on both brush children to 0.85, 0.7 and 0.4
            // respectively. Only child 0 takes the color.
            case AngleQuality.GREEN:
                model.brushModel.getChildAt(0).getMaterial().setColor(greenColor);
                model.brushModel.getChildAt(0).getMaterial().setTime(0.85f);
                model.brushModel.getChildAt(1).getMaterial().setTime(0.85f);
                break;
            case AngleQuality.YELLOW:
                model.brushModel.getChildAt(0).getMaterial().setColor(yellowColor);
                model.brushModel.getChildAt(0).getMaterial().setTime(0.7f);
                model.brushModel.getChildAt(1).getMaterial().setTime(0.7f);
                break;
            case AngleQuality.RED:
                model.brushModel.getChildAt(0).getMaterial().setColor(redColor);
                model.brushModel.getChildAt(0).getMaterial().setTime(0.4f);
                model.brushModel.getChildAt(1).getMaterial().setTime(0.4f);
                break;
        }
    }

    private boolean isCircularMotionDisabled(ToothRegion region) {
        // A null list means no region is disabled. Otherwise the lowercase name is matched, for
        // example BOTTOM_LEFT_INNER as "bottom_left_inner".
        return settings.configuration.disableCircularMotion != null && settings.configuration.disableCircularMotion.contains(region.toString().toLowerCase(Locale.ROOT));
    }
}
