/*
 * Keeps mock-app projects as folders under one root directory, and reads, edits, exports and
 * imports them. Each project folder holds a descriptor file (PROJECT_FILE_NAME) and per-layout
 * files whose names come from LayoutModel helpers: the layout JSON, a thumbnail, a screenshot and
 * custom tags, plus an images folder. Most operations look up the in-memory ProjectModel by id
 * through the base class (getProjectModel, projectModelsList). They build the folder path from the
 * model's name, change files on disk, then rewrite the descriptor through saveProjectModel. The
 * project name is the folder name, so a rename has to move the folder before the model's name
 * changes. Exports build a zip or a signed APK from the project folder; imports unpack into a
 * newly named folder and replace any project with the same id.
 */
package com.torvovio.mockapp.core.model.layouts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.ContextThemeWrapper

import com.android.apksigner.ApkSignerTool
import com.torvovio.mockapp.core.BitmapUtils
import com.torvovio.mockapp.core.FileUtils
import com.torvovio.mockapp.core.JsonUtils
import com.torvovio.mockapp.core.MockApp
import com.torvovio.mockapp.core.R
import com.torvovio.mockapp.core.StringUtils
import com.torvovio.mockapp.core.UnZip
import com.torvovio.mockapp.core.Zip
import com.torvovio.mockapp.core.ex.MockAppException

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

/**
 * File-system implementation of ProjectSource. Constructing it does no I/O; the root folder is
 * only created when existingRootFolder is first read.
 */
