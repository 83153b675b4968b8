package com.torvovio.mockapp.core.model.layouts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.torvovio.mockapp.core.model.props.PropModel

/**
 * Builds the views that a layout describes and draws them into a bitmap of the display's size.
 */
object LayoutScreenshoter {

    /**
     * The context gives the theme of the views. Returns null when the layout has no view.
     */
    fun screenshot(context: Context, layoutDescriptor: LayoutDescriptor): Bitmap? {
        val root = layoutDescriptor.root ?: return null
        val view = createView(context, root, null)
        val metrics = context.resources.displayMetrics
        // EXACTLY makes the root fill the display whatever size it asks for. A 1080x1920 display
        // gives a 1080x1920 bitmap.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // White is painted first, so areas that no view draws on are not left transparent in the
        // bitmap.
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    // The view is added to its parent before its props are set, so that layout sizes go into the
    // parent's kind of LayoutParams
    private fun createView(
        context: Context,
        descriptor: LayoutDescriptor.ViewDescriptor,
        parent: ViewGroup?
    ): View {
        // The class is loaded by the name in the descriptor. A missing class or a missing
        // (Context) constructor throws here.
        val view = Class.forName(descriptor.className)
            .getConstructor(Context::class.java)
            .newInstance(context) as View
        parent?.addView(view)
        for ((name, value) in descriptor.props) {
            PropModel.valueOf(name).setProp(view, value)
        }
        for (child in descriptor.children) {
            // A descriptor with children whose view is not a ViewGroup fails this cast with
            // ClassCastException.
            createView(context, child, view as ViewGroup)
        }
        return view
    }
}
