package media.frame;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.webrtc.VideoFrame;

/** A frame as the Base64 JPEG that the flash live service takes. */
public class FaceLiveDecoder {
    public String decode(VideoFrame frame) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        FrameImageConverter.frameToBitmap(frame).compress(Bitmap.CompressFormat.JPEG, 100, output);
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }
}
