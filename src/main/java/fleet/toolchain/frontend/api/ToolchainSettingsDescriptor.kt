/*
 * Registers a toolchain settings descriptor in a contribution scope by creating a
 * ToolchainDescriptorBuilderEntity that holds the key, subgroup, display name and builder lambda.
 */
package fleet.toolchain.frontend.api

import fleet.frontend.settings.SettingsGroup
import fleet.kernel.plugins.ContributionPoint
import fleet.kernel.plugins.ContributionScope
import fleet.toolchain.frontend.impl.ToolchainDescriptorBuilderEntity
import fleet.toolchain.protocol.ToolchainKey

@Suppress("DEPRECATION")
@ContributionPoint
fun ContributionScope.toolchainSettingsDescriptor(
  key: ToolchainKey,
  group: SettingsGroup.Subgroup,
  name: String,
  descriptor: ToolchainDescriptorBuilder.() -> ToolchainDescriptorBuilder.Transformer,
) {
  // The receiver scope is passed as the change scope for the new entity.
  ToolchainDescriptorBuilderEntity.new(
    changeScope = this,
    key = key,
    group = group,
    name = name,
    descriptor = descriptor,
  )
}
