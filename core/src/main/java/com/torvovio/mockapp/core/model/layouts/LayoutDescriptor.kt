package com.torvovio.mockapp.core.model.layouts

/**
 * The content of a layout file: the root of a tree of views, or null for a layout with no view.
 */
class LayoutDescriptor(val root: ViewDescriptor? = null) {

    /**
     * One view: its class, which must have a (Context) constructor, its properties by PropModel
     * name, and its children, which need a ViewGroup class.
     */
    class ViewDescriptor(
        val className: String,
        val props: Map<String, Any> = emptyMap(),
        val children: List<ViewDescriptor> = emptyList()
    )
}
