package fleet.toolchain.frontend.api

import fleet.common.fs.trimFileAddress
import fleet.toolchain.protocol.ToolchainDescription

/** Presents a toolchain by its trimmed file address. */
internal object DefaultPresentablePath : (ToolchainDescription) -> String {
  /**
   * Shows the file address alone, ignoring the toolchain's name and properties.
   */
  override fun invoke(toolchainDescription: ToolchainDescription): String = toolchainDescription.fileAddress.trimFileAddress(true)
}
