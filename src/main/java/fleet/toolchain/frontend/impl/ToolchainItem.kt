package fleet.toolchain.frontend.impl

import fleet.toolchain.protocol.ToolchainDescription

/** An item of the Go-to toolchain panel. */
sealed interface ToolchainItem {
  object AddToolchain : ToolchainItem

  data class SingleEntry(val toolchain: ToolchainDescription) : ToolchainItem
}
