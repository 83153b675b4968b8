/*
 * Serves read-only projects bundled in the APK assets under the MockApp folder, one subfolder per
 * project with a project.json inside. doGetProjectModels parses each project.json and marks the
 * model as assets-sourced, read-only and named after its folder. Later calls take a project id,
 * get the model through getProjectModel and rebuild asset paths from that model's name. Layout
 * text and images are read through the AssetManager, and every write, export or generation method
 * throws MockAppException.
 */
package com.torvovio.mockapp.core.model.layouts

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import com.torvovio.mockapp.core.JsonUtils
import com.torvovio.mockapp.core.R
import com.torvovio.mockapp.core.ex.MockAppException
import java.io.File
import java.util.Date

class AssetsProjectSource(context: Context) : ProjectSource(){

    companion object {
        private const val ASSETS_PROJECTS_FOLDER = "MockApp"
        private const val PROJECT_FILE_NAME = "project.json"

        /**
         * Returning Nothing lets this one helper stand in for any return type in the overrides
         * below.
         */
        private fun NOT_SUPPORTED(): Nothing = throw MockAppException("AssetsProjectSource does not support this method")
    }

    private val context = ContextThemeWrapper(context, R.style.MockAppTheme)
    /**
     * Relative path used only to build asset paths, e.g. File(File("MockApp"), "Demo") gives
     * "MockApp/Demo"; AssetManager paths are relative to the assets root, so there is no leading
     * slash.
     */
    private val mockAppFolder = File(ASSETS_PROJECTS_FOLDER)

    /**
     * Resolves the folder from the model's name, which doGetProjectModels set to the real folder
     * name, so the path matches the asset folder even if project.json holds another name.
     */
    private fun projectFolder(projectId: String): File {
        val projectModel = getProjectModel(projectId)
        return File(mockAppFolder, projectModel.name)
    }

    private fun projectFolderByName(projectName: String): File {
        return File(mockAppFolder, projectName)
    }


    override fun doGetProjectModels(): List<ProjectModel> {
        val assets = context.assets
        // list can return null, which the safe call below treats as no projects.
        val projectFolders = assets.list(ASSETS_PROJECTS_FOLDER)

        val projectModels = mutableListOf<ProjectModel>()

        projectFolders?.forEach { projectFolderName ->
            val projectFolder = File(mockAppFolder, projectFolderName)
            val projectFile = File(projectFolder, PROJECT_FILE_NAME)

            //Reading project file
            var projectModel: ProjectModel? = null
            // Any failure to open or parse project.json is swallowed, so that entry is skipped and
            // the rest of the listing still loads.
            runCatching {
                assets.open(projectFile.path).use { projectStream ->
                    projectModel = JsonUtils.fromInputStream(projectStream, ProjectModel::class.java)
                }
            }

            projectModel?.let {
                it.source = ProjectModel.Source.ASSETS
                it.readOnly = true
                // Overwriting the parsed name with the folder name keeps later path building
                // consistent with the assets.
                it.name = projectFolderName
                projectModels.add(it)
            }
        }

        return projectModels
    }

    /**
     * Assets cannot be written at runtime, so creating, renaming, deleting, saving and exporting
     * all throw.
     */
    override fun createProject(desiredProjectName: String?): ProjectModel = NOT_SUPPORTED()

    override fun renameProject(projectId: String, newName: String): ProjectModel = NOT_SUPPORTED()

    override fun deleteProject(projectId: String) = NOT_SUPPORTED()

    override fun renameLayout(projectId: String, layoutId: String, newName: String): LayoutModel = NOT_SUPPORTED()

    override fun deleteLayout(projectId: String, layoutId: String) = NOT_SUPPORTED()

    override fun duplicateLayout(projectId: String, layoutId: String): LayoutModel = NOT_SUPPORTED()

    override fun changeMainLayout(projectId: String, layoutId: String): ProjectModel = NOT_SUPPORTED()

    override fun changeDescription(projectId: String, value: String): ProjectModel = NOT_SUPPORTED()

    override fun changeDateDownloaded(projectId: String, value: Date): ProjectModel = NOT_SUPPORTED()

    override fun loadLayoutAsString(projectId: String, layoutId: String): String {
        val projectModel = getProjectModel(projectId)
        val layoutModel = projectModel.getLayoutModel(layoutId)

        // Builds the folder from the already fetched model rather than calling projectFolder,
        // which would look the project up a second time.
        val projectFolder = projectFolderByName(projectModel.name)
        val layoutFile = File(projectFolder, LayoutModel.getLayoutFileName(layoutModel.name))

        var layoutString: String? = null

        // A missing file or read error leaves layoutString null, and the throw below reports only
        // the path; the original cause is dropped.
        runCatching {
            // Kotlin's reader() decodes as UTF-8 by default.
            context.assets.open(layoutFile.path).use {stream ->
                layoutString = stream.reader().readText()
            }
        }

        return layoutString ?: throw MockAppException("Can't load layout file ${layoutFile.path}")
    }

    override fun saveLayout(projectId: String, layoutId: String?, layoutDescriptor: LayoutDescriptor): LayoutModel = NOT_SUPPORTED()

    override fun getCustomTags(projectId: String, layoutId: String): List<String> = NOT_SUPPORTED()

    override fun generatePdf(projectId: String, layoutId: String): File = NOT_SUPPORTED()

    override fun generatePdf(projectId: String, layoutId: String, out: File) = NOT_SUPPORTED()

    override fun exportApk(projectId: String): File = NOT_SUPPORTED()

    override fun exportApk(projectId: String, out: File) = NOT_SUPPORTED()

    override fun exportZip(projectId: String): File = NOT_SUPPORTED()

    override fun exportZip(projectId: String, out: File) = NOT_SUPPORTED()

    override fun importZip(zipFile: File): ProjectModel = NOT_SUPPORTED()

    override fun importZip(zipFile: File, desiredProjectName: String): ProjectModel = NOT_SUPPORTED()

    override fun loadImageFromProject(
        projectId: String,
        imageFileName: String,
        reqWidth: Int,
        reqHeight: Int
    ): Drawable {
        val projectFolder = projectFolder(projectId)
        val imagesFolder = File(projectFolder, IMAGES_FOLDER)
        val imageFile = File(imagesFolder, imageFileName)
        var drawable: Drawable? = null

        // Errors from opening or decoding are caught here too; reqWidth and reqHeight pass
        // straight to the shared loader.
        runCatching {
            context.assets.open(imageFile.path).use { imageStream ->
                drawable = loadDrawableFromInputStream(context, imageStream, imageFileName, reqWidth, reqHeight)
            }
        }

        return drawable ?: throw MockAppException("Can't load image from file ${imageFile.path}")
    }

    override fun saveImage(projectId: String, imageFile: File): String = NOT_SUPPORTED()

    /**
     * Thumbnails and screenshots are not produced for asset projects either.
     */
    override fun loadLayoutThumbnail(projectId: String, layoutId: String): Drawable = NOT_SUPPORTED()

    override fun makeScreenShot(projectId: String, layoutId: String, maxSize: Int): File = NOT_SUPPORTED()

    override fun makeScreenShot(
        projectId: String,
        layoutId: String,
        maxSize: Int,
        out: File
    ) = NOT_SUPPORTED()
}
