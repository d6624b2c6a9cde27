// Stand-in for the IDE host's settings UI: settings groups, and editing the list values of a host's settings.
package fleet.frontend.settings

import fleet.common.fs.FsService
import fleet.common.settings.SettingsKey
import fleet.common.settings.hostSettings
import fleet.kernel.change
import kotlinx.serialization.Serializable

interface SettingsGroup {
  @Serializable
  data class Subgroup(val presentableName: String, val parent: String) : SettingsGroup
}

object SettingsGroups {
  const val TOOLCHAINS = "toolchains"
}

private suspend fun <T> editInHostSettings(key: SettingsKey<List<T>>, fs: FsService, edit: (List<T>) -> List<T>) = change {
  val values = hostSettings.getOrPut(fs.hostId) { mutableMapOf() }
  @Suppress("UNCHECKED_CAST")
  values[key.name] = edit(values[key.name] as List<T>? ?: key.default)
}

suspend fun <T> appendInHostSettings(key: SettingsKey<List<T>>, fs: FsService, value: T) = editInHostSettings(key, fs) { it + value }

suspend fun <T> removeInHostSettings(key: SettingsKey<List<T>>, fs: FsService, predicate: (T) -> Boolean) =
  editInHostSettings(key, fs) { it.filterNot(predicate) }
