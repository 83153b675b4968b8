/*
 * Loads a layout through ProjectSource, renders it with LayoutScreenshoter and wraps the JPEG in a
 * five-object PDF whose page is exactly the bitmap's size in points. The whole file is built in
 * memory first, because the cross-reference table needs the byte offset of every object; only then
 * is it copied to out.
 */
package com.torvovio.mockapp.core.model.layouts

import android.content.Context
import android.graphics.Bitmap
import com.torvovio.mockapp.core.ex.MockAppException
import java.io.ByteArrayOutputStream
import java.io.OutputStream

/**
 * Writes a one-page PDF that shows the screenshot of a layout, the page the image's size. The PDF
 * objects are written directly, the image JPEG-encoded.
 */
class PdfLayoutGenerator(
    private val context: Context,
    private val projectId: String,
    private val layoutId: String
) {
    fun generate(out: OutputStream) {
        val layoutDescriptor = ProjectSource.getInstance().loadLayout(projectId, layoutId)
        val bitmap = LayoutScreenshoter.screenshot(context, layoutDescriptor)
            ?: throw MockAppException("Can't make a screenshot")
        val jpeg = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 97, jpeg)
        val width = bitmap.width
        val height = bitmap.height
        // The cm operator scales the unit-square image to the page, so a 1080 x 1920 bitmap gives
        // "q 1080 0 0 1920 0 0 cm /Im0 Do Q".
        val content = "q $width 0 0 $height 0 0 cm /Im0 Do Q\n".toByteArray(Charsets.US_ASCII)

        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun write(text: String) = pdf.write(text.toByteArray(Charsets.US_ASCII))
        // Records each object's byte offset before its header; objects are numbered 1 to 5 in call
        // order, so the references 2 0 R to 5 0 R depend on this sequence.
        fun startObject() {
            offsets.add(pdf.size())
            write("${offsets.size} 0 obj\n")
        }

        write("%PDF-1.4\n")
        startObject()
        write("<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")
        startObject()
        write("<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n")
        startObject()
        write(
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height]" +
                " /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>\nendobj\n"
        )
        startObject()
        write(
            "<< /Type /XObject /Subtype /Image /Width $width /Height $height /ColorSpace /DeviceRGB" +
                " /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size()} >>\nstream\n"
        )
        // DCTDecode reads JPEG data directly, so the bytes go in unchanged and /Length is
        // jpeg.size().
        jpeg.writeTo(pdf)
        write("\nendstream\nendobj\n")
        startObject()
        write("<< /Length ${content.size} >>\nstream\n")
        pdf.write(content)
        write("endstream\nendobj\n")

        val xref = pdf.size()
        // Object 0 is the free head of the table; each entry is twenty bytes, which is why lines
        // end in a space before the newline.
        write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        for (offset in offsets) {
            // Pads each offset to ten digits, so offset 9 becomes "0000000009".
            write(String.format("%010d 00000 n \n", offset))
        }
        // startxref gives the byte offset where the xref table begins.
        write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        pdf.writeTo(out)
    }
}