class LocalProjectSource(
    context: Context, location: File? = null
) : ProjectSource() {
    /**
     * The caller's context is wrapped in MockAppTheme so that the PDF generator, the screenshot
     * renderer and drawable loading all use the app theme's attributes.
     */
    private val context = ContextThemeWrapper(context, R.style.MockAppTheme)

    /**
     * The root is fixed at construction: the given location, or else a DEFAULT_MOCKAPP_FOLDER
     * subfolder of the public Documents directory.
     */
    private val rootFolder: File = if (location != null) {
        location
    } else {
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), DEFAULT_MOCKAPP_FOLDER)
    }

    // Root folder, created on first access if missing
    private val existingRootFolder: File
        get() {
            // The mkdirs result is ignored. If creation fails, listFiles later returns null, which
            // doGetProjectModels treats as empty, and the per-project mkdirs calls throw.
            if (!rootFolder.exists()) {
                rootFolder.mkdirs()
            }
            return rootFolder
        }

    /**
     * From API 23 the runtime WRITE_EXTERNAL_STORAGE grant decides availability. On older versions
     * no runtime check is made and the result is always true.
     */
    override val isAvailable: Boolean
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val res = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (res != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }

    /**
     * Only subfolders accepted by FolderFilter are scanned. A folder with no descriptor file, or
     * one whose JSON fails to parse (fromFile returns null), is skipped without error. The stored
     * name is replaced by the folder name, so a folder renamed outside the app still loads, under
     * its new name.
     */
    override fun doGetProjectModels(): MutableList<ProjectModel> {
        val result = mutableListOf<ProjectModel>()
        for (projectFolder in existingRootFolder.listFiles(FolderFilter) ?: emptyArray()) {
            val projectFile = File(projectFolder, PROJECT_FILE_NAME)
            if (projectFile.exists()) {
                val projectModel = JsonUtils.fromFile(projectFile, ProjectModel::class.java) ?: continue
                projectModel.source = ProjectModel.Source.LOCAL
                projectModel.readOnly = false
                projectModel.name = projectFolder.name
                result.add(projectModel)
            }
        }
        return result
    }

    /**
     * Finds the folder through the project's model, so the id must already be known. With
     * create=true a missing folder is made, and a failed mkdirs throws; with create=false only the
     * path is built.
     */
    private fun projectFolder(projectId: String, create: Boolean = true): File {
        val projectModel = getProjectModel(projectId)
        val projectFolder = File(existingRootFolder, projectModel.name)
        if (create) {
            if (!projectFolder.exists()) {
                if (!projectFolder.mkdirs()) throw MockAppException("Can't create folder: ${projectModel.name}")
            }
        }
        return projectFolder
    }

    /**
     * Same as projectFolder but keyed directly by name, with no model lookup. Most callers pass
     * create=false and only want the path.
     */
    private fun projectFolderByName(projectName: String, create: Boolean = true): File {
        val projectFolder = File(existingRootFolder, projectName)
        if (create) {
            if (!projectFolder.exists()) {
                if (!projectFolder.mkdirs()) throw MockAppException("Can't create folder: ${projectName}")
            }
        }
        return projectFolder
    }

    /**
     * Never creates the folder. The descriptor is written into the folder named by
     * projectModel.name, so callers must change the name only after the folder itself has been
     * moved.
     */
    private fun saveProjectModel(projectModel: ProjectModel) {
        val projectFolder = projectFolderByName(projectModel.name, false)
        val projectFile = File(projectFolder, PROJECT_FILE_NAME)
        if (!JsonUtils.toFile(projectModel, projectFile, false)) throw MockAppException("Can't save file: ${projectFile.path}")
    }

    /**
     * Returns the first name with no file or folder under the root. For example, base "Demo" with
     * Demo and Demo1 present gives Demo, then Demo1, then returns Demo2. Null or empty input falls
     * back to MyProject. Candidates run from i = 0 to 999, and the method throws once all 1000 are
     * taken.
     */
    private fun ensureProjectName(baseName: String? = null): String {
        var baseName = baseName
        if (TextUtils.isEmpty(baseName)) {
            baseName = DEFAULT_PROJECT_BASE_NAME
        }
        var i = 0
        while (true) {
            // The !! cannot fail, because a null or empty base was replaced above.
            val name: String = baseName!! + (if (i == 0) "" else i.toString())
            val file = File(existingRootFolder, name)
            if (!file.exists()) return name
            i++
            if (i >= 1000) break
        }
        throw MockAppException("Can't create project name. Too many projects in the folder")
    }

    /**
     * Checks only layout names already in the project model, not files on disk. For example,
     * duplicating Main when Main exists gives Main1, or Main2 if Main1 is also used; duplicating
     * Main1 tries Main11. Candidates run from i = 0 to 1000, so 1001 names are tried before it
     * throws.
     */
    private fun ensureLayoutName(projectId: String, baseName: String? = null): String {
        var baseName = baseName
        if (TextUtils.isEmpty(baseName)) {
            baseName = DEFAULT_LAYOUT_BASE_NAME
        }
        val projectModel = getProjectModel(projectId)
        var i = 0
        while (true) {
            val layoutName: String = baseName!! + (if (i == 0) "" else i.toString())
            val layoutModel = projectModel.getLayoutModelByNameOrNull(layoutName)
            if (layoutModel == null) return layoutName
            i++
            if (i > 1000) break
        }
        throw MockAppException("Can't create layout name. Too many layouts in the project")
    }

    /**
     * ensureProjectName picked a name with no existing folder, so the folder is normally created
     * here.
     */
    override fun createProject(desiredProjectName: String?): ProjectModel {
        val projectName = ensureProjectName(desiredProjectName)
        val projectFolder = File(existingRootFolder, projectName)
        if (!projectFolder.exists()) {
            if (!projectFolder.mkdirs()) {
                throw MockAppException("Can't create folder: $projectName")
            }
        }

        // If the in-memory list already has a model under this name, that model is returned as it
        // is, with nothing written. Otherwise a model with a fresh UUID, both dates set to now and
        // no layouts is saved to disk first and only then added to the list.
        var projectModel = getProjectModelByNameOrNull(projectName)
        if (projectModel == null) {
            val projectId = MockApp.genUUID()
            projectModel = ProjectModel(
                projectId, projectName,
                Date(), Date(),
                null, null, null, null,
                null, emptyList()
            )
            projectModel.source = ProjectModel.Source.LOCAL
            projectModel.readOnly = false
            saveProjectModel(projectModel)
            projectModelsList.add(projectModel)
        }
        return projectModel
    }

    /**
     * The source folder must exist and the destination must be free. newName is not passed through
     * ensureProjectName, so an existing name throws instead of getting a suffix.
     */
    override fun renameProject(projectId: String, newName: String): ProjectModel {
        val projectModel = getProjectModelOrNull(projectId)
        if (projectModel != null) {
            val projectFolder = projectFolderByName(projectModel.name, false)
            val projectFolderDest = projectFolderByName(newName, false)

            if (!projectFolder.exists()) {
                throw MockAppException("Project folder " + projectModel.name + " does not exists!")
            }

            if (projectFolderDest.exists()) {
                throw MockAppException("Project " + newName + " already exists!")
            }

            val dateModified = Date()

            // The descriptor is saved only after renameTo succeeds and the model's name is
            // updated. This order makes saveProjectModel write into the renamed folder.
            if (projectFolder.renameTo(projectFolderDest)) {
                projectModel.name = newName
                projectModel.dateModified = dateModified
                saveProjectModel(projectModel)
                return projectModel
            } else {
                throw MockAppException("Can't rename folder " + projectFolder.name + " to " + projectFolderDest.name)
            }
        } else {
            throw MockAppException("Can't find project: $projectId")
        }
    }

    /**
     * The whole folder is deleted recursively. The model leaves projectModelsList only when that
     * deletion reports success.
     */
    override fun deleteProject(projectId: String) {
        val projectModel = getProjectModel(projectId)
        val projectFolder = projectFolderByName(projectModel.name, false)
        if (!FileUtils.deleteFileOrFolder(projectFolder)) {
            throw MockAppException("Can't delete folder " + projectFolder.name)
        }
        projectModelsList.remove(projectModel)
    }

    /**
     * Only the layout file itself must exist and be renamed successfully. Renames of the
     * thumbnail, screenshot and custom-tags files ignore their results, so missing companion files
     * do not fail the operation. The layout id stays the same.
     */
    override fun renameLayout(projectId: String, layoutId: String, newName: String): LayoutModel {
        val projectModel = getProjectModel(projectId)
        val layoutModel = projectModel.getLayoutModel(layoutId)
        val projectFolder = projectFolderByName(projectModel.name, false)
        val layoutFile = File(projectFolder, LayoutModel.getLayoutFileName(layoutModel.name))

        if (!layoutFile.exists()) {
            throw MockAppException("Layout file " + layoutFile.name + " does not exists!")
        }

        val layoutFileDest = File(projectFolder, LayoutModel.getLayoutFileName(newName))
        if (layoutFileDest.exists()) {
            throw MockAppException("Layout file " + newName + " already exists!")
        }

        if (layoutFile.renameTo(layoutFileDest)) {
            val layoutThumbnailFile = File(projectFolder, LayoutModel.getBitmapFileName(layoutModel.name, true))
            val layoutThumbnailFileDest = File(projectFolder, LayoutModel.getBitmapFileName(newName, true))
            layoutThumbnailFile.renameTo(layoutThumbnailFileDest)
            val layoutScreenshotFile = File(projectFolder, LayoutModel.getBitmapFileName(layoutModel.name, false))
            val layoutScreenshotFileDest = File(projectFolder, LayoutModel.getBitmapFileName(newName, false))
            layoutScreenshotFile.renameTo(layoutScreenshotFileDest)
            val tagsFile = File(projectFolder, LayoutModel.getLayoutCustomTagsFileName(layoutModel.name))
            val tagsDest = File(projectFolder, LayoutModel.getLayoutCustomTagsFileName(newName))
            tagsFile.renameTo(tagsDest)
            val dateModified = Date()
            layoutModel.name = newName
            layoutModel.dateModified = dateModified
            projectModel.dateModified = dateModified
            saveProjectModel(projectModel)
        } else {
            throw MockAppException("Can't rename file " + layoutFile.name + " to " + layoutFileDest.name)
        }
        return layoutModel
    }

    /**
     * Success of the layout-file delete decides the outcome. The descriptor is saved without the
     * layout before the companion files are removed, and their delete results are ignored. The
     * error text comes from a string resource.
     */
    override fun deleteLayout(projectId: String, layoutId: String) {
        val projectModel = getProjectModel(projectId)
        val projectFolder = projectFolderByName(projectModel.name, false)
        val layoutModel = projectModel.getLayoutModel(layoutId)
        val layoutFile = File(projectFolder, LayoutModel.getLayoutFileName(layoutModel.name))
        val layoutThumbnailFile = File(projectFolder, LayoutModel.getBitmapFileName(layoutModel.name, true))
        val layoutScreenshotFile = File(projectFolder, LayoutModel.getBitmapFileName(layoutModel.name, false))
        val customTagsFile = File(projectFolder, LayoutModel.getLayoutCustomTagsFileName(layoutModel.name))
        if (layoutFile.delete()) {
            val dateModified = Date()
            projectModel.dateModified = dateModified
            projectModel.layoutModels.remove(layoutModel)
            saveProjectModel(projectModel)
            layoutThumbnailFile.delete()
            layoutScreenshotFile.delete()
            customTagsFile.delete()
        } else {
            val errorMessage = context.getString(R.string.error_unable_to_delete_layout)
            throw MockAppException(errorMessage)
        }
    }

    /**
     * Copies the layout file and its companion files under a new unique name, and registers a new
     * LayoutModel with a fresh UUID and both dates set to now. Only the layout-file copy must
     * succeed; companion copies ignore their results.
     */
    override fun duplicateLayout(projectId: String, layoutId: String): LayoutModel {
        val projectModel = getProjectModel(projectId)
        val layoutModel = projectModel.getLayoutModel(layoutId)
        val projectFolder = projectFolderByName(projectModel.name, false)
        val layoutFile = File(projectFolder, LayoutModel.getLayoutFileName(layoutModel.name))

        if (!layoutFile.exists()) {
            throw MockAppException("Layout file " + layoutFile.name + " does not exists!")
        }

        val newLayoutName = ensureLayoutName(projectId, layoutModel.name)
        val layoutFileDest = File(projectFolder, LayoutModel.getLayoutFileName(newLayoutName))

        // ensureLayoutName looks only at the model, so this also catches a leftover file on disk
        // that has the chosen name.
        if (layoutFileDest.exists()) {
            throw MockAppException("Layout file " + layoutFileDest.name + " already exists!")
        }

        if (FileUtils.copyFile(layoutFile, layoutFileDest)) {
            val layoutThumbnailFile = File(projectFolder, LayoutModel.getBitmapFileName(layoutModel.name, true))
            val layoutThumbnailFileDest = File(projectFolder, LayoutModel.getBitmapFileName(newLayoutName, true))
            FileUtils.copyFile(layoutThumbnailFile, layoutThumbnailFileDest)
            val layoutScreenshotFile = File(projectFolder, LayoutModel.getBitmapFileName(layoutModel.name, false))
            val layoutScreenshotFileDest = File(projectFolder, LayoutModel.getBitmapFileName(newLayoutName, false))
            FileUtils.copyFile(layoutScreenshotFile, layoutScreenshotFileDest)
            val customTagsFile = File(projectFolder, LayoutModel.getLayoutCustomTagsFileName(layoutModel.name))
            val customTagsFileDest = File(projectFolder, LayoutModel.getLayoutCustomTagsFileName(newLayoutName))
            FileUtils.copyFile(customTagsFile, customTagsFileDest)
            val dateModified = Date()
            val newLayoutId = MockApp.genUUID()
            val newLayoutModel = LayoutModel(newLayoutId, newLayoutName, dateModified, dateModified)
            projectModel.layoutModels.add(newLayoutModel)
            projectModel.dateModified = dateModified
            saveProjectModel(projectModel)
            return newLayoutModel
        } else {
            throw MockAppException("Can't rename file " + layoutFile.name + " to " + layoutFileDest.name)
        }
    }

    /**
     * getLayoutModel is called to resolve the layout within this project before its id becomes
     * mainLayoutId. This method, changeDescription and changeDateDownloaded each set one field and
     * save the descriptor, without touching dateModified.
     */
    override fun changeMainLayout(projectId: String, layoutId: String): ProjectModel {
        val projectModel = getProjectModel(projectId)
        val layoutModel = projectModel.getLayoutModel(layoutId)
        projectModel.mainLayoutId = layoutModel.id
        saveProjectModel(projectModel)
        return projectModel
    }

    override fun changeDescription(projectId: String, value: String): ProjectModel {
        val projectModel = getProjectModel(projectId)
        projectModel.description = value
        saveProjectModel(projectModel)
        return projectModel
    }

    override fun changeDateDownloaded(projectId: String, value: Date): ProjectModel {
        val projectModel = getProjectModel(projectId)
        projectModel.dateDownloaded = value
        saveProjectModel(projectModel)
        return projectModel
    }

    override fun loadLayoutAsString(projectId: String, layoutId: String): String {
        val projectModel = getProjectModel(projectId)
        val layoutModel = projectModel.getLayoutModel(layoutId)
        val projectFolder = projectFolderByName(projectModel.name, false)
        val layoutFile = File(projectFolder, LayoutModel.getLayoutFileName(layoutModel.name))

        var content: String? = null

        // Any failure from readText, such as a missing file or an I/O error, becomes a
        // MockAppException. On success content has been assigned, so the !! below cannot fail.
        val result = runCatching {
            content = layoutFile.readText()
        }

        if (result.isFailure) {
            throw MockAppException("Can't load layout file " + layoutFile.path)
        } else {
            return content!!
        }
    }

    /**
     * A null or unknown layoutId creates a new layout with a generated name such as MyLayout or
     * MyLayout1. The descriptor is written first and then the layout JSON, and both dateModified
     * fields share one timestamp.
     */
    override fun saveLayout(
        projectId: String, layoutId: String?,
        layoutDescriptor: LayoutDescriptor
    ): LayoutModel {
        val projectModel = getProjectModel(projectId)
        var layoutModel = projectModel.getLayoutModelOrNull(layoutId)
        val dateModified = Date()
        if (layoutModel == null) {
            val id = MockApp.genUUID()
            val name = ensureLayoutName(projectId)
            layoutModel = LayoutModel(id, name, dateModified, null)
            projectModel.layoutModels.add(layoutModel)
        }
        val projectFolder = projectFolderByName(projectModel.name, false)
        projectModel.dateModified = dateModified
        layoutModel.dateModified = dateModified
        saveProjectModel(projectModel)
        val layoutFile = File(projectFolder, LayoutModel.getLayoutFileName(layoutModel.name))
        if (!JsonUtils.toFile(layoutDescriptor, layoutFile, false)) {
            throw MockAppException("Can't save layout file " + layoutFile.name)
        }
        // The thumbnail is refreshed at 320 px on its longest side. Any failure is swallowed, so a
        // layout that cannot be rendered still saves. It must run after the layout file is
        // written, because makeScreenShot reloads the layout from disk.
        runCatching {
            makeScreenShot(projectId, layoutModel.id, 320)
        }
        return layoutModel
    }

    override fun getCustomTags(projectId: String, layoutId: String): List<String> {
        val projectModel = getProjectModel(projectId)
        val layoutModel = projectModel.getLayoutModel(layoutId)
        val projectFolder = projectFolderByName(projectModel.name, false)
        val customTagsFile = File(projectFolder, LayoutModel.getLayoutCustomTagsFileName(layoutModel.name))
        // Any exception, including a missing tags file, yields an empty list, so a layout without
        // custom tags simply has none.
        return try {
            StringUtils.read(FileInputStream(customTagsFile))
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * The file is named <project>_<layout>.pdf and placed in the public Documents folder.
     * FileOutputStream overwrites a file that is already there.
     */
    override fun generatePdf(projectId: String, layoutId: String): File {
        val projectModel = getProjectModel(projectId)
        val layoutModel = projectModel.getLayoutModel(layoutId)
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        val pdfFile = File(folder, projectModel.name + "_" + layoutModel.name + ".pdf")
        generatePdf(projectId, layoutId, pdfFile)
        return pdfFile
    }

    override fun generatePdf(projectId: String, layoutId: String, out: File) {
        // Exceptions from creating the generator or writing the stream are turned into a
        // MockAppException naming the ids. use closes the stream on either path.
        val result = runCatching {
            val generator = PdfLayoutGenerator(context, projectId, layoutId)
            FileOutputStream(out).use {
                generator.generate(it)
            }
        }
        if (result.isFailure) {
            throw MockAppException(
                "Can't generate pdf for project " + projectId
                        + " layout " + layoutId
            )
        }
    }

    /**
     * The default destination is <project name>.apk in the public Downloads folder.
     */
    override fun exportApk(projectId: String): File {
        val projectModel = getProjectModel(projectId)
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val apkFile = File(folder, projectModel.name + ".apk")
        exportApk(projectModel.id, apkFile)
        return apkFile
    }

    /**
     * Builds the APK in a cache work folder. The template APK from assets is unzipped into apk/,
     * the project folder is copied into apk/assets/MockApp and the result is re-zipped. Then
     * zipalign from assets is run and the output is signed with apksigner, and the signed file is
     * copied to out. Each step that fails throws a MockAppException and stops the export.
     */
    override fun exportApk(projectId: String, out: File) {
        val projectModel = getProjectModel(projectId)
        val tmpFolder = File(context.cacheDir, "apk_tmp_work_dir")

        // The work folder is wiped on every call so that files from an earlier run cannot end up
        // inside the new APK.
        if (tmpFolder.exists()) {
            if (!FileUtils.deleteFileOrFolder(tmpFolder)) {
                throw MockAppException("Unable to make APK. Can't delete folder " + tmpFolder.name)
            }
        }

        // mkdir is enough here because cacheDir already exists.
        if (!tmpFolder.mkdir()) {
            throw MockAppException("Unable to make APK. Can't create folder " + tmpFolder.name)
        }

        val apkFolder = File(tmpFolder, "apk")

        if (!apkFolder.mkdir()) {
            throw MockAppException("Unable to make APK. Can't create folder " + apkFolder.name)
        }

        val apkSourceFile = File(tmpFolder, "template-unsigned.apk")

        try {
            FileUtils.copyFile(context.assets.open("template/template-unsigned.apk"), apkSourceFile)
        } catch (e: IOException) {
            throw MockAppException("Unable to make APK. Can't copy file " + apkSourceFile.name)
        }

        try {
            val unZip = UnZip(apkSourceFile)
            unZip.extract(apkFolder)
        } catch (e: IOException) {
            throw MockAppException("Unable to make APK. Can't unzip file " + apkSourceFile.name)
        }

        val destMockAppFolder = File(apkFolder, "assets/MockApp")
        // mkdirs returns false when the folder already exists as well, so the template must not
        // already contain assets/MockApp.
        if (!destMockAppFolder.mkdirs()) {
            throw MockAppException("Unable to make APK. Can't create assets/MockApp folder")
        }

        val projectFolder = projectFolderByName(projectModel.name, false)

        if (!FileUtils.copyFolder(projectFolder, destMockAppFolder)) {
            throw MockAppException("Unable to make APK. Can't copy project into assets/MockApp folder")
        }

        val unsignedUnalignedFile = File(tmpFolder, "app-unsigned-unaligned.apk")

        try {
            // Zips the extracted tree, which now includes the project, into the unaligned APK that
            // zipalign reads below.
            val zip = Zip(unsignedUnalignedFile)
            zip.appendFolder(apkFolder)
            zip.close()
        } catch (e: IOException) {
            throw MockAppException("Unable to make APK. Can't zip file " + unsignedUnalignedFile.name)
        }

        try {
            FileUtils.copyFile(context.assets.open("template/zipalign"), File(tmpFolder, "zipalign"))
        } catch (e: IOException) {
            throw MockAppException("Unable to make APK. Can't copy file " + apkSourceFile.name)
        }

        try {
            // Runs with tmpFolder as working directory so the relative name zipalign resolves
            // there. waitFor comes before exitValue, which throws while the process is still
            // running. A non-zero exit becomes an exception that is rethrown as MockAppException.
            val process = Runtime.getRuntime().exec("chmod +x zipalign", null, tmpFolder).also {
                it.waitFor()
            }
            val res = process.exitValue()
            if (res != 0) {
                throw RuntimeException("res = $res")
            }
        } catch (e: Exception) {
            throw MockAppException(e)
        }

        try {
            // zipalign 4 aligns uncompressed entries to 4-byte boundaries. It has to run before
            // signing, because the APK signature covers the file's bytes and aligning afterwards
            // would invalidate it.
            val process = Runtime.getRuntime().exec(
                "./zipalign 4 app-unsigned-unaligned.apk app-unsigned-aligned.apk",
                null,
                tmpFolder
            ).also {
                it.waitFor()
            }
            val res = process.exitValue()
            if (res != 0) {
                throw RuntimeException("res = $res")
            }
        } catch (e: Exception) {
            throw MockAppException(e)
        }
        try {
            FileUtils.copyFile(
                context.assets.open("template/mockapp-template.keystore"),
                File(tmpFolder, "mockapp-template.keystore")
            )
        } catch (e: IOException) {
            throw MockAppException("Unable to make APK. Can't copy file " + apkSourceFile.name)
        }
        val keyStoreFile = File(tmpFolder, "mockapp-template.keystore")
        val unsignedAlignedFile = File(tmpFolder, "app-unsigned-aligned.apk")
        val signedAlignedFile = File(tmpFolder, "app-signed-aligned.apk")

        try {
            // Runs apksigner in-process with the same arguments as its command line. It signs the
            // aligned APK using key alias mockapp from the keystore copied out of assets.
            ApkSignerTool.main(
                arrayOf(
                    "sign",
                    "--ks", keyStoreFile.path,
                    "--ks-key-alias", "mockapp",
                    "--ks-pass", "pass:KEYSTORE_PASSWORD",
                    "--key-pass", "pass:KEYSTORE_PASSWORD",
                    "--in", unsignedAlignedFile.path,
                    "--out", signedAlignedFile.path
                )
            )
        } catch (e: Exception) {
            throw MockAppException("Unable to make APK. Can't sign file: " + e.message)
        }

        // An existing output file is removed first, and the export aborts if it cannot be removed.
        if (out.exists()) {
            if (!out.delete()) {
                throw MockAppException("Unable to make APK. Can't delete file " + out.path)
            }
        }

        if (!FileUtils.copyFile(signedAlignedFile, out)) {
            throw MockAppException("Unable to make APK. Can't copy file " + out.path)
        }
    }

    /**
     * The default destination is <project name>.zip in the public Downloads folder.
     */
    override fun exportZip(projectId: String): File {
        val projectModel = getProjectModel(projectId)
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val zipFile = File(folder, projectModel.name + ".zip")
        exportZip(projectId, zipFile)
        return zipFile
    }

    override fun exportZip(projectId: String, out: File) {
        val projectModel = getProjectModel(projectId)
        val projectFolder = projectFolderByName(projectModel.name, false)
        try {
            // use closes the archive even when appendFolder throws. Any exception is reported with
            // only the output file name.
            Zip(out).use { zip ->
                zip.appendFolder(projectFolder)
            }
        } catch (e: Exception) {
            throw MockAppException("Can't create zip file " + out.name)
        }
    }

    override fun importZip(zipFile: File): ProjectModel {
        // The project name comes from the zip's own file name, passed through extractFileName and
        // then extractFileBaseName.
        val projectName = FileUtils.extractFileBaseName(FileUtils.extractFileName(zipFile.path))
        return importZip(zipFile, projectName)
    }

    override fun importZip(zipFile: File, desiredProjectName: String): ProjectModel {
        // The desired name is only a base. If a folder with that name exists, a numbered variant
        // is used, so the extraction never writes into an existing project folder.
        val projectName = ensureProjectName(desiredProjectName)
        val importedProjectFolder = File(existingRootFolder, projectName)
        if (!importedProjectFolder.exists()) {
            if (!importedProjectFolder.mkdirs()) {
                throw MockAppException("Can't create folder " + importedProjectFolder.name)
            }
        }
        // Any extraction failure removes the partly filled folder before the exception is thrown.
        try {
            val unZip = UnZip(zipFile)
            unZip.extract(importedProjectFolder)
        } catch (e: Exception) {
            FileUtils.deleteFileOrFolder(importedProjectFolder)
            throw MockAppException(
                "Can't extract zip file " + zipFile.name + " into " + importedProjectFolder.name
            )
        }

        val importedProjectModel =
            JsonUtils.fromFile(File(importedProjectFolder, PROJECT_FILE_NAME), ProjectModel::class.java)

        // A zip with no readable descriptor is rejected, and its extracted folder is removed.
        if (importedProjectModel == null) {
            FileUtils.deleteFileOrFolder(importedProjectFolder)
            throw MockAppException("Can't load project.json from " + zipFile.name)
        }

        // The imported folder is not yet in projectModelsList, so a match here is an older project
        // with the same id.
        val sameIdProjectModel = getProjectModelOrNull(importedProjectModel.id)

        // The older project with the same id is deleted with its folder, which keeps ids unique in
        // the list. If that fails, the new folder is removed and the error is passed on.
        if (sameIdProjectModel != null) {
            try {
                deleteProject(sameIdProjectModel.id)
            } catch (e: Exception) {
                FileUtils.deleteFileOrFolder(importedProjectFolder)
                throw MockAppException(e)
            }
        }

        // Imported fields are kept, except that the name becomes the folder name and any missing
        // date defaults to now.
        val projectModel = ProjectModel(
            importedProjectModel.id,
            projectName,
            importedProjectModel.dateCreated ?: Date(),
            importedProjectModel.dateModified ?: Date(),
            importedProjectModel.dateDownloaded ?: Date(),
            importedProjectModel.description,
            importedProjectModel.author,
            importedProjectModel.authorAvatarUrl,
            importedProjectModel.mainLayoutId,
            importedProjectModel.layoutModels
        )
        projectModel.source = ProjectModel.Source.LOCAL
        projectModel.readOnly = false
        projectModelsList.add(projectModel)
        saveProjectModel(projectModel)
        // When the replaced project had exactly the desired name, ensureProjectName had to pick a
        // suffixed one, for example Demo1 instead of Demo, because the old folder still existed.
        // With the old folder gone, the import is renamed to Demo. Rename failures are ignored and
        // the import keeps the suffixed name.
        if (sameIdProjectModel != null) {
            if (sameIdProjectModel.name == desiredProjectName && projectName != desiredProjectName) {
                try {
                    renameProject(importedProjectModel.id, desiredProjectName)
                } catch (ignore: Exception) {
                }
            }
        }
        return projectModel
    }

    override fun loadImageFromProject(
        projectId: String,
        imageFileName: String, reqWidth: Int, reqHeight: Int
    ): Drawable {
        // create=false means a missing project folder is reported as an error here instead of
        // being created.
        val projectFolder: File = projectFolder(projectId, false)
        if (!projectFolder.exists()) {
            throw MockAppException("Project folder " + projectFolder.path + " does not exists!")
        }
        val imagesFolder: File = File(projectFolder, IMAGES_FOLDER)
        if (!imagesFolder.exists()) {
            throw MockAppException("Images folder " + imagesFolder.path + " does not exists!")
        }
        val imageFile = File(imagesFolder, imageFileName)
        // Rejects names that resolve outside the images folder. For example, ../x.png would point
        // into the project folder itself.
        if (!isInsideFolder(imagesFolder, imageFile)) {
            throw MockAppException("Image file " + imageFileName + " is outside of images folder")
        }
        if (!imageFile.exists()) {
            throw MockAppException("Image file " + imageFile.path + " does not exists!")
        }
        // Any decoding or I/O failure, or a null result, becomes a MockAppException. use closes
        // the stream in every case.
        val result = runCatching {
            FileInputStream(imageFile).use {
                loadDrawableFromInputStream(context, it, imageFileName, reqWidth, reqHeight)
            }
        }
        return result.getOrNull() ?: throw MockAppException("Can't load image from file " + imageFile.path)
    }

    /**
     * Canonical paths resolve .. segments and symlinks before the prefix test. Appending the
     * separator stops a sibling such as images2 from matching images, and also rejects the folder
     * itself. If canonicalization throws, the result is false.
     */
    private fun isInsideFolder(folder: File, file: File): Boolean {
        return runCatching {
            val basePath = folder.canonicalPath
            val filePath = file.canonicalPath
            filePath.startsWith(basePath + File.separator)
        }.getOrDefault(false)
    }

    /**
     * Copies the image into the project's images folder under its own file name, creating the
     * folder if needed. The returned reference has the form <projectId>/<fileName>.
     */
    override fun saveImage(projectId: String, imageFile: File): String {
        val projectFolder: File = projectFolder(projectId, false)
        if (!imageFile.exists()) {
            throw MockAppException("Image file " + imageFile.path + " does not exists!")
        }
        val imageFileName = imageFile.name
        val imagesFolder: File = File(projectFolder, IMAGES_FOLDER)
        if (!imagesFolder.exists()) {
            if (!imagesFolder.mkdirs()) {
                throw MockAppException("Can't create folder " + imagesFolder.path)
            }
        }
        val targetFile = File(imagesFolder, imageFileName)
        // The string comparison skips the copy when the source is already the target file, for
        // example when an image from the images folder is saved again.
        if (imageFile.path != targetFile.path) {
            if (!FileUtils.copyFile(imageFile, targetFile)) {
                throw MockAppException(
                    "Can't copy file " + imageFile.path
                            + " to " + targetFile.path
                )
            }
        }
        return "$projectId/$imageFileName"
    }

    override fun loadLayoutThumbnail(projectId: String, layoutId: String): Drawable {
        val projectModel = getProjectModel(projectId)
        val layoutModel = getLayoutModel(projectId, layoutId)
        val projectFolder = projectFolderByName(projectModel.name, false)

        if (!projectFolder.exists()) {
            throw MockAppException("Project folder " + projectFolder.path + " does not exists!")
        }

        // Reads the file written by makeScreenShot under the thumbnail name (getBitmapFileName
        // with true).
        val thumbnailFile = File(projectFolder, LayoutModel.getBitmapFileName(layoutModel.name, true))

        if (!thumbnailFile.exists()) {
            throw MockAppException("Thumbnail file " + thumbnailFile.path + " does not exists!")
        }

        // Any failure while decoding or wrapping the bitmap becomes a MockAppException naming the
        // file.
        val result = runCatching {
            FileInputStream(thumbnailFile).use {
                val reqWidth = 0
                val reqHeight = 0
                val bitmap = BitmapUtils.decodeBitmap(it, reqWidth, reqHeight)
                BitmapDrawable(context.resources, bitmap)
            }
        }

        return result.getOrNull()
            ?: throw MockAppException("Can't load layout thumbnail from file " + thumbnailFile.path)
    }

    /**
     * Writes to the thumbnail file name. That is the file loadLayoutThumbnail reads and that
     * renameLayout, duplicateLayout and deleteLayout move, copy or delete along with the layout.
     */
    override fun makeScreenShot(projectId: String, layoutId: String, maxSize: Int): File {
        val projectModel = getProjectModel(projectId)
        val layoutModel = projectModel.getLayoutModel(layoutId)
        val projectFolder = projectFolderByName(projectModel.name, false)
        val out = File(projectFolder, LayoutModel.getBitmapFileName(layoutModel.name, true))
        makeScreenShot(projectId, layoutId, maxSize, out)
        return out
    }

    override fun makeScreenShot(projectId: String, layoutId: String, maxSize: Int, out: File) {
        val layoutDescriptor = loadLayout(projectId, layoutId)
        val bitmap = LayoutScreenshoter.screenshot(context, layoutDescriptor)
        if (bitmap != null) {
            // The longer side is scaled to maxSize. For example, 1080×1920 with maxSize 320 gives
            // 320/1920 ≈ 0.167, about 180×320. A smaller bitmap is scaled up: 200×100 gives 1.6,
            // so 320×160. Square bitmaps use the height branch, and maxSize ≤ 0 keeps the original
            // size.
            val scale = if (maxSize <= 0) {
                1f
            } else {
                if (bitmap.width > bitmap.height) {
                    maxSize.toFloat() / bitmap.width
                } else {
                    maxSize.toFloat() / bitmap.height
                }
            }
            val matrix = Matrix()
            matrix.postScale(scale, scale)
            // Passing true enables bilinear filtering, which smooths the scaled image.
            val bitmapMini = Bitmap.createBitmap(
                bitmap,
                0, 0, bitmap.width, bitmap.height, matrix, true
            )
            try {
                FileOutputStream(out).use { os ->
                    //Compress image
                    bitmapMini.compress(Bitmap.CompressFormat.JPEG, 97, os)
                }
            } catch (e: IOException) {
                throw MockAppException("Can't create screenshot file " + out.path, e)
            }
        } else {
            throw MockAppException("Can't make a screenshot")
        }
    }

    /**
     * Fallback base names used when a caller passes a null or empty name to ensureProjectName or
     * ensureLayoutName.
     */
    companion object {
        private const val DEFAULT_PROJECT_BASE_NAME = "MyProject"
        private const val DEFAULT_LAYOUT_BASE_NAME = "MyLayout"
    }
}
