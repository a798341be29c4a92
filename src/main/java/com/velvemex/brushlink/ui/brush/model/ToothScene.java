package com.velvemex.brushlink.ui.brush.model;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.MaterialManager;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;

public class ToothScene
{
    public void release()
    {
        for (final Material material : materials)
        {
            // Loops over a copy, because material.removeTexture(texture) may change the list that
            // material.getTextureList() returns.
            List<ATexture> textures = new ArrayList<>(material.getTextureList());
            for (final ATexture texture : textures)
            {
                material.removeTexture(texture);
            }

            MaterialManager.getInstance().removeMaterial(material);
        }
        
        // The textures are released together after every material has dropped them, and both lists are
        // cleared so a second release does nothing.
        materials.clear();
        TextureManager.getInstance().removeTextures(textures);
        textures.clear();
        
        teethTexture = null;
        teeth50Texture = null;
    }

    public void destroy()
    {
        // Call at most once and only while both models are set, since they are nulled afterwards.
        teethModel.destroy();
        teethModel = null;
        brushModel.destroy();
        brushModel = null;
    }


    public List<Material> materials = new ArrayList<>();
    public List<ATexture> textures = new ArrayList<>();

    public Object3D teethModel;
    public Object3D brushModel;

    public Texture teethTexture;
    public Texture teeth50Texture;
}
