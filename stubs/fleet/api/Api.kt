// Stand-in for the IDE host's protocol types: a file is a path on a host.
package fleet.api

import kotlinx.serialization.Serializable

typealias ProtocolPath = List<String>

@Serializable
data class FileAddress(val hostId: String, val path: ProtocolPath)
