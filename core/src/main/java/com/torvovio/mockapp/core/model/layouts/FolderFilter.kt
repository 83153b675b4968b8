/*
 * Accepts only directories when used as a java.io.FileFilter for listing.
 */
package com.torvovio.mockapp.core.model.layouts

import java.io.File
import java.io.FileFilter

internal object FolderFilter : FileFilter {
    override fun accept(file: File) = file.isDirectory
}
