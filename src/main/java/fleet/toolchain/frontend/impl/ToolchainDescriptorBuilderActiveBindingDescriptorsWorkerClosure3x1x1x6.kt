package fleet.toolchain.frontend.impl

import fleet.toolchain.protocol.ToolchainDescription

internal class ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x6(private val builder: ToolchainDescriptorBuilderEntity) : (ToolchainDescription) -> String {
    override fun invoke(it: ToolchainDescription) = builder.present(it).title
}
