/*
 * Stores a toolchain descriptor's configuration as a database entity, looked up by its toolchain
 * key. Each property reads through its companion attribute. Only the key is a serialized value;
 * the other attributes are transient and hold in-memory objects such as settings groups and
 * lambdas. The companion's new runs the caller's builder block first, then writes the collected
 * builder values and the returned transformer into one new entity within the given change scope.
 */
package fleet.toolchain.frontend.impl

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing

import fleet.frontend.settings.SettingsGroup
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKey

data class ToolchainDescriptorBuilderEntity(override val eid: EID) : Entity {
  val key: ToolchainKey by Key
  val group: SettingsGroup.Subgroup by Group
  val name: String by Name
  val longName: String by LongName
  val addButtonText: String by AddButtonText
  /**
   * Nullable because the attribute is optional, so a descriptor may have no missing-toolchain
   * message.
   */
  val missingToolchainMessage: String? by MissingToolchainMessage
  val forceCustomFileDialog: Boolean by ForceCustomFileDialog
  val presenter: ((ToolchainDescriptorBuilder.Presenter, ToolchainDescription) -> Unit)? by Presenter
  val transformer: ToolchainDescriptorBuilder.Transformer by Transformer

  companion object : EntityType<ToolchainDescriptorBuilderEntity>(ToolchainDescriptorBuilderEntity::class, ::ToolchainDescriptorBuilderEntity) {
    /**
     * UNIQUE indexing means a toolchain key identifies at most one descriptor entity, which is
     * what key-based entity lookups rely on.
     */
    val Key = requiredValue("key", ToolchainKey.serializer(), Indexing.UNIQUE)

    val Group = requiredTransient<SettingsGroup.Subgroup>("group")

    val Name = requiredTransient<String>("name")

    val LongName = requiredTransient<String>("longName")

    val AddButtonText = requiredTransient<String>("addButtonText")

    val MissingToolchainMessage = optionalTransient<String>("missingToolchainMessage")

    /**
     * The trailing lambda supplies true as the default when this attribute is not set.
     */
    val ForceCustomFileDialog = requiredTransient<Boolean>("forceCustomFileDialog") { true }

    val Presenter = optionalTransient<(ToolchainDescriptorBuilder.Presenter, ToolchainDescription) -> Unit>("presenter")

    val Transformer = requiredTransient<ToolchainDescriptorBuilder.Transformer>("transformer")

    internal fun new(
      changeScope: ChangeScope,
      key: ToolchainKey,
      group: SettingsGroup.Subgroup,
      name: String,
      descriptor: ToolchainDescriptorBuilder.() -> ToolchainDescriptorBuilder.Transformer,
    ) {
      val builder = ToolchainDescriptorBuilderImpl(name)
      // The block must run before the entity is created, because the builder's fields are only
      // filled in by it. Its return value becomes the stored transformer.
      val transformer = builder.descriptor()
      changeScope.new {
        it[ToolchainDescriptorBuilderEntity.Key] = key
        it[ToolchainDescriptorBuilderEntity.Group] = group
        it[ToolchainDescriptorBuilderEntity.Name] = name

        it[LongName] = builder.longName
        it[AddButtonText] = builder.addButtonText
        it[MissingToolchainMessage] = builder.missingToolchainMessage
        it[ForceCustomFileDialog] = builder.forceCustomFileDialog

        it[ToolchainDescriptorBuilderEntity.Presenter] = builder.myPresenter
        it[ToolchainDescriptorBuilderEntity.Transformer] = transformer
      }
    }
  }
}
