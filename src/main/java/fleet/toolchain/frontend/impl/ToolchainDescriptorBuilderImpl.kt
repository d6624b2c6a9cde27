/*
 * Holds the descriptor settings a descriptor block fills in, with defaults derived from the short
 * name.
 */
package fleet.toolchain.frontend.impl

import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder
import fleet.toolchain.protocol.ToolchainDescription

internal class ToolchainDescriptorBuilderImpl(name: String) : ToolchainDescriptorBuilder {
  override var longName: String = name
  /**
   * A name of "JDK" gives "Add JDK".
   */
  override var addButtonText: String = "Add $name"
  override var missingToolchainMessage: String? = null
  override var forceCustomFileDialog: Boolean = true

  /**
   * Stays null until presenter() is called; the receiver lambda is stored as a plain two-argument
   * function.
   */
  var myPresenter: ((ToolchainDescriptorBuilder.Presenter, ToolchainDescription) -> Unit)? = null

  override fun presenter(presenter: ToolchainDescriptorBuilder.Presenter.(ToolchainDescription) -> Unit) {
    myPresenter = presenter
  }
}
