// Stand-in for the IDE host's file system: project roots, file services and path presentation.
package fleet.common.fs

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.HostEntity
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity

/** The host that the workspace runs on. */
var workspaceHost: String = "local"

class SharedProjectRootEntity(val fileAddress: FileAddress) : HostEntity()

class FsService(val hostId: String)

fun fsService(fileAddress: FileAddress): FsService? = FsService(fileAddress.hostId)

fun collapseUserHome(fileAddress: FileAddress): String {
  val path = fileAddress.trimFileAddress(false)
  val home = System.getProperty("user.home")
  return if (path == home || path.startsWith("$home/")) "~" + path.removePrefix(home) else path
}

fun FileAddress.trimFileAddress(collapseHome: Boolean): String =
  if (collapseHome) collapseUserHome(this) else "/" + path.joinToString("/")

fun findProjectRoots(document: DocumentEntity): List<SharedProjectRootEntity> {
  val file = document.fileAddress ?: return emptyList()
  return Db.all(SharedProjectRootEntity::class).filter {
    it.fileAddress.hostId == file.hostId && file.path.take(it.fileAddress.path.size) == it.fileAddress.path
  }
}
