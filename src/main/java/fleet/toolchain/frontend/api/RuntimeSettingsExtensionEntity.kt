package fleet.toolchain.frontend.api

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress
import fleet.frontend.settings.SettingsGroup

@Deprecated("Use ContributionScope.toolchainSettingsDescriptor instead")
interface RuntimeSettingsExtensionEntity : LegacyEntity {
  var group: SettingsGroup.Subgroup
  var projectFileAddress: FileAddress
  var descriptors: List<RuntimeSettingDescriptor>

  @CascadeDeleteBy
  var owner: Entity
}
