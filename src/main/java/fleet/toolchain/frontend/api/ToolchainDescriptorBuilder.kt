package fleet.toolchain.frontend.api

import fleet.api.FileAddress
import fleet.common.settings.SettingsKey
import fleet.toolchain.protocol.ToolchainDescription

/** Configures a toolchain settings descriptor: [ContributionScope.toolchainSettingsDescriptor] hands it its block. */
interface ToolchainDescriptorBuilder {
  var longName: String
  var addButtonText: String
  var missingToolchainMessage: String?
  var forceCustomFileDialog: Boolean

  /** Changes how each toolchain is presented. */
  fun presenter(presenter: Presenter.(ToolchainDescription) -> Unit)

  interface Presenter {
    var title: String
    var path: String
    var statusBarTitle: String
  }

  /** Where toolchains added from a file are stored in settings, if anywhere. */
  sealed interface Transformer {
    /** Stores the value that [transform] makes of a file under [settingsKey]; a null value adds nothing. */
    class Impl(val settingsKey: SettingsKey<out List<Any?>>, val transform: (FileAddress) -> Any?) : Transformer

    object None : Transformer
  }
}
