// Stand-in for the IDE host's toolchain backend: the runtimes of the older API, per owner and kind.
package fleet.toolchain.common.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKind

data class SharedRuntimeEntity(override val eid: EID) : Entity {
  val runtimes: List<ToolchainDescription> by Runtimes

  companion object : EntityType<SharedRuntimeEntity>(SharedRuntimeEntity::class, ::SharedRuntimeEntity) {
    /** The owner's durable id and the kind. */
    val kindIndexAttr = requiredTransient<Pair<String, ToolchainKind>>("kindIndex")
    val Runtimes = requiredTransient<List<ToolchainDescription>>("runtimes")
  }
}
