package com.melsabex.assistant.imageloader.core;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ixrotor.util.LogUtils;
import org.ixrotor.util.ScreenUtils;
import org.ixrotor.util.SdkVersion;

/**
 * BitmapFactory的封装类。
 *
 */

public class BitmapDecoder {

    /**
     * Returns 1 when no requirement is positive. A missing width or height defaults to the image's
     * own. With only reqResolution positive, just the pixel-budget loop runs.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight, int reqResolution) {
        int inSampleSize = 1;

        if (reqHeight > 0 || reqWidth > 0 || reqResolution > 0) {
            reqHeight = reqHeight > 0 ? reqHeight : height;
            reqWidth = reqWidth > 0 ? reqWidth : width;

            /**
             * 确定一个样本大小的值，选取一个二次幂大小的缩率，防止图片失真。
             */
            if (height > reqHeight || width > reqWidth) {
                // Example: a 4000x3000 image with a 1000x750 request. This loop stops at 2 because
                // 1500 / 2 is not > 750.
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // 选取2的幂，直到超过要求的大小。
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }

                // Continuing the example: 12,000,000 / 2 = 6,000,000 against a cap of 1,500,000.
                // Two halvings give 8, so the decode is 500x375.
                long totalPixels = width * height / inSampleSize;

                // 选取2的幂，直到总像素不超过设定值*2，避免因为一次缩放导致图片锯齿明显。
                final long totalReqPixelsCap = reqWidth * reqHeight * 2;

