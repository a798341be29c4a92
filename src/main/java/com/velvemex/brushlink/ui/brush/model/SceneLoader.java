package com.velvemex.brushlink.ui.brush.model;

import android.content.Context;

import com.velvemex.brushlink.R;

import io.b.g_2;

import java.util.concurrent.atomic.AtomicInteger;

import org.rajawali3d.d_2;
import org.rajawali3d.e.e;
import org.rajawali3d.f.d.g;
import org.rajawali3d.f.d.k;
import org.rajawali3d.f.d.l;

public class SceneLoader
{
    public static g_2<ToothScene> loadScene(Context context, l textureManager)
    {
        // The model set and the texture set are built in two separate deferred calls.
        // assembleScene gets one result from each, and an exception thrown by either load reaches
        // the returned stream.
        return
            g_2.a(
                g_2.b(() ->
                    loadModelSet(context, textureManager)).b(io.b.g.a_2.a()),

                g_2.b(() ->
                    loadTextureSet(context)).b(io.b.g.a_2.a()),

                (modelSet, textureSet) ->
                    assembleScene(modelSet, textureSet)
            ).b(io.b.g.a_2.a());
    }


    private static ModelSet loadModelSet(Context context, l textureManager)
        throws Exception
    {
        return loadModels(context, textureManager);
    }


    private static TextureSet loadTextureSet(Context context)
        throws Exception
    {
        return createTextureSet(context);
    }


    private static ModelSet loadModels(Context context, l textureManager)
        throws e
    {
        // The teeth loader is given true and the brush loader false. The child materials that
        // assembleScene handles come from these two results.
        ModelSet modelSet = new ModelSet();

        // Load whole teeth model.
        org.rajawali3d.e.b.b_2 teethModelLoader =
            new org.rajawali3d.e.b.b_2(context.getResources(), textureManager,
                R.raw.teeth_scene_no_roots_objbin);
        teethModelLoader.a(true);
        teethModelLoader.d();
        modelSet.teethModel = teethModelLoader.c();

        // Load toothbrush model.
        org.rajawali3d.e.b.b_2 brushLoader =
            new org.rajawali3d.e.b.b_2(context.getResources(), textureManager,
                R.raw.toothbrush_objbin);
        brushLoader.a(false);
        brushLoader.d();
        modelSet.brushModel = brushLoader.c();

        return modelSet;
    }


    private static TextureSet createTextureSet(Context context)
    {
        // The counter makes texture names unique for each set. The second call names its textures
        // "teeth_2", "gum_2" and so on, so scenes loaded again don't reuse names.
        int textureSetId = idCounter.incrementAndGet();

        TextureSet textureSet = new TextureSet();

        // A density of exactly 3.0 already selects the 1024 images. Anything below that uses 512.
        boolean highRes = (context.getResources().getDisplayMetrics().density >= 3.0f);

        // Create base teeth texture.
        int clrRes = highRes? R.drawable.teeth_clr_1024 : R.drawable.teeth_clr_512;
        textureSet.teethTexture = new k("teeth_" + textureSetId, clrRes);

        // Create half-opacity and normal teeth textures.
        int mapRes = highRes? R.drawable.teeth_nmap_1024 : R.drawable.teeth_nmap_512;
        // This is a separate instance of the same colour image as teethTexture, so the 0.5 setting
        // applies only to this one.
        textureSet.teeth50Texture = new k("teeth50_" + textureSetId,
            (highRes? R.drawable.teeth_clr_1024 : R.drawable.teeth_clr_512));
        textureSet.teeth50Texture.a(0.5f);
        textureSet.teethNormalMap = new g("teethNormal_" + textureSetId, mapRes);

        // Create tongue textures.
        textureSet.tongueTexture =
            new k("tongue_" + textureSetId,
                (highRes? R.drawable.tongue_clr_1024 : R.drawable.tongue_clr_512));
        textureSet.tongueNormalMap =
            new g("tongueNormal_" + textureSetId,
                (highRes? R.drawable.tongue_nmap_1024 : R.drawable.tongue_nmap_512));

        // Create gum texture
        textureSet.gumTexture =
            new k("gum_" + textureSetId,
                (highRes? R.drawable.gum_clr_less_real_1024 : R.drawable.gum_clr_less_real_512));
        return textureSet;
    }


