/*
 * Base of the frontend tests: before each test it empties the shared database, host settings and
 * shown panel. hostTest then runs the body under runBlocking in a host scope that has loaded the
 * frontend plug-in and, by default, the JDK plug-in. Helpers add project roots, bind the JDK key
 * with detected and settings-provided toolchains, contribute extra plug-ins, and wait for the
 * worker to make a binding's descriptor. Plug-in work runs in coroutines on the host scope, so
 * tests call settle or waitFor before checking its effects.
 */
package fleet.toolchain.frontend

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.entity
import example.JdkPlugin
import example.jdkKey
import example.jdksSettingsKey
import fleet.api.FileAddress
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.settings.hostSettings
import fleet.frontend.ui.gotoPanel.shownGotoProvider
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.loadPlugin
import fleet.kernel.waitFor
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.ProvidedToolchainsEntity
import fleet.toolchain.common.impl.ToolchainBindingRule
import fleet.toolchain.common.impl.ToolchainProviderId
import fleet.toolchain.common.impl.bindToolchain
import fleet.toolchain.common.impl.getToolchainProviderId
import fleet.toolchain.frontend.api.RuntimeSettingDescriptor
import fleet.toolchain.frontend.impl.ActiveToolchainSettingDescriptorEntity
import fleet.toolchain.frontend.impl.ToolchainFrontendPlugin
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.jupiter.api.BeforeEach

/** Runs each test on a new stand-in host that has loaded the plug-in through its entry point. */
abstract class HostTest {
  val kind = ToolchainKind("jdk")
  val jdk17 = ToolchainDescription("JDK 17", file("usr/lib/jvm/17"))
  /**
   * The group property "Downloaded" is what puts jdk21 in its own panel group.
   */
  val jdk21 = ToolchainDescription("JDK 21", file("opt/jdk-21"), mapOf("group" to "Downloaded"))
  lateinit var host: CoroutineScope

  /**
   * Splits on '/', so "usr/lib/jvm/17" gives four segments and no empty leading one.
   */
  fun file(path: String, hostId: String = "local") = FileAddress(hostId, path.split('/'))

  @BeforeEach
  fun clearHost() {
    // Every map is cleared but nextEid keeps counting, so entity ids never repeat across tests.
    Db.entities.clear()
    Db.values.clear()
    Db.cascades.clear()
    hostSettings.clear()
    shownGotoProvider = null
  }

  fun hostTest(withJdkPlugin: Boolean = true, body: suspend CoroutineScope.() -> Unit) = runBlocking {
    // A new Job that is not a child of runBlocking's job but runs on its dispatcher; cancelling it
    // in the finally stops every plug-in coroutine so none outlives the test.
    host = CoroutineScope(coroutineContext + Job())
    loadPlugin(host, ToolchainFrontendPlugin)
    if (withJdkPlugin) loadPlugin(host, JdkPlugin)
    try {
      // A waitFor that never holds fails after ten seconds instead of hanging the run.
      withTimeout(10_000) { body() }
    }
    finally {
      host.cancel()
    }
  }

  fun contribute(block: ContributionScope.() -> Unit) {
    // Each call loads a further anonymous plug-in whose load runs the block.
    loadPlugin(host, object : Plugin {
      override fun ContributionScope.load() = block()
    })
  }

  /** Lets the host's and the plug-in's coroutines run until they wait. */
  suspend fun settle() = repeat(50) { yield() }

  suspend fun root(path: String = "work/app") = change { add(SharedProjectRootEntity(file(path))) }

  /** Binds the JDK key to [owner], which a detector gives [detected] and the JDK settings provider its stored paths. */
  suspend fun bind(owner: HostOrRoot, detected: List<ToolchainDescription> = listOf(jdk17, jdk21)) = change {
    add(ProvidedToolchainsEntity(owner, kind, ToolchainProviderId("detector"), detected))
    add(ProvidedToolchainsEntity(owner, kind, getToolchainProviderId(jdksSettingsKey)))
    // The rule names the configurator "maven" and the media type "java", which the selection and
    // panel tests expect.
    bindToolchain(jdkKey, owner, ToolchainBindingRule(kind, listOf("maven"), setOf("java")))
  }

  suspend fun descriptorOf(binding: ActiveToolchainBindEntity): RuntimeSettingDescriptor {
    // The worker makes the descriptor entity asynchronously, so this waits until the binding has
    // one.
    waitFor { entity(ActiveToolchainSettingDescriptorEntity.Binding, binding) != null }
    return entity(ActiveToolchainSettingDescriptorEntity.Binding, binding)!!.descriptor
  }
}
