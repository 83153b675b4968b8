/*
 * Base class for project storage. It keeps a lazily filled cache of project models, answers
 * lookups by id or name from that cache, and leaves writes, exports and file access to subclasses.
 * The companion holds one process-wide instance, which init builds by wrapping the given sources
 * in a ChainProjectSource; getInstance throws until init has run. The "OrNull" variants wrap the
 * throwing calls in runCatching, so any exception becomes null. Image ids have the form
 * "<projectId>/<imageFileName>", and drawables are decoded as nine-patch, SVG or bitmap according
 * to the file suffix.
 */
package com.torvovio.mockapp.core.model.layouts

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.caverock.androidsvg.SVG
import com.torvovio.mockapp.core.BitmapUtils
import com.torvovio.mockapp.core.JsonUtils
import com.torvovio.mockapp.core.MockApp
import com.torvovio.mockapp.core.ex.MockAppException
import com.torvovio.mockapp.core.model.widgets.SVGDrawable
import java.io.File
import java.io.InputStream
import java.util.Date
import ua.anatolii.graphics.ninepatch.NinePatchChunk

abstract class ProjectSource {
    /**
     * When false, the next read of projectModelsList reloads from doGetProjectModels;
     * invalidateSource resets it to false.
     */
    protected var isProjectModelsListInitialized = false

    // Filled lazily from doGetProjectModels() on first access after creation or invalidation
    internal val projectModelsList: MutableList<ProjectModel> = mutableListOf()
        get() {
            if (isProjectModelsListInitialized) {
                return field
            }
            // The flag is set before loading, so if doGetProjectModels throws, later reads return
            // the already cleared list until invalidateSource is called again.
            isProjectModelsListInitialized = true
            // Clearing first makes a reload replace the cached models instead of appending a
            // second copy.
            field.clear()
            field.addAll(doGetProjectModels())
            return field
        }

    companion object {
        const val TAG = "MockApp"
        const val DEFAULT_MOCKAPP_FOLDER = "MockApp"
        const val IMAGES_FOLDER = "images"
        const val PROJECT_FILE_NAME = "project.json"

        /**
         * Calling init again replaces the previous chain; nothing is carried over.
         */
        private var instance: ProjectSource? = null

        @JvmStatic
        fun init(vararg sources: ProjectSource) {
            // Even a single source is wrapped, so getInstance always returns the chain type.
            instance = ChainProjectSource(*sources)
        }

        @JvmStatic
        fun getInstance(): ProjectSource {
            return instance ?: throw MockAppException("Call ProjectSource.init first!")
        }
    }

    open val isAvailable: Boolean = true

    protected abstract fun doGetProjectModels(): List<ProjectModel>

    /**
     * Only marks the cache stale without emptying it; the reload happens on the next access
     * through projectModelsList, not here.
     */
    open fun invalidateSource() {
        isProjectModelsListInitialized = false
    }

    fun getProjectModels(): List<ProjectModel> {
        // Reading the property triggers the lazy load, and toList hands out a copy, so callers
        // cannot change the cache through the result.
        return projectModelsList.toList()
    }

    fun getEditableProjectModels(): List<ProjectModel> {
        return getProjectModels().filter { !it.readOnly }
    }

    fun getLayoutModels(projectId: String): List<LayoutModel> {
        val projectModel = getProjectModelOrNull(projectId)
        // A missing project yields an empty list rather than an exception.
        return projectModel?.layoutModels?.toList() ?: listOf()
    }

    fun getEditableProjectModel(projectId: String): ProjectModel {
        return getEditableProjectModelOrNull(projectId)
            ?: throw MockAppException("Can't find editable project: $projectId")
    }

    fun getEditableProjectModelOrNull(projectId: String): ProjectModel? {
        // A read-only project with a matching id is treated as absent, so this returns null for
        // it.
        return projectModelsList.find {
            it.id == projectId && !it.readOnly
        }
    }

    fun getProjectModel(projectId: String): ProjectModel {
        return projectModelsList.find {
            it.id == projectId
        } ?: throw MockAppException("Can't find project: $projectId")
    }

