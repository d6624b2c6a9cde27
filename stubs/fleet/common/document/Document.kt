// Stand-in for the IDE host's documents: a file's text, its media type read from the file's extension.
package fleet.common.document

import com.jetbrains.rhizomedb.HostEntity
import fleet.api.FileAddress

class DocumentEntity(val fileAddress: FileAddress?, var text: String = "") : HostEntity()

val DocumentEntity.mediaType: String
  get() = fileAddress?.path?.lastOrNull()?.substringAfterLast('.', "")?.ifEmpty { null } ?: "text"
