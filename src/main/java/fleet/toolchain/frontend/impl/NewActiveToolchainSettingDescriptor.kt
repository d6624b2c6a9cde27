/*
 * Creates, inside a change scope, one ActiveToolchainSettingDescriptorEntity that ties an active
 * toolchain binding to a runtime setting descriptor built from a descriptor builder. The
 * constructor captures the binding, builder, bound host-or-root and plugin scope, and invoke reads
 * them to fill the entity's binding, group and descriptor. Adding, removing and the settings key
 * are present only when the builder's transformer is a Transformer.Impl; otherwise they are null.
 */
package fleet.toolchain.frontend.impl

import com.jetbrains.rhizomedb.ChangeScope

import fleet.kernel.plugins.PluginScope
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.frontend.api.RuntimeSettingDescriptor
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder

/**
 * Implements the function type (ChangeScope) -> Unit, so an instance can be run wherever a change
 * function is taken.
 */
internal class NewActiveToolchainSettingDescriptor(
  private val binding: ActiveToolchainBindEntity,
  private val builder: ToolchainDescriptorBuilderEntity,
  private val boundEntity: HostOrRoot,
  private val pluginScope: PluginScope,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // Each call makes a new entity, so invoking twice leaves two descriptors for the same binding.
    change.new(ActiveToolchainSettingDescriptorEntity) {
      set(ActiveToolchainSettingDescriptorEntity.Binding, binding)
      set(ActiveToolchainSettingDescriptorEntity.Group, builder.group)
      set(ActiveToolchainSettingDescriptorEntity.Descriptor, RuntimeSettingDescriptor(
        name = builder.name,
        owner = boundEntity,
        kind = binding.rule.kind,
        onRuntimeSelected = OverrideToolchainSelection(pluginScope, binding, boundEntity),
        defaultSelection = LookupToolchainSelection(boundEntity, binding),
        presentablePath = PresentablePath(builder),
        presentableName = PresentableName(builder),
        addRuntime = (builder.transformer as? ToolchainDescriptorBuilder.Transformer.Impl)?.let { AddToolchainToSettings(it, binding, builder) },
        addButtonTitle = builder.addButtonText,
        validationMessage = MissingToolchainValidationMessage(builder),
        removeRuntime = (builder.transformer as? ToolchainDescriptorBuilder.Transformer.Impl)?.let { RemoveToolchainFromSettings(it) },
        forceCustomFileDialog = builder.forceCustomFileDialog,
        settingsKey = (builder.transformer as? ToolchainDescriptorBuilder.Transformer.Impl)?.settingsKey,
        isLegacyImpl = false,
      ))
    }
  }
}
