/*
 * Checks FrameImageConverter on a 640x480 I420 frame that is red on its left half and blue on its
 * right. JPEGs come out upright for the frame's rotation, and scaling to the bound yields a copy
 * while a bitmap with only one side over the bound keeps its size.
 */
package media.frame

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.JavaI420Buffer
import org.webrtc.VideoFrame

@RunWith(RobolectricTestRunner::class)
class FrameImageConverterTest {
    @Test
    fun writesUprightJpegs() {
        val turned = jpeg(frame(90))
        assertEquals(480 to 640, turned.size)
        // Turned a quarter clockwise, the red left half is on top.
        val top = turned.getPixel(240, 160)
        // (240, 480) lies in the lower half, which holds the frame's blue right half once turned.
        val bottom = turned.getPixel(240, 480)
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60 && Color.blue(bottom) > 200 && Color.red(bottom) < 60)
        assertEquals(640 to 480, jpeg(frame(0)).size)
    }

    @Test
    fun scalesBitmapsDownToTheBounds() {
        // The frame, turned upright to 480x640, comes back at half that size, 240x320.
        assertEquals(240 to 320, FrameImageConverter.frameToBitmap(frame(90)).size)
        val large = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        assertEquals(240 to 320, FrameImageConverter.recompressBitmap(large).size)
        assertEquals(480 to 640 to Color.RED, large.size to large.getPixel(0, 0))
        // Only one side is over the bounds.
        val tall = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)
        assertEquals(200 to 400, FrameImageConverter.recompressBitmap(tall).size)
    }

    private val Bitmap.size get() = width to height

    private fun jpeg(frame: VideoFrame): Bitmap {
        val bytes = ByteArrayOutputStream().also { FrameImageConverter.writeFrameAsJpeg(frame, it) }.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** 640x480, red on the left half and blue on the right. */
    private fun frame(rotation: Int) = VideoFrame(JavaI420Buffer.allocate(640, 480).apply {
        // Through the BT.601 sums, the left values Y 76, U 85, V 255 give about (254, 0, 0), and
        // the right values Y 29, U 255, V 107 give about (0, 0, 254).
        fill(dataY, 640, 76, 29)
        fill(dataU, 320, 85, 255)
        fill(dataV, 320, 255, 107)
    }, rotation)

    private fun fill(plane: ByteBuffer, width: Int, left: Int, right: Int) {
        // Because the stride equals the width, i % width is the column, so the first width/2 bytes
        // of each row get the left value.
        for (i in 0 until plane.capacity()) plane.put(i, (if (i % width < width / 2) left else right).toByte())
    }
}
