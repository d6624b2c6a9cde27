// Stand-in for the IDE host's toolchain backend: bindings, provided toolchains and shared notifications.
package fleet.toolchain.common.impl

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.HostEntity
import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.settings.SettingsKey
import fleet.common.settings.hostSettings
import fleet.toolchain.protocol.FROM_SETTINGS_PROPERTY
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKey
import fleet.toolchain.protocol.ToolchainKind

sealed class HostOrRoot {
  data class Host(val hostId: String) : HostOrRoot()
  data class Root(val root: SharedProjectRootEntity) : HostOrRoot()
}

fun HostOrRoot.Host.getHostId(): String = hostId

val HostOrRoot.durableId: String
  get() = when (this) {
    is HostOrRoot.Host -> "host:$hostId"
    is HostOrRoot.Root -> "root:${root.fileAddress.hostId}:${root.fileAddress.path.joinToString("/")}"
  }

/** Which toolchains a binding takes, and for which media types of documents it applies. */
data class ToolchainBindingRule(val kind: ToolchainKind, val configurators: List<String> = emptyList(), val mediaTypes: Set<String> = emptySet())

data class ActiveToolchainBindEntity(override val eid: EID) : Entity {
  val key: ToolchainKey by Key
  val boundEntity: HostOrRoot by BoundEntity
  val rule: ToolchainBindingRule by Rule

  companion object : EntityType<ActiveToolchainBindEntity>(ActiveToolchainBindEntity::class, ::ActiveToolchainBindEntity) {
    val Key = requiredTransient<ToolchainKey>("key")
    val BoundEntity = requiredTransient<HostOrRoot>("boundEntity")
    val Rule = requiredTransient<ToolchainBindingRule>("rule")
    /** The key and the bound entity's durable id. */
    val index = requiredTransient<Pair<ToolchainKey, String>>("index")

    fun byHost(hostId: String): List<ActiveToolchainBindEntity> = Db.all(kClass).filter { it.boundEntity == HostOrRoot.Host(hostId) }

    fun byProjectRoot(root: SharedProjectRootEntity): Set<ActiveToolchainBindEntity> =
      Db.all(kClass).filter { it.boundEntity == HostOrRoot.Root(root) }.toSet()
  }
}

fun ChangeScope.bindToolchain(key: ToolchainKey, boundEntity: HostOrRoot, rule: ToolchainBindingRule): ActiveToolchainBindEntity =
  new(ActiveToolchainBindEntity) {
    set(ActiveToolchainBindEntity.Key, key)
    set(ActiveToolchainBindEntity.BoundEntity, boundEntity)
    set(ActiveToolchainBindEntity.Rule, rule)
    set(ActiveToolchainBindEntity.index, key to boundEntity.durableId)
  }

data class ToolchainProviderId(val name: String)

/** The provider of a settings key reports the toolchains stored under that key. */
fun getToolchainProviderId(settingsKey: SettingsKey<*>): ToolchainProviderId = ToolchainProviderId(settingsKey.name)

/** What one provider reports for an owner and kind: [detected] and, for a settings provider, one toolchain a stored path. */
class ProvidedToolchainsEntity(
  val owner: HostOrRoot,
  val kind: ToolchainKind,
  val providerId: ToolchainProviderId,
  private val detected: List<ToolchainDescription> = emptyList(),
) : HostEntity() {
  val toolchains: List<ToolchainDescription>
    get() {
      val hostId = when (owner) {
        is HostOrRoot.Host -> owner.hostId
        is HostOrRoot.Root -> owner.root.fileAddress.hostId
      }
      val stored = hostSettings[hostId]?.get(providerId.name) as? List<*> ?: emptyList<Any?>()
      return detected + stored.map { value ->
        val path = value.toString().split('/').filter { it.isNotEmpty() }
        ToolchainDescription(path.lastOrNull() ?: value.toString(), FileAddress(hostId, path), mapOf(FROM_SETTINGS_PROPERTY to "true"))
      }
    }
}

fun getProvidedToolchains(owner: HostOrRoot, kind: ToolchainKind): List<ProvidedToolchainsEntity> =
  Db.all(ProvidedToolchainsEntity::class).filter { it.owner == owner && it.kind == kind }

class SharedMissingToolchainNotificationEntity(val toolchainKey: ToolchainKey, val triggeredBinding: ActiveToolchainBindEntity) : HostEntity()

class SharedInvalidToolchainSettingNotificationEntity(val toolchainKey: ToolchainKey) : HostEntity()
