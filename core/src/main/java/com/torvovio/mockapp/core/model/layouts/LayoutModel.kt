package com.torvovio.mockapp.core.model.layouts

import java.util.Date

/**
 * A layout of a project. Its files in the project folder are named after the layout, so a rename
 * renames them.
 */
class LayoutModel(
    val id: String,
    var name: String,
    val dateCreated: Date?,
    var dateModified: Date?
) {
    companion object {
        /**
         * Example: a layout named Main is stored as Main.layout.json, with Main.thumbnail.jpg,
         * Main.screenshot.jpg and Main.tags.txt beside it.
         */
        @JvmStatic
        fun getLayoutFileName(name: String) = "$name.layout.json"

        /**
         * The thumbnail and the full-size screenshot are two files.
         */
        @JvmStatic
        fun getBitmapFileName(name: String, thumbnail: Boolean) =
            if (thumbnail) "$name.thumbnail.jpg" else "$name.screenshot.jpg"

        @JvmStatic
        fun getLayoutCustomTagsFileName(name: String) = "$name.tags.txt"
    }
}
