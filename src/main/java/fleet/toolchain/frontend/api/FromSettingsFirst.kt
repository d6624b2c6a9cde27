/*
 * Orders toolchain descriptions so those whose properties mark them as from settings come before
 * all others.
 */
package fleet.toolchain.frontend.api

import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.isFromSettings

/** Puts toolchains coming from settings first. */
class FromSettingsFirst : Comparator<ToolchainDescription> {
  /**
   * The arguments are swapped because compareValues puts false before true, and swapping puts true
   * first.
   */
  override fun compare(a: ToolchainDescription, b: ToolchainDescription): Int =
    compareValues(b.properties.isFromSettings(), a.properties.isFromSettings())
}
