// Stand-in for the IDE host's navigation: opening text documents and moving a window to a place.
package fleet.frontend.navigation

import com.jetbrains.rhizomedb.Db
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.settings.SettingsLocation
import fleet.frontend.layout.ShowOpts
import fleet.kernel.change

const val editorViewTypeId = "editor"
const val settingsViewType = "settings"

sealed class SettingsNavigationTarget {
  data class LocationAndGroup(val group: String, val location: SettingsLocation) : SettingsNavigationTarget()
}

suspend fun <T> openTextDocument(file: FileAddress, f: (DocumentEntity) -> T): T = change {
  f(Db.all(DocumentEntity::class).firstOrNull { it.fileAddress == file } ?: add(DocumentEntity(file, "{\n}")))
}

fun navigate(file: FileAddress, offset: Long, opts: ShowOpts) {
  opts.windowEntity.location = file to offset
}

fun navigate(viewType: String, target: SettingsNavigationTarget, opts: ShowOpts) {
  opts.windowEntity.location = viewType to target
}
