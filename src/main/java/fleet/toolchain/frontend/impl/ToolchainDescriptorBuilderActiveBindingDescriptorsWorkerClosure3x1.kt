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
      set(ActiveToolchainSettingDescriptorEntity.Binding, binding)
      set(ActiveToolchainSettingDescriptorEntity.Group, builder.group)
      set(ActiveToolchainSettingDescriptorEntity.Descriptor, RuntimeSettingDescriptor(
        name = builder.name,
        owner = boundEntity,
        kind = binding.rule.kind,
        onRuntimeSelected = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x3(pluginScope, binding, boundEntity),
        defaultSelection = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x4(boundEntity, binding),
        presentablePath = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x5(builder),
        presentableName = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x6(builder),
        addRuntime = (builder.transformer as? ToolchainDescriptorBuilder.Transformer.Impl)?.let { ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x1x1(it, binding, builder) },
        addButtonTitle = builder.addButtonText,
        validationMessage = ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x7(builder),
        removeRuntime = (builder.transformer as? ToolchainDescriptorBuilder.Transformer.Impl)?.let { ToolchainDescriptorBuilderActiveBindingDescriptorsWorkerClosure3x1x1x2x1(it) },
        forceCustomFileDialog = builder.forceCustomFileDialog,
        settingsKey = (builder.transformer as? ToolchainDescriptorBuilder.Transformer.Impl)?.settingsKey,
        isLegacyImpl = false,
      ))
    }
  }
}
