package fleet.toolchain.frontend.api

import fleet.toolchain.protocol.ToolchainDescription

/** Provides no value for any toolchain. */
internal object NoValidationMessage : (ToolchainDescription?) -> Nothing? {
  /**
   * Returns null for every input, including null, so no toolchain ever gets a message.
   */
  override fun invoke(toolchainDescription: ToolchainDescription?): Nothing? = null
}
