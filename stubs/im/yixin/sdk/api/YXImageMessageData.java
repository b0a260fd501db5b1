/*
 * Stand-in for the YiXin SDK, which no registry serves (see YXAPIFactory). An image to share, kept as PNG bytes.
 */
package im.yixin.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class YXImageMessageData implements YXMessage.YXMessageData {
    private final byte[] imageData;

    public YXImageMessageData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    public void toBundle(Bundle fields) {
        fields.putByteArray("imageData", imageData);
    }
}
