/*
 * Declares a database entity that ties a list of runtime setting descriptors to a toolchains
 * settings subgroup, a project file address and an owning entity. A function running in a change
 * scope finds the owner's entity by subgroup name and updates it, or creates a new one.
 */
package fleet.toolchain.frontend.api

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.frontend.settings.SettingsGroup
import fleet.frontend.settings.SettingsGroups

@Deprecated("Use ContributionScope.toolchainSettingsDescriptor instead")
interface RuntimeSettingsExtensionEntity : LegacyEntity {
  var group: SettingsGroup.Subgroup
  var projectFileAddress: FileAddress
  var descriptors: List<RuntimeSettingDescriptor>

  @CascadeDeleteBy
  var owner: Entity
}

/**
 * Updates the [descriptors] of the extension entity of [owner] named [name], or creates such an entity
 * for [projectFileAddress] if there is none yet
 */
@Deprecated("Use ContributionScope.toolchainSettingsDescriptor instead")
fun ChangeScope.createOrUpdateRuntimeSettingsExtensionEntity(name: String, projectFileAddress: FileAddress, descriptors: List<RuntimeSettingDescriptor>?, owner: SharedProjectRootEntity) {
  // Among the owner's entities, the first whose subgroup name matches is chosen, so later ones
  // with the same name are never touched.
  val extensionEntity = lookup(RuntimeSettingsExtensionEntity::owner, owner)
    .firstOrNull { it.group.presentableName == name }
  if (extensionEntity != null) {
    // A null descriptors argument leaves the stored list as it is instead of clearing it.
    descriptors?.let { extensionEntity.descriptors = it }
  } else {
    new(RuntimeSettingsExtensionEntity::class) {
      // On creation a null descriptors argument becomes an empty list.
      this.descriptors = descriptors ?: emptyList()
      this.group = SettingsGroup.Subgroup(name, SettingsGroups.TOOLCHAINS)
      this.owner = owner
      this.projectFileAddress = projectFileAddress
    }
  }
}
