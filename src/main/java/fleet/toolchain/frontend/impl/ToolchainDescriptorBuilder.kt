/*
 * Pairs each active toolchain binding with the descriptor builder stored under the same key, and
 * builds display presenters for toolchain descriptions. The worker reacts to binding entities,
 * drops those without a builder and deduplicates the pairs before recording a descriptor for each
 * one. The presenter starts from the description's name and trimmed path, then lets the builder's
 * optional hook adjust it.
 */
package fleet.toolchain.frontend.impl

import com.jetbrains.rhizomedb.entity
import fleet.common.fs.trimFileAddress
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.rete.collect
import fleet.kernel.rete.distinct
import fleet.kernel.rete.each
import fleet.kernel.rete.mapNotNull
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder
import fleet.toolchain.protocol.ToolchainDescription

suspend fun activeBindingDescriptorsWorker(pluginScope: PluginScope) {
  each(ActiveToolchainBindEntity)
    .mapNotNull { bind ->
      ToolchainDescriptorBuilderEntity.Key.entity(bind.key).let { builder -> if (builder != null) bind to builder else null }
    }
    .distinct()
    .collect { (activeToolchainBind, descriptorBuilder) ->
      val boundEntity = activeToolchainBind.boundEntity
      // Each distinct binding and builder pair produces one change that creates the setting
      // descriptor for the bound entity.
      change(NewActiveToolchainSettingDescriptor(activeToolchainBind, descriptorBuilder, boundEntity, pluginScope))
    }
}

fun ToolchainDescriptorBuilderEntity.present(description: ToolchainDescription): ToolchainDescriptorBuilder.Presenter {
  val presentation = object : ToolchainDescriptorBuilder.Presenter {
    override var title: String = description.name
    override var path: String = description.fileAddress.trimFileAddress(true)

    // The value stays null until it is set explicitly, so the status bar title follows the current
    // title. For example, if the title is later changed to "JDK 17", it reads "JDK 17".
    private var configuredStatusBarTitle: String? = null

    override var statusBarTitle: String
      get() = configuredStatusBarTitle ?: title
      set(value) {
        configuredStatusBarTitle = value
      }
  }
  // The hook runs after the defaults are assigned, so it can override the title, path or status
  // bar title. Without a hook the defaults are kept.
  presenter?.let { presentationModifier ->
    presentationModifier(presentation, description)
  }
  return presentation
}
