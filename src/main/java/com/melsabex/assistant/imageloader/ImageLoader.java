/*
 * Shared front end that puts images into ImageViews and view backgrounds, backed by one ImageCache
 * and a core engine that reports back through onLoadComplete. The load overloads narrow down to
 * display: they derive sizes from layout params, turn cloud-scheme URLs into requests through
 * ImageUrlUtils, and send empty URLs straight to the nothing-to-load result. display shows a
 * cached image at once, or shows a placeholder and hands the request to the engine. Results reach
 * dispatchResult, where a request's LoadInterceptor may take over before the view is touched.
 * cancel and resume switch the engine per tag.
 */
package com.melsabex.assistant.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melsabex.assistant.imageloader.config.LoaderConfig;
import com.melsabex.assistant.imageloader.core.BitmapProcessor;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.melsabex.assistant.imageloader.core.ImageCache;
import com.melsabex.assistant.imageloader.core.ImageCacheFactory;
import com.melsabex.assistant.imageloader.core.ImageContext;
import com.melsabex.assistant.imageloader.core.ImageLoader.ImageLoadListener;
import com.melsabex.assistant.imageloader.core.ImageRequest;
import com.melsabex.assistant.imageloader.core.ImageSourceLoader;
import com.melsabex.assistant.imageloader.core.LoadedImage;

import java.util.HashMap;
import java.util.Map;

import org.ixrotor.util.LogUtils;
import org.ixrotor.util.SdkVersion;

public class ImageLoader implements ImageLoadListener {
    /**
     * Built on the first getInstance call; the constructor wires the cache into the engine and
     * registers this object as the engine's listener.
     */
    private static ImageLoader instance;

    private ImageCache cache;

    private com.melsabex.assistant.imageloader.core.ImageLoader engine;

    /**
     * Maps an ImageView's hashCode to the key of the image last shown in it by a successful load.
     */
    private Map<Integer, String> viewKeys;


    /**
     * Lets a request's owner take over result handling; returning true from either method skips
     * the default ImageView update.
     */
    public interface LoadInterceptor {


        boolean handleSuccess(ImageRequest imageRequest);


        boolean handleFailure(ImageRequest imageRequest);
    }

