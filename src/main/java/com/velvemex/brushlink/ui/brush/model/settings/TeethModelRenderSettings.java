package com.velvemex.brushlink.ui.brush.model.settings;

import android.content.Context;

import com.velvemex.brushlink.R;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.oblalix.toolkit.util.FileUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Render settings for the teeth model. The json file uses lower case field names with underscores, which are mapped to the camel case
 * fields of this class.
 */
public class TeethModelRenderSettings {

    /**
     * General settings for brushing and animations.
     */
    public Configuration configuration;

    /**
     * Defines the objects of each section. See the {@link Sections} class.
     */
    public Sections sections;

    /**
     * Defines the keyframes of the brush animation for each named area.
     */
    public Map<String, ArrayList<Keyframe>> brushAnimations;

    /**
     * Defines the keyframes of the brush animation for each named area for "low profile" brushes.
     */
    public Map<String, ArrayList<Keyframe>> lowProfileBrushAnimations;

    /**
     * A map that defines the brush placement for each named area.
     */
    public Map<String, Keyframe> brushPlacements;

    /**
     * Defines all the named camera positions.
     */
    public Map<String, CameraPosition> cameraPositions;

    /**
     * Loads the default render settings from the teeth_model_render_settings raw resource.
     *
     * @param context The context used to access the resources.
     * @return The default render settings.
     */
    public static TeethModelRenderSettings defaultSettings(Context context) {
        // The raw resource is read and parsed again on every call and nothing is cached here, so
        // callers that need the settings repeatedly should keep the returned object.
        final String baseJson = FileUtils.readStream(context.getResources().openRawResource(R.raw.teeth_model_render_settings));
        // The naming policy maps json keys such as brush_animations or base_brushing_motion_speed
        // onto the camel case fields, in the nested classes as well.
        final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Fields are matched by name, so renaming a field here or in a nested class breaks loading
        // of that value; keys with no field are ignored and fields with no key stay null or zero.
        return gson.fromJson(baseJson, TeethModelRenderSettings.class);
    }
}
