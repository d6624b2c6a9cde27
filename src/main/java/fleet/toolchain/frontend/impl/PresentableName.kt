/*
 * Adapts a descriptor builder into a function returning the title its presenter gives a toolchain.
 */
package fleet.toolchain.frontend.impl

import fleet.toolchain.protocol.ToolchainDescription

internal class PresentableName(private val builder: ToolchainDescriptorBuilderEntity) : (ToolchainDescription) -> String {
    override fun invoke(it: ToolchainDescription) = builder.present(it).title
}
