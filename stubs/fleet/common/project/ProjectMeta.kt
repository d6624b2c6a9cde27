// Stand-in for the IDE host's project meta: the detected and the overridden JSON per project root or host and key.
package fleet.common.project

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.HostEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.change
import kotlinx.serialization.json.JsonElement

/** [owner] is a project root or a host id. */
class ProjectMetaEntity(val owner: Any, val key: String, var baseValue: JsonElement?) : HostEntity() {
  var overriddenValue: JsonElement? = null
  var configurator: String? = null
}

private fun meta(owner: Any, key: String) = Db.all(ProjectMetaEntity::class).firstOrNull { it.owner == owner && it.key == key }

fun lookupMeta(root: SharedProjectRootEntity, key: String): ProjectMetaEntity? = meta(root, key)

fun lookupProjectRootMetaEntity(hostId: String, key: String): ProjectMetaEntity? = meta(hostId, key)

private suspend fun override(owner: Any, key: String, value: JsonElement?, configurator: String?) = change {
  (meta(owner, key) ?: add(ProjectMetaEntity(owner, key, null))).also {
    it.overriddenValue = value
    it.configurator = configurator
  }
}

suspend fun overrideMeta(root: SharedProjectRootEntity, key: String, value: JsonElement?, configurator: String?) {
  override(root, key, value, configurator)
}

suspend fun overrideProjectMeta(hostId: String, key: String, value: JsonElement?) {
  override(hostId, key, value, null)
}
