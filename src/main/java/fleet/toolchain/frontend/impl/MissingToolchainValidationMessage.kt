/*
 * Validation callback that returns the builder's missing-toolchain message when no toolchain is
 * chosen, and no message otherwise.
 */
package fleet.toolchain.frontend.impl

import fleet.toolchain.protocol.ToolchainDescription

internal class MissingToolchainValidationMessage(private val builder: ToolchainDescriptorBuilderEntity) : (ToolchainDescription?) -> String? {
    override fun invoke(it: ToolchainDescription?) = if (it == null) builder.missingToolchainMessage else null
}
