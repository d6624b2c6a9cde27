/*
 * Drives the Go-to toolchain panel through the ShowGotoToolchainPanel action and the provider it
 * shows. The tests check which groups, names, tails and icons the panel lists, and what confirming
 * an entry or the Add item does. They also check which binding the panel takes when the context
 * names none, and which suffix buttons each item renders. open performs the action and reads back
 * shownGotoProvider, so every reopen gives a new provider that reflects the current meta. Rendered
 * elements are found by their text and clicked through a HandlerScope on the same context.
 */
package fleet.toolchain.frontend

import com.jetbrains.rhizomedb.Db
import example.jdkKey
import example.jdksSettingsKey
import fleet.common.document.DocumentEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.project.ProjectMetaEntity
import fleet.common.project.lookupMeta
import fleet.common.settings.getOrCreateHostSettingsFile
import fleet.common.settings.hostSettings
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.editor.EditorEntity
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.layout.ViewEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.settings.SettingsGroup
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.ui.gotoPanel.shownGotoProvider
import fleet.kernel.change
import fleet.kernel.waitFor
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.ToolchainBindingRule
import fleet.toolchain.common.impl.bindToolchain
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder
import fleet.toolchain.frontend.api.toolchainSettingsDescriptor
import fleet.toolchain.frontend.impl.ToolchainGotoProvider
import fleet.toolchain.frontend.impl.ToolchainItem
import fleet.toolchain.frontend.impl.gotoToolchainBindingDataKey
import fleet.toolchain.protocol.ToolchainKey
import fleet.toolchain.protocol.toJsonElement
import kotlinx.coroutines.flow.first
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.performAction
import noria.ui.events.HandlerScope
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class GotoPanelTest : HostTest() {
  /**
   * One window for every action of a test: Add reads its pickedFile, and the settings link writes
   * its location.
   */
  private val window = WindowEntity()

  private fun open(context: ActionContext): ToolchainGotoProvider {
    // The window key is added on each open, so the action always has a window even when the
    // caller's context lacks one.
    performAction(context.put(FleetDataKeys.window, window), FleetActionIds.ShowGotoToolchainPanel.id)
    return shownGotoProvider as ToolchainGotoProvider
  }

  /**
   * Searches with an empty query and takes the groups of the first result the flow emits.
   */
  private suspend fun ToolchainGotoProvider.items() = search("", emptyMap(), 100).first().groups

  /**
   * Renders the item's suffix buttons into a fresh context and returns the rendered elements.
   */
  private fun ToolchainGotoProvider.rendered(item: ToolchainItem) = NoriaContext().also { renderSuffixButton(it, item) }.rendered

  @Test
  fun `the panel lists the binding's toolchains, and confirming selects one or adds the picked file`() = hostTest {
    val root = root()
    val binding = bind(HostOrRoot.Root(root))
    // Records jdk17 as the root's detected value, which the panel marks as current.
    change { add(ProjectMetaEntity(root, jdkKey.key, jdk17.toJsonElement())) }
    descriptorOf(binding)
    val context = ActionContext().put(gotoToolchainBindingDataKey, binding).put(FleetDataKeys.window, window)
    val panel = open(context)
    val entry17 = ToolchainItem.SingleEntry(jdk17)
    val entry21 = ToolchainItem.SingleEntry(jdk21)
    // AddToolchain heads the ungrouped entries, here jdk17, and jdk21 forms its own group from its
    // group property "Downloaded".
    assertEquals(listOf(listOf(ToolchainItem.AddToolchain, entry17), listOf(entry21)), panel.items())
    assertEquals(listOf("Add JDK", "JDK 17", "JDK 21"), panel.items().flatten().map { panel.itemName(it) })
    // The tail is the path, the tooltip joins the address segments with a comma, Add has no tail,
    // and the group title is jdk21's group.
    assertEquals(listOf(null, "/opt/jdk-21", "opt, jdk-21", "Downloaded"),
                 listOf(panel.tailText(ToolchainItem.AddToolchain), panel.tailText(entry21), panel.tailTooltip(entry21), panel.groupTitle(entry21)))
    // Only the current selection, the detected jdk17, carries an icon.
    assertEquals(listOf(false, true, false), panel.items().flatten().map { panel.itemIcon(it) != null })

    // Confirming an entry returns true and overrides the meta with it asynchronously, hence the
    // waitFor.
    assertTrue(panel.onConfirm(context, entry21))
    waitFor { lookupMeta(root, jdkKey.key)?.overriddenValue != null }
    // A reopened provider marks the override jdk21 instead of the detected jdk17.
    assertEquals(listOf(false, false, true), open(context).let { reopened -> reopened.items().flatten().map { reopened.itemIcon(it) != null } })

    window.pickedFile = file("opt/jdk-22")
    // Confirming Add returns false; it adds the window's picked file to the local settings and
    // selects the new runtime, which leads the runtimes list.
    assertFalse(panel.onConfirm(context, ToolchainItem.AddToolchain))
    waitFor { lookupMeta(root, jdkKey.key)?.overriddenValue == panel.descriptor.runtimes.first().toJsonElement() }
    assertEquals(listOf("/opt/jdk-22"), hostSettings["local"]!![jdksSettingsKey.name])

    // The header's reset button clears the override, bringing back the detected value.
    NoriaContext().apply { with(panel) { headerSuffixContent(null) } }.rendered.single { it.text == "Reset to auto-detected" }.onClick(HandlerScope(context))
    waitFor { lookupMeta(root, jdkKey.key)?.overriddenValue == null }
  }

  @Test
  fun `without a binding in the context the panel takes the editor's document's, its root's or its host's binding`() = hostTest {
    contribute {
      toolchainSettingsDescriptor(ToolchainKey("python"), SettingsGroup.Subgroup("Python", SettingsGroups.TOOLCHAINS), "Python") {
        ToolchainDescriptorBuilder.Transformer.None
      }
    }
    val root = root()
    val jdkBinding = bind(HostOrRoot.Root(root))
    // This rule applies only to documents of media type "py", while bind's JDK rule names "java".
    val pythonBinding = change { bindToolchain(ToolchainKey("python"), HostOrRoot.Root(root), ToolchainBindingRule(kind, mediaTypes = setOf("py"))) }
    val hostBinding = bind(HostOrRoot.Host("remote"))
    listOf(jdkBinding, pythonBinding, hostBinding).forEach { descriptorOf(it) }
    fun inEditor(path: String, hostId: String = "local") =
      ActionContext().put(FleetDataKeys.editor, EditorEntity(DocumentEntity(file(path, hostId))))

    // main.py has media type "py", so the python binding of its root is chosen.
    assertEquals(pythonBinding, open(inEditor("work/app/main.py")).binding)
    // README.md matches neither media type, so a binding of its root is taken instead, and it is
    // the JDK one.
    assertEquals(jdkBinding, open(inEditor("work/app/README.md")).binding)
    // An editor view on host "remote", where no project root exists, gives the context-free open a
    // document whose host binding applies.
    change { add(ViewEntity(editorViewTypeId, EditorLayoutEntity(EditorEntity(DocumentEntity(file("tmp/a.java", "remote")))))) }
    assertEquals(hostBinding, open(ActionContext()).binding)
    // A document on host "other" has neither a root nor a host binding, so opening fails with this
    // message.
    assertEquals("Cannot show any suitable toolchain selector.", assertFailsWith<IllegalStateException> { open(inEditor("tmp/a.java", "other")) }.message)
  }

  @Test
  fun `settings entries without a group can be removed, and Add links to the settings file, which the link opens`() = hostTest {
    val binding = bind(HostOrRoot.Root(root()))
    // One stored path with no group property becomes the removable settings entry.
    hostSettings["local"] = mutableMapOf(jdksSettingsKey.name to listOf("/opt/jdk-22"))
    descriptorOf(binding)
    val context = ActionContext().put(gotoToolchainBindingDataKey, binding).put(FleetDataKeys.window, window)
    val panel = open(context)
    val fromSettings = panel.items().flatten().filterIsInstance<ToolchainItem.SingleEntry>().first()
    assertEquals(listOf(emptyList(), emptyList(), listOf("Remove from list")),
                 listOf(ToolchainItem.SingleEntry(jdk17), ToolchainItem.SingleEntry(jdk21), fromSettings).map { item -> panel.rendered(item).map { it.text } })
    panel.rendered(fromSettings).single().onClick(HandlerScope(context))
    // Removal is asynchronous and leaves an empty list under the key.
    waitFor { hostSettings["local"]!![jdksSettingsKey.name] == emptyList<String>() }

    // The Add item's settings link closes the panel and opens the local host's settings file.
    panel.rendered(ToolchainItem.AddToolchain).single { it.text == "Edit in settings.json" }.onClick(HandlerScope(context))
    settle()
    assertNull(shownGotoProvider)
    val settingsFile = getOrCreateHostSettingsFile("local")
    val settings = Db.all(DocumentEntity::class).single { it.fileAddress == settingsFile }
    // The location is the file plus the offset of the "jdks" key; the next check makes sure the
    // key is really in the text, as indexOf gives -1 when absent.
    assertEquals(settingsFile to settings.text.indexOf("\"jdks\"").toLong(), window.location)
    assertTrue(settings.text.indexOf("\"jdks\"") > 0)
  }

  @Test
  fun `a descriptor without a settings transformer shows no buttons`() = hostTest {
    contribute {
      toolchainSettingsDescriptor(ToolchainKey("python"), SettingsGroup.Subgroup("Python", SettingsGroups.TOOLCHAINS), "Python") {
        ToolchainDescriptorBuilder.Transformer.None
      }
    }
    val binding = change { bindToolchain(ToolchainKey("python"), HostOrRoot.Host("local"), ToolchainBindingRule(kind)) }
    descriptorOf(binding)
    val panel = open(ActionContext().put(gotoToolchainBindingDataKey, binding))
    // Transformer.None leaves Add without any button and the descriptor without removeRuntime.
    assertTrue(panel.rendered(ToolchainItem.AddToolchain).isEmpty())
    assertNull(panel.descriptor.removeRuntime)
  }
}