    /**
     * If several projects share a name, the first one in cache order wins.
     */
    fun getProjectModelByName(projectName: String): ProjectModel {
        return projectModelsList.find {
            it.name == projectName
        } ?: throw MockAppException("Can't find project: $projectName")
    }

    fun getProjectModelOrNull(projectId: String): ProjectModel? {
        return projectModelsList.find { it.id == projectId }
    }

    fun getProjectModelByNameOrNull(projectName: String): ProjectModel? {
        return projectModelsList.find { it.name == projectName }
    }

    fun getLayoutModel(projectId: String, layoutId: String): LayoutModel {
        return getProjectModelOrNull(projectId)?.getLayoutModel(layoutId)
            ?: throw MockAppException("Can't find layout: $projectId / $layoutId")
    }

    fun getLayoutModelByName(projectId: String, layoutName: String): LayoutModel {
        return getProjectModelOrNull(projectId)?.getLayoutModelByNameOrNull(layoutName)
            ?: throw MockAppException("Can't find layout: $projectId / $layoutName")
    }

    fun getProjectName(projectId: String): String {
        // An unknown project gives an empty string, which callers cannot tell apart from a project
        // with an empty name.
        return getProjectModelOrNull(projectId)?.name ?: ""
    }

    fun getLayoutName(projectId: String, layoutId: String): String {
        return getLayoutModelOrNull(projectId, layoutId)?.name ?: ""
    }

    fun getLayoutModelOrNull(projectId: String, layoutId: String): LayoutModel? {
        return getProjectModelOrNull(projectId)?.getLayoutModelOrNull(layoutId)
    }

    fun getLayoutModelByNameOrNull(projectId: String, layoutName: String): LayoutModel? {
        return getProjectModelOrNull(projectId)?.getLayoutModelByNameOrNull(layoutName)
    }

    abstract fun createProject(desiredProjectName: String? = null): ProjectModel

    abstract fun renameProject(projectId: String, newName: String): ProjectModel

    abstract fun deleteProject(projectId: String)

    abstract fun renameLayout(projectId: String, layoutId: String, newName: String): LayoutModel

    abstract fun deleteLayout(projectId: String, layoutId: String)

    abstract fun duplicateLayout(projectId: String, layoutId: String): LayoutModel

    abstract fun changeMainLayout(projectId: String, layoutId: String): ProjectModel

    abstract fun changeDescription(projectId: String, value: String): ProjectModel

    abstract fun changeDateDownloaded(projectId: String, value: Date): ProjectModel

    abstract fun loadLayoutAsString(projectId: String, layoutId: String): String

    fun loadLayoutAsStringOrNull(projectId: String, layoutId: String): String? {
        // Any exception from the subclass is swallowed, not only a missing layout.
        return runCatching { loadLayoutAsString(projectId, layoutId) }.getOrNull()
    }

    fun loadLayout(projectId: String, layoutId: String): LayoutDescriptor {
        // Errors from loadLayoutAsString propagate unchanged, while a parse exception or a null
        // parse result becomes a MockAppException naming the project and layout.
        return loadLayoutAsString(projectId, layoutId).let {
            runCatching {
                JsonUtils.fromString(it, LayoutDescriptor::class.java)
            }.getOrNull() ?: throw MockAppException("Can't parse layout file. $projectId / $layoutId")
        }
    }

    fun loadLayoutOrNull(projectId: String, layoutId: String): LayoutDescriptor? {
        // Returns null for a missing layout and for an unparsable one alike.
        return runCatching { loadLayout(projectId, layoutId) }.getOrNull()
    }

    abstract fun saveLayout(projectId: String, layoutId: String?, layoutDescriptor: LayoutDescriptor): LayoutModel

    abstract fun getCustomTags(projectId: String, layoutId: String): List<String>

    abstract fun generatePdf(projectId: String, layoutId: String): File

    abstract fun generatePdf(projectId: String, layoutId: String, out: File)

    abstract fun exportApk(projectId: String): File

    abstract fun exportApk(projectId: String, out: File)

