package com.velvemex.brushlink.ui.brush.model;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.d_2;
import org.rajawali3d.f.b_2;
import org.rajawali3d.f.c_2;
import org.rajawali3d.f.d.d;
import org.rajawali3d.f.d.k;
import org.rajawali3d.f.d.l;

public class ToothScene
{
    public void release()
    {
        for (final b_2 mesh : meshes)
        {
            // Loops over a copy, because mesh.b(texture) may change the list that mesh.j()
            // returns.
            List<d> textures = new ArrayList<>(mesh.j());
            for (final d texture : textures)
            {
                mesh.b(texture);
            }

            c_2.c().c(mesh);
        }
        
        // The textures are released together after every mesh has dropped them, and both lists are
        // cleared so a second release does nothing.
        meshes.clear();
        l.c().a(textures);
        textures.clear();
        
        teethTexture = null;
        teeth50Texture = null;
    }

    public void destroy()
    {
        // Call at most once and only while both models are set, since they are nulled afterwards.
        teethModel.u();
        teethModel = null;
        brushModel.u();
        brushModel = null;
    }


    public List<b_2> meshes = new ArrayList<>();
    public List<d> textures = new ArrayList<>();

    public d_2 teethModel;
    public d_2 brushModel;

    public k teethTexture;
    public k teeth50Texture;
}
