/*
 * Turns a project meta entity's base and overridden values into toolchain descriptors, returned as
 * the detected and overridden sides of one selection.
 */
package fleet.toolchain.frontend.api

import fleet.common.project.ProjectMetaEntity
import fleet.toolchain.protocol.toToolchainDescriptor

@Deprecated("Part of old RuntimeSettingDescriptor API. Use ContributionScope.toolchainSettingsDescriptor instead")
fun ProjectMetaEntity.toRuntimeDescriptionSelection(): RuntimeDescriptionSelection {
  // A null value on either side becomes a null field, through the safe call.
  return RuntimeDescriptionSelection(
    detected = baseValue?.toToolchainDescriptor(),
    overridden = overriddenValue?.toToolchainDescriptor()
  )
}
