/*
 * Returns a shared Texture by name from TextureManager or, on a miss, builds one, decodes its
 * image data and registers it. Names come from a drawable name, from the entry part of a
 * resource's full name, or from the caller. For cube maps, the first face's name identifies all
 * six faces. The factories only decode Bitmaps on the CPU; the GL upload happens when
 * TextureManager later updates the textures that are used. The application Context comes from
 * GlobalApplicationData.
 */
package com.zalravia.papaya3D.materials.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalravia.papaya3D.renderer.GlobalApplicationData;

public class TextureFactory {

    public static Texture createFromName(String textureName) {

        TextureManager manager = TextureManager.getInstance();
        Context context = GlobalApplicationData.getInstance().getApplicationContext();

        Texture texture = manager.getTexture(textureName);

        if (texture != null) {
            return texture;
        } else {
            // getIdentifier returns 0 when no drawable has this name.
            int resourceId = context.getResources().getIdentifier(textureName, "drawable", context.getPackageName());
            texture = new Texture(textureName);
            texture.setResourceId(resourceId);

            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resourceId);
            texture.setBitmap(bmp);

            manager.addTexture(texture);
        }

        return texture;

    }

    public static Texture createTextureFromResourceId(int resourceId) {
        TextureManager manager = TextureManager.getInstance();
        Context context = GlobalApplicationData.getInstance().getApplicationContext();

        // getResourceName gives package:type/entry, and the part after the last slash becomes the
        // name, so "pkg:drawable/brick" becomes "brick", matching what createFromName would use.
        String textureName = context.getResources().getResourceName(resourceId);
        int positionOfSlash = textureName.lastIndexOf('/');
        textureName = textureName.substring(positionOfSlash+1);

        Texture texture = manager.getTexture(textureName);

        if (texture != null) {
            return texture;
        } else {

            texture = new Texture(textureName);
            texture.setResourceId(resourceId);

            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resourceId);
            texture.setBitmap(bmp);

            manager.addTexture(texture);
        }

        return texture;

    }

    public static Texture createTextureFromBitmap(String textureName, Bitmap bitmap) {

        TextureManager manager = TextureManager.getInstance();
        Texture texture = manager.getTexture(textureName);

        // When a texture of that name exists, it is returned and the new bitmap is ignored.
        if (texture != null) {
            return texture;
        } else {
            texture= new Texture(textureName);
            texture.setBitmap(bitmap);

            manager.addTexture(texture);
        }

        return texture;

    }

    public static CubeMapTexture createCubeMapTextureFromResourceId(int[] resourceId) {
        TextureManager manager = TextureManager.getInstance();
        Context context = GlobalApplicationData.getInstance().getApplicationContext();

        String textureName = context.getResources().getResourceName(resourceId[0]);
        int positionOfSlash = textureName.lastIndexOf('/');
        textureName = textureName.substring(positionOfSlash+1);

        CubeMapTexture texture;

        // If a non-cube texture is already registered under this name, the cast throws
        // ClassCastException.
        texture = (CubeMapTexture) manager.getTexture(textureName);

        if (texture == null) {
            texture = new CubeMapTexture(textureName);
            texture.setResourceIds(resourceId);

            // Exactly six faces are decoded, so resourceId must hold at least six entries.
            Bitmap[] bitmaps = new Bitmap[6];
            for (int i = 0; i < 6; i++) {
                bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), resourceId[i]);
            }

            texture.setBitmaps(bitmaps);

            manager.addTexture(texture);
        }

        return texture;
    }
}
