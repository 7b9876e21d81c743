/*
 * Shares through the Android chooser with an ACTION_SEND intent. TEXT sends plain text, IMAGE and
 * TEXT_AND_IMAGE need a local image file that is sent as a stream, and any other type throws -5.
 */
package com.melsabex.dsharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 本地分享平台
 * */
public class SystemPlatform extends Platform{
    public SystemPlatform(Context context, String name) {
        super(context, name);
    }

    @Override
    public boolean share(Activity activity, ShareRequest shareRequest) throws ShareException {
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (ShareRequest.ShareType.TEXT == shareRequest.type) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareRequest.text);
            intent.putExtra(Intent.EXTRA_TITLE, shareRequest.title);

        } else if(ShareRequest.ShareType.IMAGE == shareRequest.type
                || ShareRequest.ShareType.TEXT_AND_IMAGE == shareRequest.type) {
            intent.putExtra(Intent.EXTRA_TITLE, shareRequest.title);
            intent.putExtra(Intent.EXTRA_TEXT, shareRequest.text);

            // Only a LOCAL_URL source is accepted; NET_URL, BITMAP and null throw -6.
            if (ShareRequest.ImageSource.LOCAL_URL == shareRequest.imageSource) {
                // A null imagePath makes the File constructor throw NullPointerException.
                File imageFile = new File(shareRequest.imagePath);
                // If the path does not name an existing regular file, the intent goes out without
                // a MIME type or stream and still carries the title and text.
                if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                    intent.setType("image/*");

                    Uri uri = Uri.fromFile(imageFile);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            } else {
                throw ShareException.imageTypeUnsupported(shareRequest.imageSource);
            }

        } else {
            throw ShareException.shareTypeUnsupported(shareRequest.type);
        }

        activity.startActivity(Intent.createChooser(intent, "分享到"));
        // true is returned once the chooser starts, whatever the user then picks.
        return true;
    }
}
