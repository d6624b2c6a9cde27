/*
 * Backs each property of the runtime settings extension entity with a database attribute. Getters
 * read through RTget and cast the result, setters write through RTset, and both use the attribute
 * ids held by the schema object passed in.
 */
package fleet.toolchain.frontend.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.api.FileAddress
import fleet.frontend.settings.SettingsGroup

/**
 * The eid and initialized flag pass unchanged to BaseEntity, while the schema supplies the
 * attribute ids.
 */
class RuntimeSettingsExtensionEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: RuntimeSettingsExtensionEntityGeneratedSchema) : BaseEntity(eid, RuntimeSettingsExtensionEntity::class, initialized), RuntimeSettingsExtensionEntity {

  /**
   * The cast can't check the list's element type, so a wrong element type shows only when an
   * element is used.
   */
  override var descriptors: List<RuntimeSettingDescriptor> get() = RTget(this, entitySchema.descriptorsAttr) as List<RuntimeSettingDescriptor>; set(value) { RTset(this, entitySchema.descriptorsAttr, value) }

  override var group: SettingsGroup.Subgroup get() = RTget(this, entitySchema.groupAttr) as SettingsGroup.Subgroup; set(value) { RTset(this, entitySchema.groupAttr, value) }

  override var owner: Entity get() = RTget(this, entitySchema.ownerAttr) as Entity; set(value) { RTset(this, entitySchema.ownerAttr, value) }

  override var projectFileAddress: FileAddress get() = RTget(this, entitySchema.projectFileAddressAttr) as FileAddress; set(value) { RTset(this, entitySchema.projectFileAddressAttr, value) }
}
