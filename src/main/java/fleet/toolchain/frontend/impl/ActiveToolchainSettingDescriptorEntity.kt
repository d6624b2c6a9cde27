/*
 * Defines a database entity that ties a runtime setting descriptor to a settings subgroup and to
 * one active toolchain binding, and derives a project file address only when that binding targets
 * a project root.
 */
package fleet.toolchain.frontend.impl

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.getRequired

import fleet.api.FileAddress
import fleet.frontend.settings.SettingsGroup
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.frontend.api.RuntimeSettingDescriptor

data class ActiveToolchainSettingDescriptorEntity(override val eid: Int) : Entity {
  val group: SettingsGroup.Subgroup by Group
  val descriptor: RuntimeSettingDescriptor by Descriptor
  // only bindings to a project root have a file address
  val projectFileAddress: FileAddress? get() = (getRequired(Binding).boundEntity as? HostOrRoot.Root)?.root?.fileAddress

  companion object :
    EntityType<ActiveToolchainSettingDescriptorEntity>(ActiveToolchainSettingDescriptorEntity::class, ::ActiveToolchainSettingDescriptorEntity){
    /**
     * Indexed, so entities can be queried by their subgroup.
     */
    val Group: Required<SettingsGroup.Subgroup> = requiredValue("group", SettingsGroup.Subgroup.serializer(), Indexing.INDEXED)
    /**
     * Transient, so the descriptor is kept in memory rather than serialized.
     */
    val Descriptor: Required<RuntimeSettingDescriptor> = requiredTransient("descriptor")
    /**
     * UNIQUE means no two entities may reference the same binding.
     */
    val Binding: Required<ActiveToolchainBindEntity> = requiredRef("binding", RefFlags.UNIQUE)
  }
}