    private ImageLoader() {
        cache = ImageCacheFactory.getCache(1);

        engine = new com.melsabex.assistant.imageloader.core.ImageLoader(cache);
        engine.setListener(this);

        viewKeys = new HashMap<Integer, String>();
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Acts on the engine's result code; codes other than the four handled here are ignored.
     */
    private void dispatchResult(ImageRequest request, int what) {
        String key = request.getKey();
        switch (what) {
            case 11: // loaded
                // When the listener handles the success, the view is left alone and viewKeys is
                // not updated.
                boolean interceptored = false;
                if (request != null) {
                    if (request.listener != null) {
                        interceptored = request.listener.handleSuccess(request);
                    }
                    if (!interceptored) {
                        if (request.imageView != null && request.result != null) {
                            viewKeys.put(request.imageView.hashCode(), key);
                            LogUtils.print("ImageLoader_disco", ">>end_Success_ImageView_id=" + request.imageView.hashCode() + " key=" + key);
                            // fallbackScaleType holds the scale type the view had before a
                            // placeholder scale type was applied, so the real image is shown with
                            // the view's own scale type.
                            if (request.getOptions() != null && request.getOptions().fallbackScaleType != null) {
                                request.imageView.setScaleType(request.getOptions().fallbackScaleType);
                            }
                            request.imageView.setImageDrawable(request.result.toDrawable());
                            request.imageView.startAnimation(AnimationUtils.loadAnimation(ImageContext.getContext(), android.R.anim.fade_in));

                        }
                    }
                }
                break;
            case 12: // failed
                if (request != null) {
                    LogUtils.print("ImageLoader_disco", ">>end_Failed_ImageView_id=" + (request.imageView == null ? null : request.imageView.hashCode()) + " key=" + key);
                    interceptored = false;
                    if (request.listener != null) {
                        interceptored = request.listener.handleFailure(request);
                    }
                    if (!interceptored) {
                        if (request.imageView != null) {
                            // On failure the loading placeholder, not errorBitmap, is shown and
                            // stored as the request's result.
                            if (request.getOptions() != null && request.getOptions().loadingBitmap != null) {
                                request.imageView.setImageDrawable(request.getOptions().loadingBitmap.toDrawable());
                                request.imageView.startAnimation(AnimationUtils.loadAnimation(ImageContext.getContext(), android.R.anim.fade_in));
                                request.result = request.getOptions().loadingBitmap;
                            }
                        }
                    }
                }
                break;
            case 15: // nothing to load
                if (request != null) {
                    LogUtils.print("ImageLoader_disco", ">>end_Nothing_load_ImageView_id=" + (request.imageView == null ? null : request.imageView.hashCode()) + " key=" + key);
                    if (request.imageView != null) {
                        // The nothing-to-load case, reached for empty URLs, shows errorBitmap and
                        // never consults the interceptor.
                        if (request.getOptions() != null && request.getOptions().errorBitmap != null) {
                            request.imageView.setImageDrawable(request.getOptions().errorBitmap.toDrawable());
                            request.imageView.startAnimation(AnimationUtils.loadAnimation(ImageContext.getContext(), android.R.anim.fade_in));
                            request.result = request.getOptions().errorBitmap;
                        }
                    }
                }
                break;

            case 13: // load failed, release the cached images
                LogUtils.print("ImageLoader_disco", "Image load failed");
                // Code 13 empties the whole cache.
                cache.clear();
                break;
        }
    }

    @Override
    public void onLoadComplete(int what, ImageRequest request) {
        if (request != null) {
            // Canceled requests get no view update, but every non-null request is reset afterwards
            // either way.
            if (!request.canceled) {
                dispatchResult(request, what);
            }
            request.reset();
        }

    }

    @SuppressWarnings("deprecation")
    public void loadBackground(View view, int resId, Bitmap.Config config) {
        if (view != null) {
            Context context = ImageContext.getContext();
            // Resource backgrounds are cached under the decimal resource id, so id 42 becomes key
            // "42".
            String key = String.valueOf(resId);
            LoadedImage image = cache.get(key);
            if (image != null) {
                // setBackground exists only from Jelly Bean on; older versions use the deprecated
                // setBackgroundDrawable.
                if (SdkVersion.isJellyBeanOrLater()) {
                    view.setBackground(image.toDrawable());
                } else {
                    view.setBackgroundDrawable(image.toDrawable());
                }

            } else {
                try {
                    image = ImageSourceLoader.getInstance(cache).loadResource(context, resId, config);
                } catch (OutOfMemoryError e) {
                    cache.clear();
                }
                if (image != null) {
                    TypedValue value = new TypedValue();
                    context.getResources().getValue(resId, value, true);
                    cache.put(key, image);
                    if (SdkVersion.isJellyBeanOrLater()) {
                        view.setBackground(image.toDrawable());
                    } else {
                        view.setBackgroundDrawable(image.toDrawable());
                    }
                }
            }
        }
    }

    public void display(ImageRequest request) {
        if (request == null || request.imageView == null) {
            return;
        }
        // With neither url nor urls there is nothing to fetch, so only the loading placeholder is
        // shown, with its scaleType if one is set.
        if (TextUtils.isEmpty(request.url) && request.isUrlsEmpty()) {
            if (request.getOptions() != null) {
                if (request.getOptions().loadingBitmap != null) {
                    if (request.getOptions().scaleType != null) {
                        // The view's current scale type is saved only once, before a placeholder
                        // scale type replaces it, so later results can restore it.
                        request.getOptions().fallbackScaleType = (request.getOptions().fallbackScaleType == null) ? (request.imageView
                                .getScaleType()) : (request.getOptions().fallbackScaleType);
                        request.imageView.setScaleType(request.getOptions().scaleType);
                    }
                    request.imageView.setImageDrawable(request.getOptions().loadingBitmap.toDrawable());
                }
            }
        } else {
            if (request.getOptions() != null) {
                if (request.getOptions().scaleType != null) {
                    request.getOptions().fallbackScaleType = (request.getOptions().fallbackScaleType == null) ? (request.imageView
                            .getScaleType()) : (request.getOptions().fallbackScaleType);
                }
            }
            String key = request.getKey();
            LogUtils.print("ImageLoader_disco", ">>start_ImageView_id=" + request.imageView.hashCode() + " key=" + key);

            LoadedImage image = cache.get(key);
            // Missing options count as enabled; options with enabled false make a cached image be
            // ignored and the engine load again.
            boolean enabled = true;
            if (request.getOptions() == null) {
                enabled = true;
            } else {
                enabled = request.getOptions().enabled;
            }
            if (image != null && enabled) {
                LogUtils.print("ImageLoader_disco", ">>use memory cache");

                // On a cache hit the request is still registered with the engine, and the image is
                // set right away without the fade-in used for engine results.
                engine.registerRequest(request);

                if (request.getOptions() != null && request.getOptions().fallbackScaleType != null) {
                    request.imageView.setScaleType(request.getOptions().fallbackScaleType);
                }
                request.imageView.setImageDrawable(image.toDrawable());

            } else {
                // On a miss the empty placeholder is shown, with the placeholder scale type, until
                // the engine reports back through onLoadComplete.
                if (request.getOptions() != null && request.getOptions().emptyBitmap != null) {
                    if (request.getOptions().scaleType != null) {
                        request.imageView.setScaleType(request.getOptions().scaleType);
                    }
                    request.imageView.setImageDrawable(request.getOptions().emptyBitmap.toDrawable());
                }

                engine.loadImage(request, false);

            }
        }
    }

    /**
     * cancel and resume both call engine.setEnabled and differ only in the flag they pass.
     */
    public void cancel(String tag) {
        engine.setEnabled(tag, false);
    }

    /**
     * Fresh options with enabled set, so a cached image may be used.
     */
    public void load(String tag, ImageView imageView, String url) {
        DisplayOptions options = new DisplayOptions();
        options.enabled = true;
        load(tag, imageView, url, options);

    }


    public void load(String tag, ImageView imageView, String url, int width, int height, int maxWidth, DisplayOptions options) {
        load(tag, imageView, url, width, height, maxWidth, options, null);
    }


    public void load(String tag, ImageView imageView, String url, int width, int height, int maxWidth, DisplayOptions options, BitmapProcessor processor) {

        // A null or empty url builds a bare request and goes straight to the nothing-to-load
        // result, which shows errorBitmap if the options carry one.
        if (TextUtils.isEmpty(url)) {
            ImageRequest request = new ImageRequest();
            request.imageView = imageView;
            request.setOptions(options);
            dispatchResult(request, 15);
            return;
        }

        ImageRequest imageRequest = null;

        if (url.startsWith(LoaderConfig.UrlSchemes.pcsScheme)) {// 云盘

            // Cloud URLs may end in a [width,height] suffix; without one parseSizeSuffix gives
            // {-1, -1} and createTask asks for the full file instead of a thumbnail.
            int[] size = ImageUrlUtils.parseSizeSuffix(url);
            imageRequest = ImageUrlUtils.createTask(imageView, url, size[0], size[1], width, height, maxWidth, options);

        } else {
            imageRequest = new ImageRequest();
            imageRequest.imageView = imageView;
            imageRequest.url = url;
            imageRequest.setTag( tag);
            imageRequest.width = width;
            imageRequest.height = height;
            imageRequest.maxWidth = maxWidth;
            imageRequest.setOptions(options);
            imageRequest.postProcessor = processor;
        }
        display(imageRequest);

    }


    public void load(String tag, ImageView imageView, String url, DisplayOptions options) {
        // Sizes come from layout params when present, else the view's current size; zero or
        // negative values such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) become -1, so a layout
        // height of 300 stays 300 and WRAP_CONTENT gives -1. maxWidth is always passed as -1.
        ViewGroup.LayoutParams layout = imageView.getLayoutParams();

        int wrap = 0;
        if (layout == null) {
            wrap = imageView.getHeight();
        } else {
            wrap = layout.height;
        }
        int height = wrap <= 0 ? -1 : wrap;

        if (layout == null) {
            wrap = imageView.getWidth();
        } else {
            wrap = layout.width;
        }
        int width = wrap <= 0 ? -1 : wrap;
        load(tag, imageView, url, width, height, -1, options);
    }


    public void resume(String tag) {
        engine.setEnabled(tag, true);
    }
}
