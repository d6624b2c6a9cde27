/*
 * Checks toolchain settings descriptors on a freshly loaded host: a contributed builder block
 * registers a builder entity holding the block's values or their defaults, and presents toolchains
 * through its presenter. A worker makes one runtime descriptor for each binding whose key has a
 * registered builder, and that descriptor lists, selects, adds and removes runtimes. Each test
 * runs in hostTest, where bind supplies detected toolchains plus a settings provider and
 * descriptorOf waits for the worker. Stored paths live in the hostSettings map by host id, which
 * the tests fill directly.
 */
package fleet.toolchain.frontend

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.getRequired
import example.JdkPlugin
import example.jdkKey
import example.jdksSettingsKey
import fleet.common.project.ProjectMetaEntity
import fleet.common.project.lookupMeta
import fleet.common.project.lookupProjectRootMetaEntity
import fleet.common.settings.hostSettings
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.settings.SettingsGroup
import fleet.frontend.settings.SettingsGroups
import fleet.kernel.change
import fleet.kernel.plugins.loadPlugin
import fleet.kernel.waitFor
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.ToolchainBindingRule
import fleet.toolchain.common.impl.bindToolchain
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder
import fleet.toolchain.frontend.api.toolchainSettingsDescriptor
import fleet.toolchain.frontend.impl.ActiveToolchainSettingDescriptorEntity
import fleet.toolchain.frontend.impl.ToolchainDescriptorBuilderEntity
import fleet.toolchain.frontend.impl.present
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKey
import fleet.toolchain.protocol.isFromSettings
import fleet.toolchain.protocol.toJsonElement
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DescriptorsTest : HostTest() {
  /**
   * Subgroup of the toolchains settings group used for the Python descriptors; the first test
   * expects the builder to keep it unchanged.
   */
  private val group = SettingsGroup.Subgroup("Python", SettingsGroups.TOOLCHAINS)

  @Test
  fun `registers a descriptor with what the block sets, and presents toolchains through its presenter`() = hostTest {
    contribute {
      // The block's last expression, Transformer.None, is its value, so this descriptor stores no
      // added file in settings.
      toolchainSettingsDescriptor(ToolchainKey("python"), group, "Python") {
        longName = "Python interpreter"
        addButtonText = "Add interpreter"
        missingToolchainMessage = "No interpreter"
        forceCustomFileDialog = false
        // Only title is set; the assertions below show that path still comes from the file address
        // and statusBarTitle follows the title the presenter set.
        presenter { title = "Python ${it.name}" }
        ToolchainDescriptorBuilder.Transformer.None
      }
    }
    // Builders are keyed by ToolchainKey; the non-null assertion fails here if contributing did
    // not register one.
    val builder = entity(ToolchainDescriptorBuilderEntity.Key, ToolchainKey("python"))!!
    assertEquals(listOf("Python", "Python interpreter", "Add interpreter", "No interpreter"),
                 listOf(builder.name, builder.longName, builder.addButtonText, builder.missingToolchainMessage))
    assertEquals(group, builder.group)
    assertEquals(false, builder.forceCustomFileDialog)
    val presentation = builder.present(jdk17)
    // jdk17's address segments usr, lib, jvm and 17 join into the path /usr/lib/jvm/17, and the
    // status-bar title equals the title.
    assertEquals(listOf("Python JDK 17", "/usr/lib/jvm/17", "Python JDK 17"), listOf(presentation.title, presentation.path, presentation.statusBarTitle))
    // Once statusBarTitle is set explicitly, a later change of title no longer changes it, which
    // the next assertion checks.
    presentation.statusBarTitle = "Status"
    presentation.title = "Other"
    assertEquals("Status", presentation.statusBarTitle)
  }

  @Test
  fun `a descriptor whose block sets nothing takes the defaults`() = hostTest {
    // The block gives only its transformer, so every other property keeps its default.
    contribute { toolchainSettingsDescriptor(ToolchainKey("python"), group, "Python") { ToolchainDescriptorBuilder.Transformer.None } }
    val builder = entity(ToolchainDescriptorBuilderEntity.Key, ToolchainKey("python"))!!
    // Defaults: longName falls back to the name, addButtonText is "Add " followed by the name, and
    // there is no missing-toolchain message.
    assertEquals(listOf("Python", "Add Python", null), listOf(builder.longName, builder.addButtonText, builder.missingToolchainMessage))
    assertEquals(true, builder.forceCustomFileDialog)
    assertNull(builder.presenter)
    // With no presenter the title is the toolchain's own name, and jdk21's address gives the path
    // /opt/jdk-21.
    val presentation = builder.present(jdk21)
    assertEquals(listOf("JDK 21", "/opt/jdk-21", "JDK 21"), listOf(presentation.title, presentation.path, presentation.statusBarTitle))
  }

  @Test
  fun `the worker makes one descriptor for each binding with a registered key, also for later ones`() = hostTest(withJdkPlugin = false) {
    val first = bind(HostOrRoot.Root(root()))
    // A python-key binding whose key never gets a builder, so it must never get a descriptor.
    val other = change { bindToolchain(ToolchainKey("python"), HostOrRoot.Host("local"), ToolchainBindingRule(kind)) }
    // settle gives the worker its chance to run, so the empty check below is meaningful rather
    // than premature.
    settle()
    assertTrue(Db.all(ActiveToolchainSettingDescriptorEntity::class).isEmpty())
    // Registers the JDK builder only now, after the first binding already exists.
    loadPlugin(host, JdkPlugin)
    val descriptor = descriptorOf(first)
    assertEquals(listOf("JDK", "Add JDK"), listOf(descriptor.name, descriptor.addButtonTitle))
    // The descriptor's owner is the entity the binding is bound to, here the project root.
    assertEquals(first.boundEntity, descriptor.owner)
    assertEquals(jdksSettingsKey, descriptor.settingsKey)
    // A binding made after the builder is registered also gets its descriptor.
    val second = bind(HostOrRoot.Host("remote"))
    descriptorOf(second)
    settle()
    val bindings = Db.all(ActiveToolchainSettingDescriptorEntity::class).map { it.getRequired(ActiveToolchainSettingDescriptorEntity.Binding) }
    // Db.all keeps insertion order, so the two JDK bindings appear in creation order and nothing
    // else owns a descriptor.
    assertEquals(listOf(first, second), bindings)
    assertTrue(other !in bindings)
  }

  @Test
  fun `runtimes put settings first, keep one per address and group, and keep the selection over its twin`() = hostTest {
    val root = root()
    // The detector reports jdk17 twice at one address under different names, plus jdk21.
    val binding = bind(HostOrRoot.Root(root), listOf(jdk17, jdk21, jdk17.copy(name = "JDK 17 again")))
    // Both detected paths are also stored in the local host's settings, so each address has a
    // settings entry too.
    hostSettings["local"] = mutableMapOf(jdksSettingsKey.name to listOf("/usr/lib/jvm/17", "/opt/jdk-21"))
    val descriptor = descriptorOf(binding)
    val fromSettings = descriptor.runtimes
    assertEquals(listOf(true, true, false), fromSettings.map { it.properties.isFromSettings() })
    // Settings entries lead, named by their last segment; jdk17 and its twin share the address of
    // the settings entry "17" and have no group, so both drop, while jdk21 has the group
    // Downloaded and stays beside "jdk-21".
    assertEquals(listOf("17", "jdk-21", "JDK 21"), fromSettings.map { it.name })
    change { add(ProjectMetaEntity(root, jdkKey.key, jdk17.toJsonElement())) }
    // Once the root's meta records jdk17 as detected, the selected JDK 17 is kept instead of its
    // settings twin "17", leaving "jdk-21" as the only settings entry ahead of it.
    assertEquals(listOf("jdk-21", "JDK 17", "JDK 21"), descriptor.runtimes.map { it.name })
  }

  @Test
  fun `selecting overrides the bound root's meta, and selecting null clears it`() = hostTest {
    val root = root()
    val descriptor = descriptorOf(bind(HostOrRoot.Root(root)))
    change { add(ProjectMetaEntity(root, jdkKey.key, jdk17.toJsonElement())) }
    // The override is written asynchronously, hence the waitFor before reading the meta.
    descriptor.onRuntimeSelected(jdk21)
    waitFor { lookupMeta(root, jdkKey.key)?.overriddenValue != null }
    // The configurator recorded is "maven", the one named in the rule that bind creates.
    assertEquals("maven", lookupMeta(root, jdkKey.key)!!.configurator)
    // defaultSelection reads the meta back: jdk17 as the detected value and jdk21 as the override.
    assertEquals(jdk17 to jdk21, descriptor.defaultSelection()!!.let { it.detected to it.overridden })
    // Passing null removes the override but leaves the detected jdk17 in place.
    descriptor.onRuntimeSelected(null)
    waitFor { lookupMeta(root, jdkKey.key)?.overriddenValue == null }
    assertEquals(jdk17 to null, descriptor.defaultSelection()!!.let { it.detected to it.overridden })
  }

  @Test
  fun `selecting on a host binding overrides the host's meta`() = hostTest {
    val descriptor = descriptorOf(bind(HostOrRoot.Host("remote")))
    // A host binding has no meta before anything is selected, so there is no default selection.
    assertNull(descriptor.defaultSelection())
    descriptor.onRuntimeSelected(jdk21)
    // Selecting creates the meta entity keyed by the host id "remote" and the JDK key.
    waitFor { lookupProjectRootMetaEntity("remote", jdkKey.key) != null }
    assertEquals(jdk21, descriptor.defaultSelection()!!.overridden)
  }

  @Test
  fun `adding a file stores its value in settings and returns the reported toolchain, removing drops it`() = hostTest {
    val descriptor = descriptorOf(bind(HostOrRoot.Root(root())))
    // addRuntime is non-null for the JDK descriptor; the returned toolchain is named by the file's
    // last segment, addressed at the file and marked fromSettings.
    val added = descriptor.addRuntime!!(file("opt/jdk-22"))!!
    assertEquals(ToolchainDescription("jdk-22", file("opt/jdk-22"), mapOf("fromSettings" to "true")), added)
    // The path goes to the settings of host "local", the root's host, as the only entry.
    assertEquals(listOf("/opt/jdk-22"), hostSettings["local"]!![jdksSettingsKey.name])
    // A new settings entry leads the runtimes list.
    assertEquals(added, descriptor.runtimes.first())
    descriptor.removeRuntime!!(file("opt/jdk-22"))
    // Removing leaves an empty list under the key rather than deleting the key.
    assertEquals(emptyList<Any>(), hostSettings["local"]!![jdksSettingsKey.name])
    assertTrue(added !in descriptor.runtimes)
  }

  @Test
  fun `adding a file already in settings warns of the duplicate, and a file without a value adds nothing`() = hostTest {
    contribute {
      toolchainSettingsDescriptor(ToolchainKey("python"), SettingsGroup.Subgroup("Python", SettingsGroups.TOOLCHAINS), "Python") {
        longName = "Python interpreter"
        // The transform yields the last segment only when it starts with "python", otherwise null.
        ToolchainDescriptorBuilder.Transformer.Impl(jdksSettingsKey) { file -> file.path.last().takeIf { it.startsWith("python") } }
      }
    }
    val binding = change { bindToolchain(ToolchainKey("python"), HostOrRoot.Host("local"), ToolchainBindingRule(kind)) }
    val descriptor = descriptorOf(binding)
    // ruby maps to null, so nothing is added and the local host gets no settings map at all.
    assertNull(descriptor.addRuntime!!(file("usr/bin/ruby")))
    assertNull(hostSettings["local"])
    hostSettings["local"] = mutableMapOf(jdksSettingsKey.name to listOf("python3"))
    // python3 is already stored, so adding it again returns null and leaves the list unchanged.
    assertNull(descriptor.addRuntime!!(file("usr/bin/python3")))
    assertEquals(listOf("python3"), hostSettings["local"]!![jdksSettingsKey.name])
    // Exactly one warning is raised, its title built from the longName "Python interpreter".
    val warning = Db.all(NotificationEntity::class).single()
    assertEquals("Duplicate Python interpreter detected" to NotificationIcon.warning, warning.title to warning.icon)
  }
}
