package com.torvovio.mockapp.core.model.layouts

import com.torvovio.mockapp.core.ex.MockAppException
import java.util.Date

/**
 * A project as stored in its project.json: its description and the list of its layouts. The name
 * is the project's folder, and the sources set source and readOnly when they list the project.
 */
class ProjectModel(
    val id: String,
    var name: String,
    val dateCreated: Date?,
    var dateModified: Date?,
    var dateDownloaded: Date?,
    var description: String?,
    val author: String?,
    val authorAvatarUrl: String?,
    var mainLayoutId: String?,
    layoutModels: List<LayoutModel>
) {
    enum class Source {
        LOCAL, ASSETS
    }

    // A copy, so that adding and removing layouts never touches the list that was passed in
    val layoutModels: MutableList<LayoutModel> = layoutModels.toMutableList()

    var source: Source = Source.LOCAL

    var readOnly: Boolean = false

    /**
     * Throws MockAppException naming the project and the layout if no layout has this id.
     */
    fun getLayoutModel(id: String): LayoutModel {
        return getLayoutModelOrNull(id) ?: throw MockAppException("Can't find layout: $name / $id")
    }

    /**
     * Accepts a null id; with duplicate ids the first layout in list order is returned.
     */
    fun getLayoutModelOrNull(id: String?): LayoutModel? {
        return layoutModels.find { it.id == id }
    }

    /**
     * Exact, case-sensitive match; the first layout with the name wins.
     */
    fun getLayoutModelByNameOrNull(name: String): LayoutModel? {
        return layoutModels.find { it.name == name }
    }
}
