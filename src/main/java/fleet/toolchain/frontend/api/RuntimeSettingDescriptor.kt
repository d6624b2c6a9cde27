/*
 * Describes one toolchain-kind setting for a host or project root, with callbacks for selecting,
 * naming, validating, adding and removing runtimes. It also computes the list of runtimes to
 * offer. The runtimes getter gathers candidates from one of two sources, orders them, and drops
 * duplicates that clash with the current default selection.
 */
package fleet.toolchain.frontend.api

import com.jetbrains.rhizomedb.entities
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.settings.SettingsKey
import fleet.compose.theme.text.TextMatching
import fleet.toolchain.common.api.SharedRuntimeEntity
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.durableId
import fleet.toolchain.common.impl.getProvidedToolchains
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKind
import fleet.toolchain.protocol.group
import noria.NoriaContext

/**
 * The owner and kind decide which runtimes are listed. The other properties are callbacks and
 * display options supplied by the caller.
 */
@Deprecated("Use ContributionScope.toolchainSettingsDescriptor instead")
data class RuntimeSettingDescriptor(
  val name: String,
  val owner: HostOrRoot,
  val kind: ToolchainKind,
  val onRuntimeSelected: (ToolchainDescription?) -> Unit,
  val defaultSelection: () -> RuntimeDescriptionSelection?,
  val path: ((ToolchainDescription) -> ProtocolPath)? = null,
  val presentablePath: (ToolchainDescription) -> String = DefaultPresentablePath,
  val presentableName: (ToolchainDescription) -> String,
  val addRuntime: (suspend (FileAddress) -> ToolchainDescription?)? = null,
  val addButtonTitle: String,
  val additionalSettingsRenderer: ((NoriaContext, TextMatching.Matcher, RuntimeSettingDescriptor) -> Unit)? = null,
  val validationMessage: (ToolchainDescription) -> String? = NoValidationMessage,
  val removeRuntime: (suspend (FileAddress) -> Unit)? = null,
  val forceCustomFileDialog: Boolean = false,
  val settingsKey: SettingsKey<*>? = null,
  // When set, runtimes are read from SharedRuntimeEntity instead of the provided toolchains.
  val isLegacyImpl: Boolean = true,
) {
  /**
   * Lets callers pass a project root directly. It is wrapped as HostOrRoot.Root, and every other
   * argument is forwarded unchanged.
   */
  constructor(
    name: String,
    owner: SharedProjectRootEntity,
    kind: ToolchainKind,
    onRuntimeSelected: (ToolchainDescription?) -> Unit,
    defaultSelection: () -> RuntimeDescriptionSelection?,
    path: ((ToolchainDescription) -> ProtocolPath)? = null,
    presentablePath: (ToolchainDescription) -> String = DefaultPresentablePath,
    presentableName: (ToolchainDescription) -> String,
    addRuntime: (suspend (FileAddress) -> ToolchainDescription?)? = null,
    addButtonTitle: String,
    additionalSettingsRenderer: ((NoriaContext, TextMatching.Matcher, RuntimeSettingDescriptor) -> Unit)? = null,
    validationMessage: (ToolchainDescription) -> String? = NoValidationMessage,
    removeRuntime: (suspend (FileAddress) -> Unit)? = null,
    forceCustomFileDialog: Boolean = false,
    settingsKey: SettingsKey<*>? = null,
    isLegacyImpl: Boolean = true,
  ) : this(
    name = name,
    owner = HostOrRoot.Root(owner),
    kind = kind,
    onRuntimeSelected = onRuntimeSelected,
    defaultSelection = defaultSelection,
    path = path,
    presentablePath = presentablePath,
    presentableName = presentableName,
    addRuntime = addRuntime,
    addButtonTitle = addButtonTitle,
    additionalSettingsRenderer = additionalSettingsRenderer,
    validationMessage = validationMessage,
    removeRuntime = removeRuntime,
    forceCustomFileDialog = forceCustomFileDialog,
    settingsKey = settingsKey,
    isLegacyImpl = isLegacyImpl,
  )

  /**
   * Computed once, at construction. Only the legacy branch uses it, as the lookup value for the
   * kind index.
   */
  private val key = owner.durableId to kind

  /**
   * A getter with no backing field, so each read queries entities again and calls defaultSelection
   * again.
   */
  val runtimes: List<ToolchainDescription>
    get() {
      // The sort by provider name and the flatten apply only to the else branch. Legacy entities
      // are flattened in index order.
      val unfiltered = if (isLegacyImpl) {
        SharedRuntimeEntity.kindIndexAttr.entities(key).flatMap { it.runtimes }
      } else getProvidedToolchains(owner, kind)
        .sortedWith(ByProviderName())
        .flatMap { it.toolchains }
      // The effective selection is the override when present, otherwise the detected runtime.
      val currentSelection = defaultSelection()?.let { it.overridden ?: it.detected }
      // The filter removes entries that share the selection's address and group but differ from
      // it. With X and S at the same address and group and S selected, X is dropped and S stays.
      // distinctBy then keeps the first entry per (fileAddress, group), so the settings-first sort
      // decides which copy survives.
      return unfiltered
        .sortedWith(FromSettingsFirst())
        .filterNot {
          // Filter out & distinct original runtimes and overridden runtimes with the same file address
          it.fileAddress == currentSelection?.fileAddress
          && it.properties.group == currentSelection.properties.group
          && it != currentSelection
        }
        .distinctBy { it.fileAddress to it.properties.group }
    }
}
