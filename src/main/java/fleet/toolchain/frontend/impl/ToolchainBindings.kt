package fleet.toolchain.frontend.impl

import fleet.common.document.DocumentEntity
import fleet.common.document.mediaType
import fleet.common.fs.findProjectRoots
import fleet.common.fs.workspaceHost
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import io.github.oshai.kotlinlogging.KotlinLogging
import noria.model.DataKey

internal val logger = KotlinLogging.logger {}

/** The binding whose toolchains the Go-to toolchain panel shows. */
val gotoToolchainBindingDataKey = DataKey<ActiveToolchainBindEntity>("gotoToolchainBinding")

/** The bindings of the document's project roots that apply to its media type, or null when there are none. */
internal fun DocumentEntity.relatedToolchainBindings(): List<ActiveToolchainBindEntity>? =
  findProjectRoots(this)
    .flatMap { ActiveToolchainBindEntity.byProjectRoot(it) }
    .filter { mediaType in it.rule.mediaTypes }
    .takeIf { it.isNotEmpty() }

internal fun DocumentEntity.documentOrWorkspaceHost(): String = fileAddress?.hostId ?: workspaceHost
