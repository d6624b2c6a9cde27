// Stand-in for the IDE host's toolchain protocol: the toolchain data and its JSON form.
package fleet.toolchain.protocol

import fleet.api.FileAddress
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@Serializable
data class ToolchainKey(val key: String)

data class ToolchainKind(val id: String)

@Serializable
data class ToolchainDescription(val name: String, val fileAddress: FileAddress, val properties: Map<String, String> = emptyMap())

const val GROUP_PROPERTY = "group"
const val FROM_SETTINGS_PROPERTY = "fromSettings"

val Map<String, String>.group: String? get() = this[GROUP_PROPERTY]

fun Map<String, String>.isFromSettings(): Boolean = this[FROM_SETTINGS_PROPERTY] == "true"

fun ToolchainDescription.toJsonElement(): JsonElement = Json.encodeToJsonElement(ToolchainDescription.serializer(), this)

fun JsonElement.toToolchainDescriptor(): ToolchainDescription = Json.decodeFromJsonElement(ToolchainDescription.serializer(), this)
