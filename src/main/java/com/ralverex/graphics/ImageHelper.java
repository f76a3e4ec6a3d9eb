/*
 * Static bitmap and view utilities. They slice a sprite-sheet resource into frame drawables and
 * decode resources without density scaling. They also save JPEG bytes to the media store, run a
 * linear alpha fade on a view, and place an ImageView inside a FrameLayout by margins.
 * CreateFrames decodes through GetBitmapFromResources, so frame coordinates match the sheet's real
 * pixel size.
 */
package com.ralverex.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class ImageHelper {
    public static final String TAG = ImageHelper.class.getSimpleName();

    public static ArrayList<Drawable> CreateFrames(Context context, @DrawableRes int drawableResourceId, PointInt originalFrameSize, PointInt frameCount) {
        Bitmap spriteSheetBitmap = GetBitmapFromResources(context, drawableResourceId);
        if (frameCount == null) {
            // A null frameCount derives the grid by integer division; a 512x256 sheet with 128x128
            // frames gives 4 columns and 2 rows, and any leftover strip is ignored.
            frameCount = new PointInt(spriteSheetBitmap.getWidth() / originalFrameSize.X, spriteSheetBitmap.getHeight() / originalFrameSize.Y);
        }
        ArrayList<Drawable> frames = new ArrayList<>();
        // Rows form the outer loop, so frames are ordered left to right, then top to bottom.
        for (int j = 0; j < frameCount.Y; j++) {
            for (int i = 0; i < frameCount.X; i++) {
                int frameX = originalFrameSize.X * i;
                int frameY = originalFrameSize.Y * j;
                Bitmap animationBitmap = Bitmap.createBitmap(spriteSheetBitmap, frameX, frameY, originalFrameSize.X, originalFrameSize.Y);
                Drawable frameDrawable = new BitmapDrawable(context.getResources(), animationBitmap);
                frames.add(frameDrawable);
            }
        }
        return frames;
    }

    public static Bitmap GetBitmapFromResources(Context context, @DrawableRes int drawableResourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false, the bitmap keeps the file's pixel size rather than being scaled to
        // the screen density; the frame slicing and layout math depend on that.
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), drawableResourceId, options);
    }

    public static boolean SaveWallpaperJpg(byte[] jpgBytes, Activity parent) {
        String savedStringUri = null;
        Bitmap bmp = BitmapFactory.decodeByteArray(jpgBytes, 0, jpgBytes.length);

        // Folder creation runs only when external storage is mounted, while the insert below runs
        // either way.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir;
            // make sure the Pictures and DCIM/Camera folders exist
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES);
            if (!dir.isDirectory())
                dir.mkdirs();
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/Camera");
            if (!dir.isDirectory())
                dir.mkdirs();

        }

        if (bmp == null) {
            Log.e(TAG, "SaveWallpaperJpg: bmp == null");
        } else {
            // insertImage returns the new content URI string, or null on failure, and that decides
            // the result. After this the bitmap is recycled and must not be used.
            savedStringUri = MediaStore.Images.Media.insertImage(parent.getContentResolver(), bmp, "wallpaper", "");
            bmp.recycle();
        }

        // Returns false both when the bytes fail to decode and when the insert fails.
        return savedStringUri != null;
    }

    public static void StartViewAlphaAnimation(View view, long durationMillis, float fromAlpha, float toAlpha) {
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
    }

    public static void UpdateImageViewLayout(ImageView imgView, PointInt pos, PointInt size) {
        // These are FrameLayout params, so imgView must sit in a FrameLayout; the left and top
        // margins give its position.
        FrameLayout.LayoutParams margins = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        margins.leftMargin = pos.X;
        margins.topMargin = pos.Y;
        imgView.setLayoutParams(margins);
        // Width and height are set on the params after they are assigned, and requestLayout then
        // applies them.
        imgView.getLayoutParams().width = size.X;
        imgView.getLayoutParams().height = size.Y;
        imgView.requestLayout();
    }
}
