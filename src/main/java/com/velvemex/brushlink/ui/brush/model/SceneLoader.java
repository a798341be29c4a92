/*
 * Loads the teeth and toothbrush models and builds the matching textures on the RxJava io
 * scheduler, then joins both into a ToothScene whose parts have their materials and textures set.
 * loadScene() zips a model Single and a texture Single, which may run at the same time, and hands
 * both results to assembleScene() once each has a value. ModelSet and TextureSet only carry
 * results between these steps. The scene keeps every material and texture it touched in lists, so
 * that ToothScene.release() can free them.
 */
package com.velvemex.brushlink.ui.brush.model;

import android.content.Context;

import com.velvemex.brushlink.R;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

import org.rajawali3d.Object3D;
import org.rajawali3d.loader.LoaderAWD;
import org.rajawali3d.loader.ParsingException;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.NormalMapTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;

public class SceneLoader
{
    /**
     * Nothing loads until the returned Single is subscribed, and each subscription repeats all the
     * work with a new texture id. If either callable throws, the Single fails with that error and
     * assembleScene() never runs.
     */
    public static Single<ToothScene> loadScene(Context context, TextureManager textureManager)
    {
        return
            Single.zip(
                Single.fromCallable(() ->
                    loadModelSet(context, textureManager)).subscribeOn(Schedulers.io()),

                Single.fromCallable(() ->
                    loadTextureSet(context)).subscribeOn(Schedulers.io()),

                (modelSet, textureSet) ->
                    assembleScene(modelSet, textureSet)
            ).subscribeOn(Schedulers.io());
    }


    /**
     * Declared to throw Exception, as a Callable may, so a parsing failure reaches the Single as
     * an error.
     */
    private static ModelSet loadModelSet(Context context, TextureManager textureManager)
        throws Exception
    {
        return loadModels(context, textureManager);
    }


    private static TextureSet loadTextureSet(Context context)
        throws Exception
    {
        return createTextureSet(context);
    }


    private static ModelSet loadModels(Context context, TextureManager textureManager)
        throws ParsingException
    {
        ModelSet modelSet = new ModelSet();

        // Load whole teeth model.
        LoaderAWD teethModelLoader =
            new LoaderAWD(context.getResources(), textureManager,
                R.raw.teeth_scene_no_roots_objbin);
        // The two loaders use different container settings; this setting shapes the child lists
        // that assembleScene() later walks by index on both parsed objects.
        teethModelLoader.setAlwaysUseContainer(true);
        teethModelLoader.parse();
        modelSet.teethModel = teethModelLoader.getParsedObject();

        // Load toothbrush model.
        LoaderAWD brushLoader =
            new LoaderAWD(context.getResources(), textureManager,
                R.raw.toothbrush_objbin);
        brushLoader.setAlwaysUseContainer(false);
        brushLoader.parse();
        modelSet.brushModel = brushLoader.getParsedObject();

        return modelSet;
    }


    private static TextureSet createTextureSet(Context context)
    {
        // incrementAndGet() is atomic, so loads running at once still get different ids. The first
        // load uses 1, giving names such as teeth_1 and gum_1, and later loads use 2, 3 and so on.
        int textureSetId = idCounter.incrementAndGet();

        TextureSet textureSet = new TextureSet();

        // Screens with a density of 3.0 or more get the 1024 images and all others the 512 ones; a
        // density of 2.75 picks every _512 resource.
        boolean highRes = (context.getResources().getDisplayMetrics().density >= 3.0f);

        // Create base teeth texture.
        int clrRes = highRes? R.drawable.teeth_clr_1024 : R.drawable.teeth_clr_512;
        textureSet.teethTexture = new Texture("teeth_" + textureSetId, clrRes);

        // Create half-opacity and normal teeth textures.
        int mapRes = highRes? R.drawable.teeth_nmap_1024 : R.drawable.teeth_nmap_512;
        // teeth50Texture uses the same colour image as teethTexture under its own name, with
        // influence 0.5. No material in assembleScene() receives it; it is registered with the
        // TextureManager there and kept in scene.teeth50Texture.
        textureSet.teeth50Texture = new Texture("teeth50_" + textureSetId,
            (highRes? R.drawable.teeth_clr_1024 : R.drawable.teeth_clr_512));
        textureSet.teeth50Texture.setInfluence(0.5f);
        textureSet.teethNormalMap = new NormalMapTexture("teethNormal_" + textureSetId, mapRes);

        // Create tongue textures.
        textureSet.tongueTexture =
            new Texture("tongue_" + textureSetId,
                (highRes? R.drawable.tongue_clr_1024 : R.drawable.tongue_clr_512));
        textureSet.tongueNormalMap =
            new NormalMapTexture("tongueNormal_" + textureSetId,
                (highRes? R.drawable.tongue_nmap_1024 : R.drawable.tongue_nmap_512));

        // Create gum texture
        textureSet.gumTexture =
            new Texture("gum_" + textureSetId,
                (highRes? R.drawable.gum_clr_less_real_1024 : R.drawable.gum_clr_less_real_512));
        return textureSet;
    }


