/*
 * Runs a scripted session against the toolchain plug-ins and prints what the Go-to toolchain panel
 * shows. It loads both plug-ins into a separately cancellable scope, then uses database changes to
 * build a project root, a JDK binding, two toolchain providers, a project meta entry and an open
 * Main.java editor. After the active descriptor appears, it opens the panel, lists every item,
 * confirms JDK 21 and waits until the project meta records an overridden value. It ends by
 * printing the detected and overridden selection and cancelling the plug-in scope.
 */
package example

import com.jetbrains.rhizomedb.Db
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.project.ProjectMetaEntity
import fleet.common.project.lookupMeta
import fleet.common.settings.SettingsKey
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.editor.EditorEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.settings.SettingsGroup
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.ui.gotoPanel.GotoProviderWithSeparatedGroups
import fleet.frontend.ui.gotoPanel.shownGotoProvider
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.loadPlugin
import fleet.kernel.waitFor
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.ProvidedToolchainsEntity
import fleet.toolchain.common.impl.ToolchainBindingRule
import fleet.toolchain.common.impl.ToolchainProviderId
import fleet.toolchain.common.impl.bindToolchain
import fleet.toolchain.common.impl.getToolchainProviderId
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder
import fleet.toolchain.frontend.api.toRuntimeDescriptionSelection
import fleet.toolchain.frontend.api.toolchainSettingsDescriptor
import fleet.toolchain.frontend.impl.ActiveToolchainSettingDescriptorEntity
import fleet.toolchain.frontend.impl.ToolchainFrontendPlugin
import fleet.toolchain.frontend.impl.ToolchainItem
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKey
import fleet.toolchain.protocol.ToolchainKind
import fleet.toolchain.protocol.toJsonElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.performAction

/**
 * The same "jdk" key names the settings descriptor and, through jdkKey.key, the project meta entry
 * that is seeded and later read back.
 */
val jdkKey = ToolchainKey("jdk")
val jdksSettingsKey = SettingsKey<List<String>>("jdks", emptyList())

/** A second plug-in, which registers the JDK's settings descriptor. */
object JdkPlugin : Plugin {
  override fun ContributionScope.load() {
    toolchainSettingsDescriptor(jdkKey, SettingsGroup.Subgroup("JDK", SettingsGroups.TOOLCHAINS), "JDK") {
      longName = "Java SDK"
      missingToolchainMessage = "Select the JDK that builds the project."
      // Turns a file address into a slash-joined path and drops the host, so path ["opt",
      // "jdk-21"] is stored as "/opt/jdk-21".
      ToolchainDescriptorBuilder.Transformer.Impl(jdksSettingsKey) { "/" + it.path.joinToString("/") }
    }
  }
}

/** Plays the host: loads the plug-ins, opens a project with two JDKs, shows the Go-to toolchain panel and confirms a JDK. */
fun main() = runBlocking {
  // Job() has no parent, so the plug-ins' long-running coroutines are not children of runBlocking
  // and do not keep main from finishing; host.cancel() at the end stops them.
  val host = CoroutineScope(coroutineContext + Job())
  loadPlugin(host, ToolchainFrontendPlugin)
  loadPlugin(host, JdkPlugin)
  val kind = ToolchainKind("jdk")
  val jdk17 = ToolchainDescription("JDK 17", FileAddress("local", listOf("usr", "lib", "jvm", "17")))
  val jdk21 = ToolchainDescription("JDK 21", FileAddress("local", listOf("opt", "jdk-21")), mapOf("group" to "Downloaded"))
  // The root is committed in its own change and returned, so the entities in the next change can
  // refer to it.
  val root = change { add(SharedProjectRootEntity(FileAddress("local", listOf("work", "app")))) }
  val context = change {
    // relatedToolchainBindings keeps a binding only when the document's media type is in this set.
    bindToolchain(jdkKey, HostOrRoot.Root(root), ToolchainBindingRule(kind, mediaTypes = setOf("java")))
    add(ProvidedToolchainsEntity(HostOrRoot.Root(root), kind, ToolchainProviderId("detector"), listOf(jdk17, jdk21)))
    // The provider backed by jdksSettingsKey starts with no toolchains listed.
    add(ProvidedToolchainsEntity(HostOrRoot.Root(root), kind, getToolchainProviderId(jdksSettingsKey)))
    // Seeds the meta value with JDK 17; confirming an item later fills overriddenValue.
    add(ProjectMetaEntity(root, jdkKey.key, jdk17.toJsonElement()))
    val document = add(DocumentEntity(FileAddress("local", listOf("work", "app", "Main.java"))))
    // The action context is the change block's result and carries the window and the editor for
    // Main.java.
    ActionContext().put(FleetDataKeys.window, add(WindowEntity())).put(FleetDataKeys.editor, EditorEntity(document))
  }
  // Waits until an active setting descriptor exists, so the panel does not open before the worker
  // has produced one.
  waitFor { Db.all(ActiveToolchainSettingDescriptorEntity::class).isNotEmpty() }

  performAction(context, FleetActionIds.ShowGotoToolchainPanel.id)
  @Suppress("UNCHECKED_CAST")
  val panel = shownGotoProvider as GotoProviderWithSeparatedGroups<ToolchainItem>
  // The query is empty, the limit is 100 and only the first emission is used; its groups are
  // flattened into one list.
  val items = panel.search("", emptyMap(), 100).first().groups.flatten()
  println("Toolchains:")
  for (item in items) {
    // A star marks each item the panel gives an icon.
    val mark = if (panel.itemIcon(item) != null) "*" else " "
    // trimEnd drops the trailing spaces left when an item has no tail text or group title.
    println("$mark ${panel.itemName(item)}  ${panel.tailText(item) ?: ""}  ${panel.groupTitle(item)?.let { "[$it]" } ?: ""}".trimEnd())
  }
  // SingleEntry is a data class, so this compares descriptions and AddToolchain never matches.
  val chosen = items.first { it == ToolchainItem.SingleEntry(jdk21) }
  println("Confirm: ${panel.itemName(chosen)}")
  panel.onConfirm(context, chosen)
  // The confirm's write is awaited before the meta value is read back.
  waitFor { lookupMeta(root, jdkKey.key)?.overriddenValue != null }
  val selection = lookupMeta(root, jdkKey.key)!!.toRuntimeDescriptionSelection()
  println("Selection: detected ${selection.detected?.name}, overridden ${selection.overridden?.name}")
  host.cancel()
}
