/*
 * Turns WebRTC video frames into upright JPEG data and small RGB_565 bitmaps. writeFrameAsJpeg
 * gets an I420 buffer, rotates it by the frame's rotation, repacks it with i420ToNv21 and lets
 * YuvImage encode it. frameToBitmap decodes that JPEG and shrinks it, and recompressBitmap
 * re-encodes a bitmap at lower quality under the same shrink rule.
 */
package media.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.webrtc.VideoFrame;
import org.webrtc.YuvHelper;

public class FrameImageConverter {
    /**
     * These limits are mutable statics, so changing one affects every later conversion in the
     * process.
     */
    public static float maxWidth = 240;
    public static float maxHeight = 320;

    public static Bitmap frameToBitmap(VideoFrame videoFrame) {
        byte[] imageBytes;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        FrameImageConverter.writeFrameAsJpeg(videoFrame, output);
        imageBytes = output.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        // Scaling happens only when both sides exceed the limits, and the larger ratio shrinks
        // just until one side hits its limit: 720x1280 gives max(0.333, 0.25), about 240x427.
        if (bitmap.getWidth() > maxWidth && bitmap.getHeight() > maxHeight) {
            float maxScale = Math.max(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(maxScale, maxScale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static Bitmap recompressBitmap(Bitmap bitmap) {
        byte[] imageBytes;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
        imageBytes = output.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decoded = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        if (decoded.getWidth() > maxWidth && decoded.getHeight() > maxHeight) {
            float maxScale = Math.max(maxWidth / decoded.getWidth(), maxHeight / decoded.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(maxScale, maxScale);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        }
        return decoded;
    }


    public static void writeFrameAsJpeg(VideoFrame videoFrame, OutputStream os) {
        boolean isCopied;
        // Rotated dimensions describe the output, so a 640x480 frame with rotation 90 yields a
        // 480x640 image.
        int width = videoFrame.getRotatedWidth();
        int height = videoFrame.getRotatedHeight();
        VideoFrame.I420Buffer buffer;
        // A non-I420 buffer is converted into a new buffer this method must release; the frame's
        // own I420 buffer stays with the frame.
        if (videoFrame.getBuffer() instanceof VideoFrame.I420Buffer) {
            isCopied = false;
            buffer = (VideoFrame.I420Buffer) videoFrame.getBuffer();
        } else {
            isCopied = true;
            buffer = videoFrame.getBuffer().toI420();
        }

        // I420 has a full Y plane plus quarter-size U and V planes: 640x480 needs 307200 + 2*76800
        // = 460800 bytes.
        int size = width * height * 3 / 2;
        ByteBuffer rotatedBuffer = ByteBuffer.allocateDirect(size);

        YuvHelper.I420Rotate(buffer.getDataY(), buffer.getStrideY(),
                buffer.getDataU(), buffer.getStrideU(), buffer.getDataV(),
                buffer.getStrideV(), rotatedBuffer, buffer.getWidth(),
                buffer.getHeight(), videoFrame.getRotation());

        // Release the copied buffer
        if (isCopied) {
            buffer.release();
        }

        // Rewinding resets the position to zero so get copies the rotated data from the start.
        rotatedBuffer.rewind();
        byte[] nv21Bytes = new byte[size];
        byte[] rotatedBytes = new byte[size];
        rotatedBuffer.get(rotatedBytes);

        // YuvImage accepts NV21 but not I420, hence the repacking.
        i420ToNv21(rotatedBytes, nv21Bytes, width, height);

        YuvImage yuvImage = new YuvImage(nv21Bytes, ImageFormat.NV21, width, height, null);
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, os);
    }

    public static void i420ToNv21(byte[] i420Bytes, byte[] nv21Bytes, int width, int height) {
        nv21Bytes = nv21Bytes == null ? new byte[i420Bytes.length] : nv21Bytes;

        int frameSize = width * height;
        // For a 4x2 image frameSize is 8, U spans bytes 8-9 and V bytes 10-11, and the loop writes
        // V0 U0 V1 U1 into bytes 8-11, the interleaved order NV21 uses.
        int offsetV = frameSize + (frameSize / 4);
        int offsetU = frameSize;
        System.arraycopy(i420Bytes, 0, nv21Bytes, 0, frameSize);
        for (int i = 0; i < offsetV - offsetU; i++) {
            nv21Bytes[frameSize + i * 2] = i420Bytes[offsetV + i];
            nv21Bytes[frameSize + i * 2 + 1] = i420Bytes[offsetU + i];
        }
    }
}
