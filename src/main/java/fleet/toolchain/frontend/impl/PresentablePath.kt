/*
 * Maps a toolchain description to the path string the builder presents for it.
 */
package fleet.toolchain.frontend.impl

import fleet.toolchain.protocol.ToolchainDescription

internal class PresentablePath(private val builder: ToolchainDescriptorBuilderEntity) : (ToolchainDescription) -> String {
    override fun invoke(it: ToolchainDescription): String = builder.present(it).path
}
