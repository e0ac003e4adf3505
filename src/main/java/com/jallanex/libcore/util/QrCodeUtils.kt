/*
 * Encodes text as a ZXing bit matrix, then copies it pixel by pixel into an ARGB bitmap.
 */
package com.jallanex.libcore.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeUtils {
    /** The content as a black-on-white QR code of width x height pixels. */
    @JvmStatic
    fun generateQrBitmap(content: String, width: Int, height: Int): Bitmap {
        // Content is encoded as UTF-8, with a one-module quiet margin.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        // Row-major: with width 5, index 7 is column 2, row 1.
        val pixels = IntArray(width * height) { if (matrix.get(it % width, it / width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
