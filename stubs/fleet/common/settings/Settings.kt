// Stand-in for the IDE host's settings: values per host and settings key, and the host's settings file.
package fleet.common.settings

import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.fs.workspaceHost

class SettingsKey<T>(val name: String, val default: T)

enum class SettingsLocation { PROJECT }

/** The stored settings: host id to settings key name to value. */
val hostSettings = HashMap<String, MutableMap<String, Any?>>()

@Suppress("UNCHECKED_CAST")
fun <T> querySettingsKey(key: SettingsKey<T>): T =
  hostSettings[workspaceHost]?.let { if (key.name in it) it[key.name] as T else null } ?: key.default

fun getOrCreateHostSettingsFile(hostId: String): FileAddress = FileAddress(hostId, listOf(".fleet", "settings.json"))

/** Finds [name][SettingsKey.name] in the settings file, inserting it with its default when it is missing, and gives its offset. */
fun SettingsKey<*>.findOrInitializeInDocument(document: DocumentEntity): Long {
  val quoted = "\"$name\""
  if (quoted !in document.text) {
    val body = document.text.trim().removeSurrounding("{", "}").trim()
    document.text = "{\n" + (if (body.isEmpty()) "" else "  $body,\n") + "  $quoted: $default\n}"
  }
  return document.text.indexOf(quoted).toLong()
}
