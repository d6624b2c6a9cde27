/*
 * Writes a chosen toolchain, or its removal, into the metadata that LookupToolchainSelection
 * reads, using the same binding key and the same split between host and root targets.
 */
package fleet.toolchain.frontend.impl

import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.common.project.overrideMeta
import fleet.common.project.overrideProjectMeta
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.getHostId
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.toJsonElement

internal class OverrideToolchainSelection(
    private val pluginScope: PluginScope,
    private val binding: ActiveToolchainBindEntity,
    private val boundEntity: HostOrRoot,
) : (ToolchainDescription?) -> Unit {
    override fun invoke(description: ToolchainDescription?) {
        // The metadata write runs inside a saga on the binding within the plugin scope.
        pluginScope.saga(binding) {
            // A null description stores null as the value; for roots, the binding rule's
            // configurator is also passed, or null when the rule has none or more than one.
            when (boundEntity) {
                is HostOrRoot.Root -> overrideMeta(
                    boundEntity.root,
                    binding.key.key,
                    description?.toJsonElement(),
                    binding.rule.configurators.singleOrNull()
                )
                is HostOrRoot.Host -> overrideProjectMeta(
                    boundEntity.getHostId(),
                    binding.key.key,
                    description?.toJsonElement()
                )
            }
        }
    }
}