                while (totalPixels > totalReqPixelsCap) {
                    totalPixels /= 2;
                    inSampleSize *= 2;
                }
            }

            // 继续增大取样，直到总像素不超过reqResolution。
            if (reqResolution > 0) {
                // reqResolution is a pixel budget. Example: 12,000,000 pixels at sample 1 with a
                // budget of 2,000,000 halve three times to sample 8.
                long totalPixels = width * height / inSampleSize;

                while (totalPixels > reqResolution) {
                    totalPixels /= 2;
                    inSampleSize *= 2;
                }
            }
        }

        return inSampleSize;
    }

    /**
     * Reads the size from a bounds-only decode. If that decode failed, both are -1 and the result
     * stays 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int reqResolution) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        return calculateInSampleSize(width, height, reqWidth, reqHeight, reqResolution);
    }

    /**
     * Decode and sample down a bitmap from a input stream to the requested width and height.
     *
     * @param is        The input stream containing the image data
     * @param maxWidth  The requested width of the resulting bitmap
     * @param maxHeight The requested height of the resulting bitmap
     * @param reqResolution 
     * @param mode      
     * @param cache     The ImageCache used to find candidate bitmaps for use with inBitmap
     * @param inPreferredConfig The preferred bitmap config
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions that are equal to or 
     * greater than the requested width and height
     */
    public static Bitmap decodeStream(InputStream is, int maxWidth, int maxHeight, int reqResolution,
    		int mode, ImageCache cache, Bitmap.Config inPreferredConfig) {
        Bitmap bitmap = null;

        try {
        	// Buffered because the data is decoded twice (bounds, then pixels), and a plain stream
        	// cannot be rewound.
        	byte[] bis = readStream(is);

            bitmap = decodeByteArray(bis, 0, bis.length, maxWidth, maxHeight, reqResolution, mode, cache, inPreferredConfig);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            throw e;
        }

        return bitmap;
    }

    /**
     * Decode and sample down a bitmap from a file to the requested width and height.
     *
     * @param pathName  The path of the image file
     * @param maxWidth  The requested width of the resulting bitmap
     * @param maxHeight The requested height of the resulting bitmap
     * @param cache     The ImageCache used to find candidate bitmaps for use with inBitmap
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions that are equal to or
     * greater than the requested width and height
     */
    public static Bitmap decodeFile(String pathName, int maxWidth, int maxHeight, int reqResolution, int mode,
    		ImageCache cache, Bitmap.Config inPreferredConfig) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        
        // Must come before setInBitmap, which looks up a reusable bitmap using the final sample
        // size and config.
        setDecodeOptions(options, maxWidth, maxHeight, reqResolution, mode, inPreferredConfig);
        
        // 仅在支持inBitmap的系统上复用位图。
        if (SdkVersion.hasHoneycomb() && cache != null) {
            setInBitmap(options, cache);
        }

        try {
            return BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            throw e;
        }
    }
    
    /**
     * Decode and sample down a bitmap from a byte array of image data to the requested width and height.
     *
     * @param data      The byte array of image data
     * @param offset    The offset of the data in the array
     * @param length    The length of the data to be used for decoding
     * @param maxWidth  The requested width of the resulting bitmap
     * @param maxHeight The requested height of the resulting bitmap
     * @param cache     The ImageCache used to find candidate bitmaps for use with inBitmap
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions that are equal to or 
     * greater than the requested width and height
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, 
    		int maxWidth, int maxHeight, int reqResolution, int mode, ImageCache cache, Bitmap.Config inPreferredConfig) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, offset, length, options);
        
        // Sets inJustDecodeBounds back to false. Without that, the second decode returns no
        // pixels.
        setDecodeOptions(options, maxWidth, maxHeight, reqResolution, mode, inPreferredConfig);

        // 仅在支持inBitmap的系统上复用位图。
        if (SdkVersion.hasHoneycomb() && cache != null) {
            setInBitmap(options, cache);
        }

        try {
        	LogUtils.print("ImageLoader_disco", "opts.inSampleSize=" + options.inSampleSize);
        	
            return BitmapFactory.decodeByteArray(data, offset, length, options);
        } catch (OutOfMemoryError e) {
            throw e;
        } catch (IllegalArgumentException e) {
            // An unsuitable inBitmap makes the decoder throw IllegalArgumentException, which is
            // passed to the caller.
            throw e;
        }
    }
    
    /**
     * Creates a CachedBitmapDrawable or RecyclableBitmapDrawable if chunk is null, otherwise a NinePatchBitmapDrawable.
     */
    private static LoadedImage createDrawable(
            Resources r, Bitmap bitmap, byte[] chunk, Rect padding, String key) {
        if (chunk != null) {
            return new NinePatchBitmapDrawable(r, bitmap, chunk, padding, key);
        } else {
        	// The key is used only for nine-patches.
        	if(SdkVersion.hasHoneycomb()) {
        		return new CachedBitmapDrawable(r, bitmap);
        	} 
        	
            return new RecyclableBitmapDrawable(r, bitmap);
        }
    }
    
    /**
     * Decodes a resource stream into a {@link LoadedImage}.
     *
     * @param r       The resources for which the image data is associated.
     * @param value   The TypedValue object which gives information on the data.
     * @param is      The InputStream representing the decodable data.
     * @param key     The name of the image data (typically its filename).
     * @param opts    The decoding options, may be null.
     * @return The decoded image, or null if the data cannot be decoded.
     */
    public static LoadedImage decodeResource(
    		Resources r, TypedValue value, InputStream is, String key,
            BitmapFactory.Options opts) {
        LoadedImage d = null;
        if (opts == null) {
            opts = new BitmapFactory.Options();
        }

        opts.inScreenDensity = ScreenUtils.getInstance(ImageContext.getContext()).densityDpi;

        Rect padding = new Rect();
        Bitmap bm = BitmapFactory.decodeResourceStream(r, value, is, padding, opts);
        
        if (bm != null) {
            byte[] np = bm.getNinePatchChunk();
            // A chunk must also be a valid nine-patch chunk. Otherwise padding is dropped and a
            // plain drawable is made.
            if (np == null || !NinePatch.isNinePatchChunk(np)) {
                np = null;
                padding = null;
            }
            d = createDrawable(r, bm, np, padding, key);
        }
        
        return d;
    }
    
    private static void setDecodeOptions(BitmapFactory.Options options, 
    		int maxWidth, int maxHeight, int reqResolution, int mode, Bitmap.Config inPreferredConfig) {
        // Calculate inSampleSize
        options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight, reqResolution);
        options.inPreferredConfig = inPreferredConfig;
        
        int screenWidth = ScreenUtils.getInstance(ImageContext.getContext()).screenWidth;
        int screenHeight = ScreenUtils.getInstance(ImageContext.getContext()).screenHeight;
        
        int targetDensity = ImageContext.getResources().getDisplayMetrics().densityDpi;
        options.inScaled = true;
        // mode is the source density. With inScaled, pixels are scaled by targetDensity / mode
        // after sampling, for example 480 / 160 = 3x. A mode of 0 disables density scaling.
        options.inDensity = mode;
        options.inTargetDensity = targetDensity;
        
        options.inJustDecodeBounds = false;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setInBitmap(BitmapFactory.Options options, ImageCache cache) {
        // inBitmap only works with mutable bitmaps so force the decoder to return mutable bitmaps.
    	if(Build.VERSION.SDK_INT != 23) {
    		options.inMutable = true;

	        if (cache != null) {
	            // Try and find a bitmap to use for inBitmap
	            Bitmap inBitmap = cache.findReusableBitmap(options);
	
	            if (inBitmap != null) {
	                options.inBitmap = inBitmap;
	            }
	        }
    	}
    }
    
    /**
     * Reads to end of stream in 8 KiB chunks. The caller keeps the stream open.
     */
    private static byte[] readStream(InputStream in) throws IOException {
    	long t0 = System.currentTimeMillis();
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		int cnt;

		while((cnt = in.read(data, 0, data.length)) != -1) {
			os.write(data, 0, cnt);
		}

		byte[] dd = os.toByteArray();
		os.close();

		LogUtils.print("ImageLoader_disco", "InputStreamToByte time=" + (System.currentTimeMillis()-t0));

		return dd;
    }
}