    private static ToothScene assembleScene(ModelSet modelSet, TextureSet textureSet)
        throws ATexture.TextureException
    {
        ToothScene scene = new ToothScene();

        // The shared settings come first; the switch below then sets the ambient intensity and the
        // textures for each child name.
        int childCount = modelSet.teethModel.getNumChildren();
        for (int i = 0; i < childCount; i++)
        {
            Object3D child = modelSet.teethModel.getChildAt(i);
            // Every teeth child gets its own new material. Adding it to scene.materials lets
            // release() strip its textures later.
            Material material = new Material(true);
            scene.materials.add(material);

            material.enableLighting(true);
            material.setAmbientColor(new float[] {1.0f, 1.0f, 1.0f});
            DiffuseMethod.Lambert diffuseMethod = new DiffuseMethod.Lambert();
            material.setDiffuseMethod(diffuseMethod);
            material.setColorInfluence(0.0f);

            // The names test and _1 get the gum texture at ambient 0.77, _2 gets the tongue colour
            // and normal map at 0.6, and any other name falls to the teeth textures at 0.6.
            switch (child.getName())
            {
                case "test":
                case "_1":
                    material.setAmbientIntensity(0.77f, 0.77f, 0.77f);
                    material.enableLighting(true);
                    material.addTexture(textureSet.gumTexture);
                    break;
                case "_2":
                    material.setAmbientIntensity(0.6f, 0.6f, 0.6f);
                    material.addTexture(textureSet.tongueTexture);
                    material.addTexture(textureSet.tongueNormalMap);
                    break;
                default:
                    material.setAmbientIntensity(0.6f, 0.6f, 0.6f);
                    material.setColor(0xFF005A80);
                    material.setColorInfluence(0.0f);
                    material.addTexture(textureSet.teethTexture);
                    material.addTexture(textureSet.teethNormalMap);
                    break;
            }

            child.setMaterial(material);
        }

        // Added directly, because no material built in this method holds teeth50Texture.
        TextureManager.getInstance().addTexture(textureSet.teeth50Texture);

        scene.brushModel = modelSet.brushModel;
        // Brush children keep the materials the loader gave them. Child 0 becomes lit with Lambert
        // diffuse and 0.77 ambient, child 1 is made unlit, and any further child is left as
        // loaded. Each one is still added to scene.materials, so release() strips and removes it
        // too.
        childCount = modelSet.brushModel.getNumChildren();
        for (int i = 0; i < childCount; i++)
        {
            Object3D child = modelSet.brushModel.getChildAt(i);
            Material material = child.getMaterial();
            if (i == 0)
            {
                material.enableLighting(true);
                material.setAmbientColor(new float[] {1.0f, 1.0f, 1.0f});
                material.setAmbientIntensity(0.77f, 0.77f, 0.77f);
                DiffuseMethod.Lambert diffuseMethod = new DiffuseMethod.Lambert();
                material.setDiffuseMethod(diffuseMethod);
            }
            else if (i == 1)
            {
                material.enableLighting(false);
            }

            scene.materials.add(material);
        }

        scene.teethModel = modelSet.teethModel;

        scene.teethTexture = textureSet.teethTexture;
        scene.teeth50Texture = textureSet.teeth50Texture;

        // All six textures go into scene.textures, including the normal maps and the gum texture
        // that the scene has no field for, so release() can remove them in one call.
        scene.textures.add(textureSet.teethTexture);
        scene.textures.add(textureSet.teeth50Texture);
        scene.textures.add(textureSet.teethNormalMap);
        scene.textures.add(textureSet.tongueTexture);
        scene.textures.add(textureSet.tongueNormalMap);
        scene.textures.add(textureSet.gumTexture);

        return scene;
    }


    /**
     * Static and shared by every loadScene() call, so texture ids keep rising for the life of the
     * class.
     */
    private static AtomicInteger idCounter = new AtomicInteger();


    private static class ModelSet
    {
        public Object3D teethModel;
        public Object3D brushModel;
    }


    private static class TextureSet
    {
        public Texture teethTexture;
        public Texture teeth50Texture;
        public NormalMapTexture teethNormalMap;

        public Texture tongueTexture;
        public NormalMapTexture tongueNormalMap;

        public Texture gumTexture;
    }
}
