package fleet.toolchain.frontend.impl

import com.jetbrains.rhizomedb.ChangeScope

import fleet.kernel.plugins.PluginScope
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.frontend.api.RuntimeSettingDescriptor
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder

internal class ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1(
  private val binding: ActiveToolchainBindEntity,
  private val builder: ToolchainDescriptorBuilderEntity,
  private val boundEntity: HostOrRoot,
  private val pluginScope: PluginScope,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    change.new(ActiveToolchainSettingDescriptorEntity) {
      set(ActiveToolchainSettingDescriptorEntity.binding, binding)
      set(ActiveToolchainSettingDescriptorEntity.group, builder.group)
      set(ActiveToolchainSettingDescriptorEntity.descriptor, RuntimeSettingDescriptor(
        path = builder.name,
        boundedEntity = boundEntity,
        kind = binding.rule.kind,
        callback = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x3(pluginScope, binding, boundEntity),
        addPluginHandler = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x4(boundEntity, binding),
        fetchValue = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x5(builder),
        putValue = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x6(builder),
        valueHandler = (builder.transformer as? ToolchainDescriptorBuilder.Transformer.Impl)?.let { ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x1x1(it, binding, builder) },
        addButtonText = builder.addButtonText,
        changeValueHandler = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x7(builder),
        addHandler = (builder.transformer as? ToolchainDescriptorBuilder.Transformer.Impl)?.let { ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x2x1(it) },
        shouldForceCustomFileDialog = builder.forceCustomFileDialog,
        settingsKey = (builder.transformer as? ToolchainDescriptorBuilder.Transformer.Impl)?.settingsKey,
        isRequired = false,
      ))
    }
  }
}