    abstract fun exportZip(projectId: String): File

    abstract fun exportZip(projectId: String, out: File)

    abstract fun importZip(zipFile: File): ProjectModel

    abstract fun importZip(zipFile: File, desiredProjectName: String): ProjectModel

    protected fun loadDrawableFromInputStream(
        context: Context,
        inputStream: InputStream,
        fileName: String,
        reqWidth: Int,
        reqHeight: Int,
    ): Drawable? {
        // Any decoding failure, such as a corrupt file or a bad SVG, produces null instead of
        // throwing.
        return runCatching {
            when {
                // This check must come before the generic branch, because "x.9.png" also ends in
                // ".png" and would otherwise decode as a plain bitmap without stretch regions.
                fileName.endsWith(".9.png") -> {
                    NinePatchChunk.create9PatchDrawable(
                        context,
                        BitmapUtils.decodeBitmap(inputStream, reqWidth, reqHeight),
                        null
                    )
                }
                fileName.endsWith(".svg") -> {
                    SVGDrawable(SVG.getFromInputStream(inputStream).apply {
                        // SVG document sizes are treated as dp and converted to pixels; reqWidth
                        // and reqHeight are not used for SVGs.
                        documentWidth = MockApp.dpToPx(context, documentWidth)
                        documentHeight = MockApp.dpToPx(context, documentHeight)
                    })
                }
                else -> {
                    BitmapDrawable(
                        context.resources,
                        BitmapUtils.decodeBitmap(inputStream, reqWidth, reqHeight)
                    )
                }
            }
        }.getOrNull()
    }

    /**
     * Splits on "/": "p1/logo.png" gives "logo.png", "logo.png" with no slash is returned whole,
     * and "a/b/c" gives "b" with the rest dropped.
     */
    fun getImageFileNameFromImageId(imageId: String): String {
        val splitArray = imageId.split("/")
        return if (splitArray.size < 2) {
            imageId
        } else {
            splitArray[1]
        }
    }

    /**
     * Mirrors getImageFileNameFromImageId: "p1/logo.png" gives "p1", but an id without a slash is
     * returned whole as the project id.
     */
    fun getProjectIdFromImageId(imageId: String): String {
        val splitArray = imageId.split("/")
        return if (splitArray.size < 2) {
            imageId
        } else {
            splitArray[0]
        }
    }

    abstract fun loadImageFromProject(
        projectId: String,
        imageFileName: String,
        reqWidth: Int = 0,
        reqHeight: Int = 0
    ): Drawable

    /**
     * Unlike the two helpers above, an id without a slash (including "") throws. "p1/logo.png"
     * calls loadImageFromProject("p1", "logo.png", ...).
     */
    fun loadImage(imageId: String, reqWidth: Int = 0, reqHeight: Int = 0): Drawable {
        val splitArray = imageId.split("/")
        return if (splitArray.size < 2) {
            throw MockAppException("ImageId must be formatted: <projectId>/<imageFileName>")
        } else {
            loadImageFromProject(splitArray[0], splitArray[1], reqWidth, reqHeight)
        }
    }

    fun loadImageOrNull(imageId: String, reqWidth: Int = 0, reqHeight: Int = 0): Drawable? {
        // Both a malformed id and a failed load give null.
        return runCatching { loadImage(imageId, reqWidth, reqHeight) }.getOrNull()
    }

    abstract fun saveImage(projectId: String, imageFile: File): String

    abstract fun loadLayoutThumbnail(projectId: String, layoutId: String): Drawable

    /**
     * Any failure from the subclass while producing the thumbnail gives null.
     */
    fun loadLayoutThumbnailOrNull(projectId: String, layoutId: String): Drawable? {
        return runCatching { loadLayoutThumbnail(projectId, layoutId) }.getOrNull()
    }

    abstract fun makeScreenShot(
        projectId: String,
        layoutId: String,
        maxSize: Int = 0,
    ): File

    abstract fun makeScreenShot(
        projectId: String,
        layoutId: String,
        maxSize: Int = 0,
        out: File,
    )
}
