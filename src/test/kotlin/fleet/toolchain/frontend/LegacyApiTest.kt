/*
 * Covers the deprecated runtime-settings API, whose warnings the suppression silences. It checks a
 * legacy descriptor reading runtimes from a shared runtime entity. It checks the extension entity
 * that createOrUpdateRuntimeSettingsExtensionEntity makes once per name and then updates. It also
 * checks the decoding of project meta into detected and overridden toolchains.
 */
package fleet.toolchain.frontend

import com.jetbrains.rhizomedb.Db
import fleet.common.project.ProjectMetaEntity
import fleet.frontend.settings.SettingsGroup
import fleet.frontend.settings.SettingsGroups
import fleet.kernel.change
import fleet.toolchain.common.api.SharedRuntimeEntity
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.durableId
import fleet.toolchain.frontend.api.RuntimeDescriptionSelection
import fleet.toolchain.frontend.api.RuntimeSettingDescriptor
import fleet.toolchain.frontend.api.RuntimeSettingsExtensionEntity
import fleet.toolchain.frontend.api.RuntimeSettingsExtensionEntityGeneratedImpl
import fleet.toolchain.frontend.api.createOrUpdateRuntimeSettingsExtensionEntity
import fleet.toolchain.frontend.api.toRuntimeDescriptionSelection
import fleet.toolchain.protocol.toJsonElement
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

@Suppress("DEPRECATION")
class LegacyApiTest : HostTest() {
  @Test
  fun `the extension entity is made for a new name and updated for a known one, and legacy runtimes come from shared runtimes`() = hostTest {
    val root = root()
    change {
      // Keys the shared runtimes by the root owner's durable id and the kind, which the legacy
      // descriptor for this root and kind reads back.
      new(SharedRuntimeEntity) {
        set(SharedRuntimeEntity.kindIndexAttr, HostOrRoot.Root(root).durableId to kind)
        set(SharedRuntimeEntity.Runtimes, listOf(jdk21, jdk17))
      }
    }
    val descriptor = RuntimeSettingDescriptor(
      name = "JDK", owner = root, kind = kind, onRuntimeSelected = {}, defaultSelection = { null },
      presentableName = { it.name }, addButtonTitle = "Add JDK", isLegacyImpl = true,
    )
    // The stored order, jdk21 then jdk17, is kept.
    assertEquals(listOf(jdk21, jdk17), descriptor.runtimes)

    val address = file("work/app/.fleet")
    // A null descriptor list creates the entity with no descriptors and the group Subgroup(name,
    // TOOLCHAINS).
    change { createOrUpdateRuntimeSettingsExtensionEntity("JDK", address, null, root) }
    val extension = Db.all(RuntimeSettingsExtensionEntity::class).single()
    assertIs<RuntimeSettingsExtensionEntityGeneratedImpl>(extension)
    assertEquals(listOf(SettingsGroup.Subgroup("JDK", SettingsGroups.TOOLCHAINS), address, emptyList<Any>(), root),
                 listOf(extension.group, extension.projectFileAddress, extension.descriptors, extension.owner))
    // A list replaces the descriptors, and the later null call keeps them rather than clearing
    // them; only one entity exists throughout.
    change { createOrUpdateRuntimeSettingsExtensionEntity("JDK", address, listOf(descriptor), root) }
    change { createOrUpdateRuntimeSettingsExtensionEntity("JDK", address, null, root) }
    assertEquals(listOf(listOf(descriptor)), Db.all(RuntimeSettingsExtensionEntity::class).map { it.descriptors })
    // A new name makes a second entity, listed after the first.
    change { createOrUpdateRuntimeSettingsExtensionEntity("Python", address, null, root) }
    assertEquals(listOf("JDK", "Python"), Db.all(RuntimeSettingsExtensionEntity::class).map { it.group.presentableName })
  }

  @Test
  fun `project meta decodes into the detected and the overridden toolchain, either absent`() {
    // The meta's base value is the detected toolchain; overriddenValue starts absent.
    val meta = ProjectMetaEntity("local", "jdk", jdk17.toJsonElement())
    assertEquals(RuntimeDescriptionSelection(jdk17, null), meta.toRuntimeDescriptionSelection())
    meta.overriddenValue = jdk21.toJsonElement()
    assertEquals(RuntimeDescriptionSelection(jdk17, jdk21), meta.toRuntimeDescriptionSelection())
    // Either side decodes to null when absent.
    meta.baseValue = null
    assertEquals(RuntimeDescriptionSelection(null, jdk21), meta.toRuntimeDescriptionSelection())
  }
}
