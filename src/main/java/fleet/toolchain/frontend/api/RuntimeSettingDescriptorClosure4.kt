package fleet.toolchain.frontend.api

import fleet.toolchain.protocol.ToolchainDescription

/** Provides no value for any toolchain. */
internal object RuntimeSettingDescriptorClosure4 : (ToolchainDescription?) -> Nothing? {
  override fun invoke(toolchainDescription: ToolchainDescription?): Nothing? = null
}
