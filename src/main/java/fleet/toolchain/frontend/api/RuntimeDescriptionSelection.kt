/*
 * Pairs a detected toolchain with an optional overriding one, either of which may be null.
 */
package fleet.toolchain.frontend.api

import fleet.toolchain.protocol.ToolchainDescription

@Deprecated("Part of old RuntimeSettingDescriptor API. Use ContributionScope.toolchainSettingsDescriptor instead")
data class RuntimeDescriptionSelection(
  val detected: ToolchainDescription?,
  val overridden: ToolchainDescription?,
)
