// Stand-in for Android's native encoder behind YuvImage.compressToJpeg: NV21 to ARGB (BT.601) to JPEG.
package standin

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(YuvImage::class)
class ShadowYuvImage {
    @RealObject
    private lateinit var realImage: YuvImage

    @Implementation
    protected fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        val data = realImage.yuvData
        val strides = realImage.strides
        val argb = IntArray(rectangle.width() * rectangle.height()) { i ->
            val x = rectangle.left + i % rectangle.width()
            val y = rectangle.top + i / rectangle.width()
            val luma = data[y * strides[0] + x].toInt() and 0xff
            val chroma = strides[0] * realImage.height + y / 2 * strides[1] + (x and 1.inv())
            val v = (data[chroma].toInt() and 0xff) - 128
            val u = (data[chroma + 1].toInt() and 0xff) - 128
            Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u))
        }
        return Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }

    private fun clamp(value: Double) = value.toInt().coerceIn(0, 255)
}
