/*
 * Registers the runtime settings extension entity's schema. It records the entity's supertypes,
 * attaches each interface property to any attribute already found for it, and declares all four
 * attributes under qualified names. It then returns a schema object that holds their ids and acts
 * as the factory for entity instances.
 */
package fleet.toolchain.frontend.api

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object RuntimeSettingsExtensionEntityGeneratedRegistrar : SchemaRegistrar {

  override fun SchemaBuilder.registerSchema(): EntityFactory {

    RTsuperclass(this, LegacyEntity::class)

    RTsuperclass(this, RuntimeSettingsExtensionEntity::class)

    // When no attribute is found for the property yet, the also block is skipped and nothing is
    // attached.
    RTfindAttribute(this, RuntimeSettingsExtensionEntity::group)?.also { _attr -> RTaddPropertyToAttribute(this, _attr, RuntimeSettingsExtensionEntity::group) }

    RTfindAttribute(this, RuntimeSettingsExtensionEntity::projectFileAddress)?.also { _attr -> RTaddPropertyToAttribute(this, _attr, RuntimeSettingsExtensionEntity::projectFileAddress) }

    RTfindAttribute(this, RuntimeSettingsExtensionEntity::descriptors)?.also { _attr -> RTaddPropertyToAttribute(this, _attr, RuntimeSettingsExtensionEntity::descriptors) }

    RTfindAttribute(this, RuntimeSettingsExtensionEntity::owner)?.also { _attr -> RTaddPropertyToAttribute(this, _attr, RuntimeSettingsExtensionEntity::owner) }

    // Each attribute name is the interface's qualified name followed by a slash and the property
    // name.
    RTdeclareAttribute(this, RuntimeSettingsExtensionEntity::descriptors, "fleet.toolchain.frontend.api.RuntimeSettingsExtensionEntity/descriptors", RTSchemaConstructor(false, false, false, false, false, false, true, false))

    RTdeclareAttribute(this, RuntimeSettingsExtensionEntity::group, "fleet.toolchain.frontend.api.RuntimeSettingsExtensionEntity/group", RTSchemaConstructor(false, false, false, false, false, false, true, false))

    // Owner's constructor flags differ from the other three attributes' flags in the second and
    // sixth positions.
    RTdeclareAttribute(this, RuntimeSettingsExtensionEntity::owner, "fleet.toolchain.frontend.api.RuntimeSettingsExtensionEntity/owner", RTSchemaConstructor(false, true, false, false, false, true, true, false))

    RTdeclareAttribute(this, RuntimeSettingsExtensionEntity::projectFileAddress, "fleet.toolchain.frontend.api.RuntimeSettingsExtensionEntity/projectFileAddress", RTSchemaConstructor(false, false, false, false, false, false, true, false))

    // This runs after the declarations, so each lookup should find its attribute, and the !!
    // throws if one doesn't. The ids are widened to Long in the order the schema constructor takes
    // them.
    return RuntimeSettingsExtensionEntityGeneratedSchema(RTfindAttribute(this, RuntimeSettingsExtensionEntity::descriptors)!!.toLong(), RTfindAttribute(this, RuntimeSettingsExtensionEntity::group)!!.toLong(), RTfindAttribute(this, RuntimeSettingsExtensionEntity::owner)!!.toLong(), RTfindAttribute(this, RuntimeSettingsExtensionEntity::projectFileAddress)!!.toLong())
  }
}
