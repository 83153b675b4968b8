/*
 * ChainProjectSource puts several ProjectSource instances behind one ProjectSource. The project
 * list is the concatenation of every available source's list, in the order the sources were
 * passed. Calls on an existing project are routed by getSource to the first available source whose
 * list contains that id. Creation and import always go to the first available source. Methods that
 * add or remove projects clear the inherited isProjectModelsListInitialized flag before
 * delegating.
 */
package com.torvovio.mockapp.core.model.layouts

import android.graphics.drawable.Drawable
import com.torvovio.mockapp.core.ex.MockAppException
import java.io.File
import java.util.Date

class ChainProjectSource(vararg sources: ProjectSource) : ProjectSource() {
    /**
     * Order matters: earlier sources win both id lookup and project creation.
     */
    private val sources: List<ProjectSource> = sources.toList()

    companion object {
        // Returning Nothing lets the creation and import methods end with this call and still
        // satisfy their ProjectModel return type.
        private fun noSourceAvailable(): Nothing {
            throw MockAppException("No source available!")
        }
    }

    /**
     * Unavailable sources are skipped even if they hold the id. If two available sources list the
     * same id, the earlier one wins. Example: A unavailable with "p1", B available with "p1"
     * resolves to B. No match throws MockAppException.
     */
    private fun getSource(projectId: String): ProjectSource {
        for (source in sources) {
            if (source.isAvailable && source.projectModelsList.any { it.id == projectId }) {
                return source
            }
        }
        throw MockAppException("Project $projectId not found!")
    }

    /**
     * The own flag is cleared first, then each child is invalidated, so the next read sees
     * refreshed child lists.
     */
    override fun invalidateSource() {
        isProjectModelsListInitialized = false
        for (source in sources) source.invalidateSource()
    }

    /**
     * Unavailable sources add nothing rather than failing, and ids duplicated across sources are
     * kept. Example: A has 2 projects, B is unavailable, C has 1, so the result has 3.
     */
    override fun doGetProjectModels(): List<ProjectModel> {
        val result = ArrayList<ProjectModel>()
        for (source in sources) {
            val projectModels: List<ProjectModel> = when {
                source.isAvailable -> source.projectModelsList
                else -> emptyList()
            }
            result.addAll(projectModels)
        }
        return result
    }

    override fun createProject(desiredProjectName: String?): ProjectModel {
        // The flag is cleared before delegating, so it stays cleared even when no source is
        // available and the call throws.
        isProjectModelsListInitialized = false
        for (source in sources) {
            if (source.isAvailable) {
                return source.createProject(desiredProjectName)
            }
        }
        // Reached only when every source is unavailable, including when the chain was built with
        // no sources.
        noSourceAvailable()
    }

    /**
     * This and every other per-project delegate below throws through getSource when the id is
     * unknown or its source is unavailable.
     */
    override fun renameProject(projectId: String, newName: String) =
        getSource(projectId).renameProject(projectId, newName)

    override fun deleteProject(projectId: String) {
        // The flag is cleared before the lookup, so a failed lookup still leaves it cleared.
        isProjectModelsListInitialized = false
        getSource(projectId).deleteProject(projectId)
    }

    override fun renameLayout(projectId: String, layoutId: String, newName: String) =
        getSource(projectId).renameLayout(projectId, layoutId, newName)

    override fun deleteLayout(projectId: String, layoutId: String) =
        getSource(projectId).deleteLayout(projectId, layoutId)

    override fun duplicateLayout(projectId: String, layoutId: String) =
        getSource(projectId).duplicateLayout(projectId, layoutId)

    override fun changeMainLayout(projectId: String, layoutId: String) =
        getSource(projectId).changeMainLayout(projectId, layoutId)

    override fun changeDescription(projectId: String, value: String) =
        getSource(projectId).changeDescription(projectId, value)

    override fun changeDateDownloaded(projectId: String, value: Date) =
        getSource(projectId).changeDateDownloaded(projectId, value)

    override fun loadLayoutAsString(projectId: String, layoutId: String) =
        getSource(projectId).loadLayoutAsString(projectId, layoutId)

    override fun saveLayout(
        projectId: String,
        layoutId: String?,
        layoutDescriptor: LayoutDescriptor
    ) = getSource(projectId).saveLayout(projectId, layoutId, layoutDescriptor)

    override fun getCustomTags(projectId: String, layoutId: String) =
        getSource(projectId).getCustomTags(projectId, layoutId)

    override fun generatePdf(projectId: String, layoutId: String) =
        getSource(projectId).generatePdf(projectId, layoutId)

    override fun generatePdf(projectId: String, layoutId: String, out: File) =
        getSource(projectId).generatePdf(projectId, layoutId, out)

    override fun exportApk(projectId: String) = getSource(projectId).exportApk(projectId)

    override fun exportApk(projectId: String, out: File) =
        getSource(projectId).exportApk(projectId, out)

    override fun exportZip(projectId: String) = getSource(projectId).exportZip(projectId)

    override fun exportZip(projectId: String, out: File) =
        getSource(projectId).exportZip(projectId, out)

    override fun importZip(zipFile: File): ProjectModel {
        // Uses the same first-available rule as createProject. The zip always goes to that source,
        // not to one chosen by the zip's content.
        isProjectModelsListInitialized = false
        for (source in sources) {
            if (source.isAvailable) {
                return source.importZip(zipFile)
            }
        }
        noSourceAvailable()
    }

    override fun importZip(zipFile: File, desiredProjectName: String): ProjectModel {
        isProjectModelsListInitialized = false
        for (source in sources) {
            if (source.isAvailable) {
                return source.importZip(zipFile, desiredProjectName)
            }
        }
        noSourceAvailable()
    }

    override fun loadImageFromProject(
        projectId: String,
        imageFileName: String,
        reqWidth: Int,
        reqHeight: Int
    ): Drawable = getSource(projectId).loadImageFromProject(projectId, imageFileName, reqWidth, reqHeight)

    override fun saveImage(projectId: String, imageFile: File) =
        getSource(projectId).saveImage(projectId, imageFile)

    override fun loadLayoutThumbnail(projectId: String, layoutId: String): Drawable =
        getSource(projectId).loadLayoutThumbnail(projectId, layoutId)

    override fun makeScreenShot(projectId: String, layoutId: String, maxSize: Int) =
        getSource(projectId).makeScreenShot(projectId, layoutId, maxSize)

    override fun makeScreenShot(projectId: String, layoutId: String, maxSize: Int, out: File) =
        getSource(projectId).makeScreenShot(projectId, layoutId, maxSize, out)
}