    private static ToothScene assembleScene(ModelSet modelSet, TextureSet textureSet)
        throws org.rajawali3d.f.d.d.b_2
    {
        ToothScene scene = new ToothScene();

        int childCount = modelSet.teethModel.o();
        for (int i = 0; i < childCount; i++)
        {
            d_2 child = modelSet.teethModel.b(i);
            // Every teeth child gets its own new material. Adding it to scene.meshes lets
            // release() strip its textures later.
            org.rajawali3d.f.b_2 material = new org.rajawali3d.f.b_2(true);
            scene.meshes.add(material);

            material.a(true);
            material.b(new float[] {1.0f, 1.0f, 1.0f});
            org.rajawali3d.f.a.a_2.b_2 vertexShader = new org.rajawali3d.f.a.a_2.b_2();
            material.a(vertexShader);
            material.b(0.0f);

            // "test" and "_1" get the gum texture and "_2" the tongue textures. Every other name,
            // including an unexpected one, is treated as teeth.
            switch (child.r())
            {
                case "test":
                case "_1":
                    material.a(0.77f, 0.77f, 0.77f);
                    material.a(true);
                    material.a(textureSet.gumTexture);
                    break;
                case "_2":
                    material.a(0.6f, 0.6f, 0.6f);
                    material.a(textureSet.tongueTexture);
                    material.a(textureSet.tongueNormalMap);
                    break;
                default:
                    material.a(0.6f, 0.6f, 0.6f);
                    material.a(0xFF005A80);
                    material.b(0.0f);
                    material.a(textureSet.teethTexture);
                    material.a(textureSet.teethNormalMap);
                    break;
            }

            child.a(material);
        }

        // teeth50Texture is registered here although no mesh in this method uses it. It is also
        // put in scene.textures so release() frees it.
        l.c().a(textureSet.teeth50Texture);

        scene.brushModel = modelSet.brushModel;
        childCount = modelSet.brushModel.o();
        for (int i = 0; i < childCount; i++)
        {
            d_2 child = modelSet.brushModel.b(i);
            // The brush reuses the materials its loader created. Only child 0 gets the lighting
            // setup and child 1 is switched off; any further children stay as loaded.
            org.rajawali3d.f.b_2 material = child.q();
            if (i == 0)
            {
                material.a(true);
                material.b(new float[] {1.0f, 1.0f, 1.0f});
                material.a(0.77f, 0.77f, 0.77f);
                org.rajawali3d.f.a.a_2.b_2 vertexShader = new org.rajawali3d.f.a.a_2.b_2();
                material.a(vertexShader);
            }
            else if (i == 1)
            {
                material.a(false);
            }

            scene.meshes.add(material);
        }

        scene.teethModel = modelSet.teethModel;

        scene.teethTexture = textureSet.teethTexture;
        scene.teeth50Texture = textureSet.teeth50Texture;

        // This list must hold every texture created in createTextureSet, because release() only
        // frees what is listed here.
        scene.textures.add(textureSet.teethTexture);
        scene.textures.add(textureSet.teeth50Texture);
        scene.textures.add(textureSet.teethNormalMap);
        scene.textures.add(textureSet.tongueTexture);
        scene.textures.add(textureSet.tongueNormalMap);
        scene.textures.add(textureSet.gumTexture);

        return scene;
    }


    private static AtomicInteger idCounter = new AtomicInteger();


    private static class ModelSet
    {
        public d_2 teethModel;
        public d_2 brushModel;
    }


    private static class TextureSet
    {
        public k teethTexture;
        public k teeth50Texture;
        public g teethNormalMap;

        public k tongueTexture;
        public g tongueNormalMap;

        public k gumTexture;
    }
}
